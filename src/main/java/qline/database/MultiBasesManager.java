/*
 * Narrows shared bases by a set of fields: it registers itself with BaseNode for every shared
 * base, and applyTo turns a table into a NarrowTable limited to the current narrowing values.
 * reload stores new values, calls BaseNode.clearMultiBases for the base type, rebuilds the lookup
 * key prefix and registers again.
 */
package qline.database;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.config.BaseTabDefBlock;

public class MultiBasesManager
{
	private FinalArray narrowFields;
	private FinalRecord narrowValues;
	private ReadOnlyArray sharedBases;
	private FinalArray lookupPrefix;

	public MultiBasesManager(FinalRecord multiBasesParams, FinalRecord params)
	{
		this(multiBasesParams, params, -1);
	}

	public MultiBasesManager(FinalRecord multiBasesParams, FinalRecord params, int baseType)
	{
		narrowFields = multiBasesParams.getArray("narrowFields").makeFinal();
		sharedBases = multiBasesParams.getArray("sharedBases").makeFinal();
		reload(params, baseType);
	}

	public void reload(FinalRecord params)
	{
		reload(params, -1);
	}

	public void reload(FinalRecord params, int baseType)
	{
		narrowValues = params;
		BaseNode.clearMultiBases(baseType);
		Array prefix = new Array();
		// Builds one lookup key field per narrowing field, carrying that field's value from
		// params.
		for (int j = 0; j < narrowFields.getSize(); j++)
		{
			prefix.add(new LookupKeyField(null, 
				narrowFields.getString(j), 
				narrowValues.get(
				narrowFields.getString(j))));
		}
		lookupPrefix = prefix.makeFinal();
		registerBases();
	}

	public void registerBases()
	{
		for (int i = 0; i < sharedBases.getSize(); i++)
		{
			String name = sharedBases.getString(i);
			BaseTabDefBlock btabd = Application.app.getBaseTabDefBlock(name);
			if (btabd == null)
				Basic.error("Missing base name:" + name);
			BaseNode.addTableMultiBases(
				Application.app.getBaseTabDefBlock(
				name).getTableId(), this);
		}
	}

	/**
	 * Puts the narrowing fields first and then the given order, skipping the order's leading
	 * fields that already match them in place: narrowing A,B with order A,C,D gives A,B,C,D.
	 */
	public ReadOnlyArray addMultiBasesPrefixOrder(ReadOnlyArray order)
	{
		Array newOrder = new Array();
		int from = 0;
		for (int i = 0; i < narrowFields.getSize(); i++)
		{
			newOrder.add(narrowFields.get(i));
			if (i >= order.getSize())
				break;
			if (from == i && order.get(i) != null && order.get(i).equals(narrowFields.get(i)))
				from++;
		}
		for (int f = from; f < order.getSize(); f++)
			newOrder.add(order.get(f));
		return newOrder;
	}

	public Table applyTo(Table t)
	{
		ReadOnlyArray newOrder = addMultiBasesPrefixOrder(t.getOrder());
		// An Error from setOrder is reported through Basic.error, naming the order that could not
		// be built.
		try
		{
			t.setOrder(newOrder);
			return new NarrowTable(t, narrowValues, narrowFields.getSize());
		}
		catch (Error e)
		{
			Basic.error("Uporządkowanie '" + newOrder + "' nie jest możliwe do utworzenia");
		}
		return null;
	}

	public FinalArray getLookupPrefix()
	{
		return lookupPrefix;
	}
}

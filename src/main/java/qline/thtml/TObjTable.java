/*
 * Gives scripts a database table set up in steps. Order, lookups, narrowing and buffering settings
 * are first collected on the object. openTable then opens the table through a transaction and
 * stacks wrappers on it. The open table and a definition block extended with the lookup fields are
 * kept for newRecord, add, modify and dispose, and are returned together as a Pair. setContext
 * must come before openTable for tables of the default base type.
 */
package qline.thtml;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.config.TabDefinitionBlock;
import qline.database.BufferedTable;
import qline.database.LookupInfo;
import qline.database.LookupKeyField;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.database.TransactionDisposingTable;

public class TObjTable extends THTMLObject
{
	/**
	 * Sort order used when setOrder is never called: the single field ID.
	 */
	private static final FinalArray ID_ORDER = Array.createOneElementArray ("ID").makeFinal ();

	private THTMLContext	context;

	private Table t;
	private FinalArray order = ID_ORDER;
	private FinalArray narr_values = null;
	private boolean	buffer = false;
	private Array	lookArr = null;
	private TabDefinitionBlock extendsTabDef = null;

	public TObjTable (ReadOnlyArray arr)
	{
		if (arr.getSize () != 0)
			Basic.error ("0 argument expected for " + this);
	}

	public void setContext (THTMLContext	context)
	{
		this.context = context;
	}
	
	public Object runMethod (String method, ReadOnlyArray args)
	{
		Object result = AutFunNull.AUTFUN_NULL;
	
		if (method.equals ("openTable"))
		{
			// Tables of the default base type use the context's transaction. Others get a
			// transaction from their own base node, and the table is then wrapped in
			// TransactionDisposingTable.
			String tablename = args.get (0).toString ();
			BaseTabDefBlock btd = Application.app.getBaseTabDefBlock (tablename);
			Transaction tr;
			boolean owntrans;
			
			if (btd.isBaseType (Application.app.getDefaultBaseNodeType ()))
			{
				tr = context.getTransaction ();
				owntrans = false;
			}
			else
			{
				tr = btd.getBaseNode ().createTransaction ();
				owntrans = true;
			}
			if (lookArr == null)
				t = tr.openTable (args.get (0).toString (), order);
			else
				t = tr.openTable (args.get (0).toString (), order, lookArr);

			if (owntrans)
				t = new TransactionDisposingTable (t);
			
			// Narrowing comes before buffering, so the buffer wraps the narrowed table.
			setNarrow ();
			setBuffered ();
			
			TabDefinitionBlock tabDef = Application.app.getTabDefinitionBlock (args.get (0).toString ());
			
			// Lookup fields from each collected LookupInfo are appended to this block, which
			// newRecord later pairs with new records.
			extendsTabDef = tabDef.createTabDefCopy ();
			
			if (lookArr != null)
				for (int i = 0; i < lookArr.getSize (); i++)
				{
					LookupInfo look = (LookupInfo) lookArr.get (i);
					
					extendsTabDef.appendFields (Application.app.getBaseTabDefBlock (look.getTableId ()).getTabDefinitionBlock (),
												look.getSrcArray (), look.getDstArray ());
				}
			
			return new Pair (extendsTabDef, t);
		}
		else
			if (method.equals ("setBuffer"))
			{
				// Repeated calls return at once, so buffering is applied only once; before
				// openTable the flag is simply stored for it.
				if (buffer)
					return result;
				buffer = true;
				setBuffered ();
			}
			else
				if (method.equals ("setOrder"))
				{
					// Kept for later openTable calls and, if a table is already open, applied to
					// it too.
					order = switchToArray (args).makeFinal ();
					if (t != null)
						t.setOrder (order);
				}
				else
					if (method.equals ("addLookUp"))
					{
						if (lookArr == null)
							lookArr = new Array ();
						// The first argument is the lookup table id. The second and third form a
						// key pair, skipped when the second is null. The fourth and fifth are
						// source and destination field arrays. A sixth, optional, gives a
						// constant, matched through the field named by the seventh.
						checkBetweenArgs (method, args, 5, 7);
						
						Object constValue = null;
						
						if (args.getSize () > 5)
							constValue = args.get (5);
						
						ReadOnlyArray srcArrFld = THTMLEvaluator.unwrapArray (((TObjArray) args.get (3)).getArray ());
						ReadOnlyArray dstArrFld = THTMLEvaluator.unwrapArray (((TObjArray) args.get (4)).getArray ());
						Array LookupKeyFieldSearch = new Array ();
						
						if (args.get (1) != null)
							LookupKeyFieldSearch.add (new LookupKeyField (args.get (1).toString (), args.get (2).toString (), null));
						
						if (constValue != null)
							LookupKeyFieldSearch.add (new LookupKeyField (null, args.get (6).toString (),
																		  ((AutFunObject) constValue).getObjectForParam ()));
						
						// Only collected here; lookups take effect at the next openTable.
						lookArr.add (new LookupInfo (args.get (0).toString (), LookupKeyFieldSearch.makeFinal (),
													 srcArrFld, dstArrFld));
					}
					else
						if (method.equals ("getRecordCount"))
						{
							if (t != null)
								return new AutFunLong (t.getRecordCount ());
							else
								return new AutFunLong (0);
						}
						else
							if (method.equals ("setNarrow"))
							{
								// Unlike setOrder, an open table gets the new narrowing wrapped on
								// top of any wrappers it already has.
								narr_values = switchToArray (args).makeFinal ();
								setNarrow ();
							}
							else
								if (method.equals ("newRecord"))
								{
									checkArgs (method, args, 0);
									// Needs an open table, and pairs the new record with the
									// extended definition built in openTable.
									Pair p = new Pair (extendsTabDef, t.newRecord ());
									return new TObjDBRecord (Array.createOneElementArray (p));
							}
							else
								if (method.equals ("add"))
								{
									checkArgs (method, args, 1);
									TObjDBRecord r = (TObjDBRecord) args.get (0);
		
									t.add (r.getRecord ());
								}
								else
									if (method.equals ("modify"))
									{
										checkArgs (method, args, 1);
										TObjDBRecord r = (TObjDBRecord) args.get (0);
		
										t.modify (r.getRecord ());
									}
									else
										if (method.equals ("dispose"))
										{
											t.dispose ();
										}
										else
											Basic.error ("Unknown method " + method);

		return result;
	}

	private void setNarrow ()
	{
		// Pairs the first n order fields with the n values, so order needs at least as many
		// fields. With order (A, B, ID) and values (1, 2), it narrows on A=1 and B=2.
		if ((t != null) && (narr_values != null))
		{
			Record rec = new Record ();

			for (int i = 0; i < narr_values.getSize (); i++)
				rec.put (order.getString (i), narr_values.get (i));

			t = new NarrowTable (t, rec.makeFinal (), narr_values.getSize ());
		}
	}

	private void setBuffered ()
	{
		if ((t != null) && buffer)
			t = new BufferedTable (t, 75);
	}
	
	/**
	 * No arguments give an empty array, and a first argument that is an array or TObjArray is used
	 * alone. Otherwise all arguments form the list, so setOrder("A","B") yields (A, B).
	 */
	private ReadOnlyArray switchToArray (ReadOnlyArray args)
	{
		ReadOnlyArray res;
		if (args.getSize () == 0)
			res = FinalArray.ZERO;
		else
			if (args.get (0) instanceof ReadOnlyArray)
				res = args.getArray (0);
			else
				if (args.get (0) instanceof TObjArray)
					res = ((TObjArray) args.get (0)).getArray ();
				else
					res = args;

		return THTMLEvaluator.unwrapArray (res);
	}

	// may return null !!
	public Table getTable ()
	{
		return t;
	}

	public TabDefinitionBlock getTabDefBlock ()
	{
		return extendsTabDef;
	}

}

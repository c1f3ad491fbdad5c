/*
 * Wraps a mutable Record together with an optional TabDefinitionBlock and a
 * StringRepresentationMaker. Scripts use it to read fields as typed values or as text, write them
 * back in parameter form, and accumulate numeric sums. Configured fields go through
 * ConfigTableLine for typed reads and through the maker for text. Without a definition, plain
 * Long, Integer, Double and String values are boxed directly. Other methods resolve foreign
 * records and tables, run lookups and evaluate a copy within the current transaction.
 */
package qline.qvl.eo;

import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.browser.BrowserTabDefBlock;
import qline.browser.Columner;
import qline.browser.TableSource;
import qline.browser.narrower.Narrower;
import qline.config.ConfigTableLine;
import qline.config.StringRepresentationMaker;
import qline.config.StringRepresentationTrigger;
import qline.config.StringRepresentationTriggerResult;
import qline.config.TabDefinitionBlock;
import qline.database.Transaction;
import qline.qtenberg.QtConst;
import qline.recordedit.AutFunManager;
import qline.recordedit.BaseFunManager;
import qline.recordedit.RecordEditTabDefBlock;

public class EO_Record {
	private Record rec;
	private TabDefinitionBlock tabdef;
	private StringRepresentationMaker maker;

	/**
	 * Leaves tabdef and maker null, so reads use the plain boxing branch until init is called.
	 */
	public EO_Record() {
		rec = new Record();
		tabdef = null;
		maker = null;
	}

	public EO_Record(AutFunString tabDefName) {
		tabdef = Application.app.getTabDefinitionBlock(tabDefName.stringValue());
		rec = new Record();
		// init wraps rec in a new Record, so the one created just above is replaced.
		init(rec, tabdef);
	}

	public void init(ReadOnlyRecord rec, TabDefinitionBlock tabdef) {
		this.rec = new Record(rec);
		this.tabdef = tabdef;
		StringRepresentationTriggerResult res = StringRepresentationTrigger.trigger.getStringRepresentationMaker(tabdef);

		// A maker supplied by the trigger takes precedence. Otherwise a default maker is built
		// from tabdef.
		if (res != null) {
			maker = res.maker;
		} else {
			maker = new StringRepresentationMaker(tabdef);
		}
	}

	public FinalRecord getRecord() {
		return rec.makeFinal();
	}

	public EO_Record qtg_copy() {
		EO_Record res = new EO_Record();
		res.init(new Record(rec), tabdef);
		return res;
	}

	/**
	 * Both a missing field and an AutFunNull value fall back to def.
	 */
	public Object qtg_get(AutFunString fieldName, Object def) {
		Object o = qtg_get(fieldName);
		if (o == null) {
			return def;
		} else if (o instanceof AutFunNull) {
			return def;
		} else {
			return o;
		}
	}

	/**
	 * Only a null result falls back to def.
	 */
	public Object qtg_sget(AutFunString fieldName, Object def) {
		Object o = qtg_sget(fieldName);
		if (o == null) {
			return def;
		}
		return o;
	}
	
	public Object qtg_get(AutFunString fieldName) { // returns objects, where possible, may return the raw value
		Object obj = rec.get(fieldName.toString());
		// With a definition, only fields that have a table line are converted. Other fields come
		// back raw.
		if (tabdef != null) {
			ConfigTableLine ctl = tabdef.tryGetTableLine(fieldName.toString());
			if (ctl != null) {
				obj = ctl.getAutFunObject(obj, true);
			}
		} else {
			// Integer and Long both become AutFunLong. Any other raw value, including null, is
			// returned unchanged.
			if (obj instanceof Long || obj instanceof Integer) {
				return new AutFunLong((Number) obj);
			} else if (obj instanceof Double) {
				return new AutFunDouble((Number) obj);
			} else if (obj instanceof String) {
				return new AutFunString(obj.toString());
			}
		}
		return obj;
	}

	public Object qtg_sget(AutFunString fieldName) { // returns the text representation of the field
		Object obj = rec.get(fieldName.toString());
		if (tabdef != null && tabdef.tryGetTableLine(fieldName.toString()) != null) {
			String s = maker.getStringRepresentation(obj, fieldName.toString(), rec);
			return new AutFunString(s);
		} else {
			// Fields without a table line return a plain String rather than an AutFunString, or
			// null when the field is absent.
			return obj == null ? null : obj.toString();
		}
	}

	public void qtg_put(AutFunString fieldName, Object value) {
		if (tabdef != null) {
			ConfigTableLine ctl = tabdef.tryGetTableLine(fieldName.toString());
			if (ctl != null) {
				// Configured fields are stored in parameter form, so value must be an AutFunObject
				// for them. Other fields store value as given.
				value = ((AutFunObject) value).getObjectForParam();
			}
		}
		rec.put(fieldName.toString(), value);
	}

	public void rawput(String fieldName, Object value) {
		rec.put(fieldName, value);
	}

	public EO_Array qtg_getFields() {
		return QVLObjectTranslator.translateArray(rec.getFields());
	}

	public void qtg_addTo(EO_Record sumRec) {
		addTo(sumRec, rec.getFields());
	}

	public void qtg_addTo(EO_Record sumRec, EO_Array fields) {
		addTo(sumRec, fields.getFinalArray());
	}

	/**
	 * Only AutFunLong, AutFunDouble and AutFunMoney fields are summed into sumrec through add. For
	 * example, a record with AMOUNT 5 added to a sum holding AMOUNT 7 stores 12. QTG_COUNT in
	 * sumrec counts the calls, starting at 1.
	 */
	public void addTo(EO_Record sumrec, FinalArray fields) {
		for (int i = 0; i < fields.getSize(); i++) {
			String fieldId = fields.getString(i);
			AutFunString autFieldId = new AutFunString(fieldId);
			Object obj = qtg_get(autFieldId);
			if (obj instanceof AutFunLong || obj instanceof AutFunDouble || obj instanceof AutFunMoney) {
				AutFunObject prev = (AutFunObject) sumrec.qtg_get(autFieldId);
				AutFunObject autobj = (AutFunObject) obj;
				// When sumrec has no prior value, this record's value is stored as is.
				if (prev != null) {
					autobj = autobj.add(prev);
				}
				sumrec.qtg_put(new AutFunString(fieldId), autobj);
			}
		}
		AutFunLong count = (AutFunLong) sumrec.qtg_get(new AutFunString("QTG_COUNT"));
		if (count != null) {
			count = (AutFunLong) count.add(new AutFunLong(1));
		} else {
			count = new AutFunLong(1);
		}
		// rawput keeps the count as an AutFunLong even if the definition has a table line for
		// QTG_COUNT.
		sumrec.rawput("QTG_COUNT", count);
	}

	@Override
	public String toString() {
		return rec.toString();
	}

	public Object qtg_getForeignValue(AutFunString evhField, AutFunString foreignField) {
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tabdef);
		ReadOnlyRecord frec = retdb.searchRecord(evhField.toString(), rec, false);
		// When no foreign record matches, the result is AutFunNull rather than null.
		if (frec == null) {
			return AutFunNull.AUTFUN_NULL;
		}
		Object obj = frec.get(foreignField.toString());
		TabDefinitionBlock brotab = (TabDefinitionBlock) retdb.getForeignNarrowerAndBrowserBase(evhField.toString(), rec.makeFinal()).getB();
		// The value is translated through the foreign table definition. A missing foreign field
		// also yields AutFunNull.
		return obj == null ? AutFunNull.AUTFUN_NULL : QVLObjectTranslator.translateToQVL(obj, foreignField.toString(), brotab);
	}

	public Object qtg_getForeignRec(AutFunString evhField) {
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tabdef);
		ReadOnlyRecord frec = retdb.searchRecord(evhField.toString(), rec, false);
		// The foreign definition is resolved before the null check, so it is looked up even when
		// no record is found.
		TabDefinitionBlock ftabdef = (TabDefinitionBlock) retdb.getForeignNarrowerAndBrowserBase(evhField.toString(), rec.makeFinal()).getB();
		if (frec == null) {
			return AutFunNull.AUTFUN_NULL;
		}
		EO_Record rec = new EO_Record();
		rec.init(frec, ftabdef);
		return rec;
	}

	public EO_Table qtg_getForeignTable(AutFunString evhField) {
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tabdef);
		// When a RECEDIT header entry is present, it names the edit definition used in place of
		// tabdef.
		String receds = tabdef.getHeaderStringEntry("RECEDIT");
		if (receds != null) {
			retdb = new RecordEditTabDefBlock(receds);
		}
		Triplet trp = retdb.getForeignNarrowerAndBrowserBase(evhField.toString(), rec.makeFinal());
		Transaction tr = QtConst.getTransaction();
		tr.getBaseNode();
		TabDefinitionBlock ftabdef = (TabDefinitionBlock) trp.getB();
		// Part A of the triplet is the narrower and part B is the foreign definition. The columns
		// come from tabdef's browser setup, not from the foreign one.
		Narrower narr = (Narrower) trp.getA();
		BrowserTabDefBlock brotabd = new BrowserTabDefBlock(tabdef);
		Columner columner = brotabd.getColumnManager().getBrowserColumner();
		TableSource tabsrc = new TableSource(ftabdef, tr, narr, columner);
		EO_Table eotab = new EO_Table(new AutFunString(ftabdef.getBaseTableName()));
		eotab.init(tabsrc);
		return eotab;
	}

	public void qtg_runLookups() {
		// Needs tabdef to be set, because its name is read here.
		qtg_runLookups(new AutFunString(tabdef.getName()));
	}

	public void qtg_runLookups(AutFunString editTab) {
		// Replaces this record's tabdef with the named definition before the lookups run on rec.
		tabdef = Application.app.getTabDefinitionBlock(editTab.toString());
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tabdef);
		Transaction tr = QtConst.getTransaction();
		retdb.setTransaction(tr);
		retdb.runLookups(rec, Application.app);
	}

	public AutFunBool qtg_hasField(AutFunString fieldId) {
		return new AutFunBool(rec.hasField(fieldId.toString()));
	}

	public EO_Record qtg_evalRec(AutFunString tabdefName) {
		Record recD = new Record(rec);
		// This works on a copy of the fields, but it still replaces this record's own tabdef with
		// the named definition.
		TabDefinitionBlock tdf = this.tabdef = Application.app.getTabDefinitionBlock(tabdefName.toString());
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tdf);
		Transaction tr = QtConst.getTransaction();
		retdb.setTransaction(tr);
		ReadOnlyArray fields = retdb.getTabDefinitionBlock().getAllTableFields();
		BaseFunManager bfm = new BaseFunManager(tr, recD, retdb);
		// Every table field of the definition is recounted before AutFunManager evaluates the copy
		// and the lookups run. The result is a new EO_Record.
		for (int i = 0; i < fields.getSize(); i++) {
			bfm.recountBase(fields.getString(i));
		}

		AutFunManager eval = new AutFunManager(retdb);
		recD = eval.evalRecord(recD);
		retdb.runLookups(recD, Application.app);
		EO_Record eorec = new EO_Record();
		eorec.init(recD, tdf);
		return eorec;
	}

	public TabDefinitionBlock getTabDefinitionBlock() {
		return tabdef;
	}

	/**
	 * Copies field srcArray[i] of r into field dstArray[i], storing the raw value. dstArray must
	 * be at least as long as srcArray.
	 */
	public void putValues(ReadOnlyRecord r, ReadOnlyArray srcArray, ReadOnlyArray dstArray) {
		for (int i = 0; i < srcArray.getSize(); i++) {
			rec.put(dstArray.getString(i), r.get(srcArray.getString(i)));
		}
	}
}

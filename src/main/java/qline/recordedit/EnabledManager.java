/*
 * Makes the ENABLED column of each table field control whether that field is editable. For every
 * field that has the column, it builds an EnabledParamEvalObject. It then registers a MethodProc
 * calling that object's doEval with the column's tree, against a chosen param record. The objects
 * are kept by field id so they can be re-evaluated on demand, either all together or one at a
 * time.
 */
package qline.recordedit;

import qline.basics.Basic;
import qline.basics.HashTable;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigTableFieldENABLED;

public class EnabledManager {

	private RecordEditTabDefBlock retdb;

	private FieldControlManager fldmgr;

	private ReadOnlyRecord paramRecord;

	private HashTable enabObjects;

	public EnabledManager(RecordEditTabDefBlock retdb,
			FieldControlManager fldmgr, ReadOnlyRecord paramRecord) {
		this.fldmgr = fldmgr;
		this.retdb = retdb;
		registerAllFields(paramRecord);
	}

	private void registerField(String fieldId) {
		ConfigTableFieldENABLED btft = (ConfigTableFieldENABLED)retdb
				.getTabDefinitionBlock().getTableLine(fieldId)
				.getColumn("ENABLED");
		// Fields without an ENABLED column get no eval object, so evalField for them returns
		// silently.
		if(btft != null) {
			ReadOnlyRecord prec = paramRecord;
			// When the column has control enabled, the expression is bound to the params manager's
			// control record instead of the record given to the constructor.
			if(btft.isControlEnabled())
				prec = fldmgr.getRecordEditParamsManager()
						.getParamControlRecord();
			EnabledParamEvalObject fpobj = new EnabledParamEvalObject(fieldId,
					retdb.getTabDefinitionBlock(), prec, fldmgr);
			MethodProc mp = new MethodProc(fpobj, "doEval");
			btft.getTree().registerTree(mp, prec);
			enabObjects.put(fieldId, fpobj);
		}
	}

	private void registerAllFields(ReadOnlyRecord paramRecord) {
		enabObjects = new HashTable();
		// Must be assigned before the loop, because registerField reads paramRecord when it picks
		// the record for each field.
		this.paramRecord = paramRecord;
		ReadOnlyArray fields = retdb.getTabDefinitionBlock().getAllTableFields();
		for(int i = 0; i < fields.getSize(); i++) {
			registerField(fields.getString(i));
		}
	}

	public void evalAllFields() {
		// A null paramRecord passed to the constructor is reported here. Registration still ran,
		// using that null record.
		if(paramRecord == null)
			Basic.error("Eval proc called for not registered AutFuns for tabdef:"
					+ retdb.getTabDefinitionBlock().getName());
		ReadOnlyArray vals = enabObjects.getValues();
		for(int i = 0; i < vals.getSize(); i++) {
			EnabledParamEvalObject apobj = (EnabledParamEvalObject)vals.get(i);
			apobj.doEval();
		}
	}

	public void evalField(String fieldId) {
		if(paramRecord == null)
			Basic.error("Eval proc called for not registered AutFuns for tabdef:"
					+ retdb.getTabDefinitionBlock().getName());
		EnabledParamEvalObject apobj = (EnabledParamEvalObject)enabObjects
				.get(fieldId);
		if(apobj == null)
			return;
		apobj.doEval();
	}
}

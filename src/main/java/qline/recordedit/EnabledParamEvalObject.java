/*
 * Evaluates one field's ENABLED expression against the tab definition, the param record and the
 * record manager's current status, then applies the result. False makes the field read-only, and
 * clears its value first when the column asks for that. True makes the field editable. A result
 * that is not an AutFunBool leaves the field unchanged.
 */
package qline.recordedit;

import qline.basics.AutFunBool;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigTableFieldENABLED;
import qline.config.TabDefinitionBlock;

public class EnabledParamEvalObject {

	private TabDefinitionBlock tabdef;

	private String fieldId;

	private ReadOnlyRecord rec;

	private FieldControlManager fldmgr;


	public EnabledParamEvalObject(String fieldId, TabDefinitionBlock tabdef,
			ReadOnlyRecord paramRecord, FieldControlManager fldmgr) {
		this.fieldId = fieldId;
		this.tabdef = tabdef;
		rec = paramRecord;
		this.fldmgr = fldmgr;
	}

	public void doEval() {
		// The column is looked up again on every evaluation rather than kept in a field.
		ConfigTableFieldENABLED autfun = (ConfigTableFieldENABLED)tabdef
				.getTableLine(fieldId).getColumnOrDefault(
						"ENABLED");
		AutFunObject result = autfun.evalTree(
					fldmgr.getRecordEditTabDefBlock(), rec,
					fldmgr.getRecordEditRecordManager()
							.getStatus());
		if(result instanceof AutFunBool) {
			boolean b = ((AutFunBool)result).booleanValue();
			// The clear happens before the field is made read-only. It writes tabdef.clearField's
			// value into the field's control param.
			if(!b && autfun.isClearFieldEnabled())
				fldmgr.getRecordEditParamsManager().getOrCreateControlParam(fieldId).set(tabdef.clearField(fieldId));
			fldmgr.setFieldReadOnly(fieldId, !b);
		}
	}
}

package qline.tablerights;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.database.BooleanRecordValidator;

/**
 * Ten validator decyduje, czy rekord przechodzi przez warunki uprawnień.
 */
public class TableRightsValidator implements BooleanRecordValidator {
	EqualCondition eqCond[];
	SectorCondition secCond[];
	private FinalArray neededFields;
		
	/**
	 * Wyławia z condArr interesujace pola iterujac po nich i tworzy z nich 
	 * validator. 
	 *
	 * @param condArr Warunki z tabeli przywilejow
	 */
	public TableRightsValidator(final String tabName, ReadOnlyArray condArr){
		final Array eqArr = new Array();
		final Array secArr = new Array();
		Record needRec = new Record();
		for(int i=0; i<condArr.getSize(); i++){
			final ReadOnlyRecord rec = (ReadOnlyRecord)condArr.get(i);
			final String fieldId = rec.getString("FIELDID");
			final ConfigTableLine line = Application.app.getTabDefinitionBlock(tabName).getTableLine(fieldId);
			// The field's type selects which value columns are read. The suffix from getStrType is
			// appended to EQU_, FROM_ and TO_.
			final int type = ((ConfigTableFieldTYPE)line.getColumnOrDefault("TYPE")).getType();
			String suffix = ConfigTableFieldTYPE.getStrType(type);
			// CONDTYPE 0 means equality. Any other value is treated as a range.
			if(rec.getInt("CONDTYPE") == 0) { //warunek równości
				eqArr.add(
					new EqualCondition(tabName, fieldId, rec.getInt("NEGATE", 0) == 1, rec.get("EQU_"+suffix))
				);
			} else { //warunek przedziału
				secArr.add(
					new SectorCondition(tabName, fieldId, rec.getInt("NEGATE", 0) == 1, rec.get("FROM_"+suffix), rec.get("TO_"+suffix))
				);
			}
			// Every condition's field is recorded, so callers can see which fields validate reads.
			needRec.addField(fieldId);
		}
		// Each typed array keeps its conditions in the same order as the rows of condArr.
		eqCond = new EqualCondition[eqArr.getSize()];
		for(int i=0; i<eqArr.getSize(); i++){
			eqCond[i] = (EqualCondition)eqArr.get(i);
		}
		secCond = new SectorCondition[secArr.getSize()];
		for(int i=0; i<secArr.getSize(); i++){
			secCond[i] = (SectorCondition)secArr.get(i);
		}
		neededFields = needRec.getFields();
	}
	
	/**
	 * For each rec iterate trough each condition validating it.
	 * Equality conditions are checked first.
	 */
	public boolean validate(ReadOnlyRecord rec){
		// All conditions must pass, and the first failure returns false. A validator with no
		// conditions accepts every record.
		for(int i=0; i<eqCond.length; i++){
			if(eqCond[i].validate(rec) == false) 
				return false;
		}
		for(int i=0; i<secCond.length; i++){
			if(secCond[i].validate(rec) == false) 
				return false;
		}
		return true;
	}
	
	/**
	 * Returns a list of fields needed to perform a validation of a row
	 */
	public FinalArray getNeededFields() {
		return neededFields;
	}
}

/*
 * Builds a chain of table wrappers from a section's narrowing settings. Each entry either fixes
 * one field to a value or bounds it between a FROM and a TO value, and every value is resolved
 * from the entry parameters or taken as a literal constant. The constructor sorts the entries into
 * an exact-match record and a pair of bound records and counts each kind. makeNarrowTable then
 * wraps a table in a NarrowTable, then a TopBottomTable, then a SelectionReadOnlyTable, and leaves
 * out any layer whose count is zero or whose type is not selected.
 */
package qline.qtr.cfgexport;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.TopBottomTable;

public class QtrCfgNarrower {
	private static final String TYPE_ALL = "ALL";
	private static final String TYPE_SELECTED = "SELECTED";
	/**
	 * True only when the type is exactly "SELECTED"; "ALL" or any other value leaves it false.
	 */
	private boolean selected = false;
	private String base;
	private Record narrowRec;
	private Record fromRec;
	private Record toRec;
	private FinalRecord entryParams;
	private FinalArray narrowArray;
	/**
	 * These counts guard the use of the records in makeNarrowTable, because each record is set to
	 * null when its count is zero.
	 */
	private int narrowlen;
	private int topbottomlen;
	
	public QtrCfgNarrower (String type, String base, FinalRecord entryParams, FinalArray narrowArray){
		selected = type.equals(TYPE_SELECTED);
		this.base = base;
		this.entryParams = entryParams;  
		createNarrowRec(narrowArray);
	}
	
	private void createNarrowRec(FinalArray narrowArray){
		narrowRec = new Record();
		fromRec = new Record();
		toRec = new Record();
		narrowlen = 0;
		topbottomlen = 0;
		// With no narrowing array, all three records are null and both counts are zero, so
		// makeNarrowTable can add at most the selection layer.
		if (narrowArray == null){
			fromRec = null;
			toRec = null;
			narrowRec = null;
			return;
		}
		
		for (int i=0;i<narrowArray.getSize();i++){
			FinalRecord narrowPart = narrowArray.getFinalRecord(i);
			String fieldid = narrowPart.getString("FIELD");
			Object narrval = narrowPart.get("NARROW");
			
			// An entry that has NARROW takes the exact-match path even if it also has FROM or TO.
			// Otherwise both bounds are stored, and either may be null.
			if (narrval != null) {
				narrowlen ++;
				narrowRec.put(fieldid, evalFieldValue (narrval));
			} else {
				topbottomlen ++;
				Object narrval1 = evalFieldValue (narrowPart.get("FROM"));
				Object narrval2 = evalFieldValue (narrowPart.get("TO"));
				fromRec.put(fieldid, narrval1);
				toRec.put(fieldid, narrval2);
			}
		}
		if (narrowlen == 0){
			narrowRec = null;
		}
		if (topbottomlen == 0){
			fromRec = null;
			toRec = null;
		}
	}
	
	
	/**
	 * Non-string values pass through unchanged. "P:name" is looked up as name in the entry
	 * parameters, "C:text" yields the literal text, and any other string yields null. For example,
	 * "C:10" gives "10".
	 */
	private Object evalFieldValue (Object recepie) {
		if (recepie == null) return null;
		if (!(recepie instanceof String)) return recepie;
		if (recepie.toString().startsWith("P:")){
			String s = recepie.toString().substring(2);
			return this.entryParams.get(s);
		} else if (recepie.toString().startsWith("C:")) {
			return recepie.toString().substring(2);
		} else {
			return null;
		}
	}
	
	public boolean isSelected(){
		return this.selected;
	}
	
	public Table makeNarrowTable(Table t){
		if (narrowlen > 0){
			t = new NarrowTable (t, this.narrowRec.makeFinal(), narrowlen);	
		}
		if (topbottomlen > 0){
			// The bounds wrap the exact-match view, so exact matching is applied beneath the
			// range.
			t = new TopBottomTable(t, this.fromRec.makeFinal(), this.toRec.makeFinal(), true, true, topbottomlen);
		}
		t = this.makeSelectedTable(t);
		return t;
	}
	
	/**
	 * Public so that a caller can add just the selection layer without any narrowing.
	 */
	public Table makeSelectedTable(Table t) {
		if (this.isSelected()){
			t = new SelectionReadOnlyTable(t,base);
		}
		return t;
	}
	
}

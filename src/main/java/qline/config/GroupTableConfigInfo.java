/*
 * Parses and holds the settings of a grouped table: the fields to group by and the fields to sum.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.FinalArray;

public class GroupTableConfigInfo {

    public static final String ATTRIB_GROUP_FIELDS = "GROUP_FIELDS";

    public static final String ATTRIB_SUM_FIELDS = "SUM_FIELDS";

    private FinalArray groupFields;

    private FinalArray sumFields;

    public GroupTableConfigInfo(FinalArray groupFields, FinalArray sumFields) {
        this.groupFields = groupFields;
        this.sumFields = sumFields;
    }

	public FinalArray getGroupFields() {
		return groupFields;
	}

	public FinalArray getSumFields() {
		return sumFields;
	}
	
	public final static GroupTableConfigInfo createGroupTableConfigInfo(Tokenizer tok) {
	        FinalArray larr = null, 
			rarr = FinalArray.ZERO;
	        String attrib;
	        // Attributes are read while identifiers follow. A repeated attribute replaces the
	        // earlier list, and an unrecognised name is consumed with nothing else read for it.
	        while(tok.getType() == 8)
		 {
		 	attrib = tok.testIdent();
			if(attrib.equals(ATTRIB_GROUP_FIELDS)) {
				larr = readArray(tok); 
			} else if(attrib.equals(ATTRIB_SUM_FIELDS)) {
			        rarr = readArray(tok);
			}
		 }
		 tok.test(9);
		 // Group fields are required, while sum fields default to FinalArray.ZERO when absent.
		 if(larr == null)
		 	tok.syntaxError("Missing " + ATTRIB_GROUP_FIELDS);
		 return new GroupTableConfigInfo(larr, rarr);
	}

	private final static FinalArray readArray(Tokenizer tok) {
	        Array arr = new Array();
	        // The list may be empty; it ends at the first token not of type 8.
	        tok.test(18);
	        while(tok.getType() == 8) {
		     arr.add(tok.testIdent());
	        }
		tok.test(19);
		return arr.makeFinal();
	}


}

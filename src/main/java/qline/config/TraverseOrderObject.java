/*
 * Parses a row traversal order from tokens: a type word, ABSOLUTE or RELATIVE, then optional
 * name-token 4-value parameters, then field names between tokens 18 and 19. The FIRST parameter
 * names the starting field; RELATIVE requires it, and otherwise the first listed field is used.
 * getAbsoluteArray gives a copy of the parsed list for ABSOLUTE, or a copy of the caller's array
 * otherwise.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;

//Definiowanie kolejnosci odczytu wierszy z tabeli

public class TraverseOrderObject
{
    //absolute - okreslenie pol
    public static final String TYPE_ABSOLUTE = "ABSOLUTE";

    public static final String TYPE_RELATIVE = "RELATIVE";

    public static final String ATRIB_FIRST = "FIRST";

    private FinalArray fields;
    private FinalRecord params; //nie uzywane
    private String type; //absolute, relative
    private String first;

    public TraverseOrderObject(Tokenizer leks)
    {
	type = leks.testIdent();
	FinalRecord params = readRecordParams(leks);
	// FIRST is the only parameter read; any others are parsed and then dropped.
	first = params.getString(ATRIB_FIRST);
	if(type.equals(TYPE_RELATIVE) && first == null)
	{
	    leks.syntaxError("First Field expected for type "+type);
	}
	if(type.equals(TYPE_ABSOLUTE) || type.equals(TYPE_RELATIVE))
	{
	    Array arr = new Array();
	    // Token 18 both stops readRecordParams and opens the field list, so it is consumed only
	    // here.
	    leks.test(18);
	    while(leks.getType() != 19)
	    {
		arr.add(leks.testIdent());
	    }
	    leks.test(); //closep
	    fields = arr.makeFinal();
	}
	else
	{
	    leks.syntaxError("Unknown Field Order Operator:"+type);
	}
	if(first == null)
	    first = fields.getString(0);
	System.out.println("FirstField:"+first);
    }
    public String getFirstField()
    {
	return first;
    }
    public String getType()
    {
	return type;
    }
    public FinalArray getFields()
    {
	return fields;
    }
    private FinalRecord readRecordParams(Tokenizer leks)
    {
	Record par = new Record();
	// Each pass reads an identifier, token 4, then one value token of type 5 to 8; stopping at 18
	// leaves that token for the caller.
	while(leks.getType() != 18)
	{
	    String ident = leks.testIdent();
	    leks.test(4);
	    if (leks.getType() == 7 ||
		leks.getType() == 8 ||
		leks.getType() == 6 ||
		leks.getType() == 5)
		par.put(ident, leks.test());
	    else
		leks.syntaxError("Record element expected!");
	}
	return par.makeFinal();
    }
    public Array getAbsoluteArray(ReadOnlyArray arr)
    {
	// RELATIVE ignores the parsed list and copies the array the caller passed.
	if(type.equals(TYPE_ABSOLUTE))
	    return new Array(fields);
	//relative
	return new Array(arr);
    }
}

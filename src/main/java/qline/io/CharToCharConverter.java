/*
 * Abstract pair of string transforms, bin2Text and text2Bin, with shared named instances looked up
 * by getInstance.
 */
package qline.io;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;

public abstract class CharToCharConverter {
	static public final CharToCharConverter ID = new IdCharToCharConverter();
	public static final CharToCharConverter HEX_DIGIT = new HexDigitCharToCharConverter();
	public static final CharToCharConverter HEX_LETTER = new HexLetterCharToCharConverter();
	
	public static final String DEFAULT_NAME= "HEX_DIGIT";
	/**
	 * Relies on HEX_DIGIT being declared above: getInstance returns that field, which would still
	 * be null if it were initialized later.
	 */
	public static final CharToCharConverter DEFAULT = getInstance(DEFAULT_NAME);

	public abstract String bin2Text(String in);
	public abstract String text2Bin(String in);
	
	public static ReadOnlyArray getEncodingNames(){
		Array arr = new Array();
		arr.add("DEFAULT");
		arr.add("ID");
		arr.add("HEX_DIGIT");
		arr.add("HEX_LETTER");
		return arr.makeFinal();
	}
	
	/**
	 * Any name outside getEncodingNames throws Error.
	 */
	public static CharToCharConverter getInstance(String code){
		if(code.equals("DEFAULT")) return DEFAULT;
		else if(code.equals("ID")) return ID;
		else if(code.equals("HEX_DIGIT")) return HEX_DIGIT;
		else if(code.equals("HEX_LETTER")) return HEX_LETTER;
		else throw new Error(new StringBuilder().append("Unknown code: ").append(code).toString());
	}
}

/*
 * Maps chars back to single bytes by inverting a ByteToCharConverter table. Each constructor walks
 * bytes 1 to 255 and gives a block to every 64-char range that holds one of their chars. It then
 * writes each byte into its block at the char's low six bits. getByte reads this two-level table,
 * returning 0 for the table's byte-0 char and UNKNOWN_CHAR for chars with no entry. The static
 * instances and getInstance offer one converter per table.
 */
package qline.io;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.TestObject;

public final class CharToByteConverter extends TestObject {
	static public final CharToByteConverter DEFAULT = new CharToByteConverter(ByteToCharConverter.DEFAULT);
	static public final CharToByteConverter ISO_8859_2 = new CharToByteConverter(ByteToCharConverter.ISO_8859_2);
	static public final CharToByteConverter CP1250 = new CharToByteConverter(ByteToCharConverter.CP1250);
	static public final CharToByteConverter CP1251 = new CharToByteConverter(ByteToCharConverter.CP1251);
	static public final CharToByteConverter LATIN2 = new CharToByteConverter(ByteToCharConverter.LATIN2);
	static public final CharToByteConverter MAZOVIA = new CharToByteConverter(ByteToCharConverter.MAZOVIA);
	
	public static final CharToByteConverter ASCII = new CharToByteConverter(ByteToCharConverter.ASCII);

	public static final int[] ogonki = 
	   new int[] { 260,  261,  280,  281,  211,  243,  346,  347,  321,  322,  377,  378,  379,  380,  262,  263,  323,  324}; 
	public static final int[] ogonki_out =
	   new int[] {  65 ,   97 ,   69 ,  101 ,   79 ,  111 ,   83 ,  115 ,   76 ,  108 ,   90 ,  122 ,   90 ,  122 ,   67 ,   99 ,   78 ,   110};

	/**
	 * Must stay below ogonki and ogonki_out: static fields initialize in textual order, and an
	 * earlier position would pass null arrays to the constructor.
	 */
	public static final CharToByteConverter BEZ_POLSKICH = new CharToByteConverter(ByteToCharConverter.ASCII, ogonki, ogonki_out);

	public static final CharToByteConverter PRIVATE_USE_AREA = new CharToByteConverter(ByteToCharConverter.PRIVATE_USE_AREA);
	
	

	
	public static final byte UNKNOWN_CHAR = (byte)'?';

	private static final int BASE = 6;
	private static final int MASK = (1<<BASE)-1;
	// index maps the high bits of a char to a 1-based block number in blocks (0 = no block)
	private byte[] index;
	private byte[] blocks;
	private char zero;

	public CharToByteConverter(ByteToCharConverter table){
		super();
		zero = table.getChar(0);
		int blockCount = 0;
		// 1<<10 = 1024 entries, one per 64-char range of the 16-bit char space.
		index = new byte[1<<(16-BASE)];
		// Byte 0 is left out because getByte handles its char through zero, so a blocks slot
		// holding 0 is read as no mapping.
		for (int i=1; i<256; i++) {
			int ptr = table.getChar(i) >> BASE;
			if (index[ptr] == 0) {
				index[ptr] = (byte)++blockCount; 
			}
		}
		blocks = new byte[blockCount<<BASE];
		for (int i=1; i<256; i++) {
			int ch = table.getChar(i);
			int bl = index[ch>>BASE] &0xFF;
			// Example: char 65 lands in the block for 65>>6 = 1, at slot 65&63 = 1. When two bytes
			// give the same char, the higher byte overwrites the lower.
			blocks[((bl-1)<<BASE) | (ch & MASK)] = (byte)i;
		}
	}

	public CharToByteConverter(ByteToCharConverter table, int[] chars, int[] bytes){
		super();
		zero = table.getChar(0);
		int blockCount = 0;
		index = new byte[1<<(16-BASE)];
		for (int i=1; i<256; i++) {
			int ptr = table.getChar(i) >> BASE;
			if (index[ptr] == 0) {
				index[ptr] = (byte)++blockCount; 
			}
		}
		for (int i=0; i<chars.length; i++) {
			int ptr = chars[i] >> BASE;
			if (index[ptr] == 0) {
				index[ptr] = (byte)++blockCount; 
			}
		}
		
		blocks = new byte[blockCount<<BASE];
		for (int i=1; i<256; i++) {
			int ch = table.getChar(i);
			int bl = index[ch>>BASE] &0xFF;
			blocks[((bl-1)<<BASE) | (ch & MASK)] = (byte)i;
		}
		// The extra pairs are written last, so they override any byte the table gave the same
		// char; e.g. 260→65 goes to the block for 260>>6 = 4, at slot 4.
		for (int i=0; i<chars.length; i++) {
			int ch = chars[i];
			int bl = index[ch>>BASE] &0xFF;
			blocks[((bl-1)<<BASE) | (ch & MASK)] = (byte)bytes[i];
		}
	}
	
	/**
	 * Names match getEncodingNames; any other name throws Error rather than returning null.
	 */
	public static CharToByteConverter getInstance(String code){
		if(code.equals("CP1250")) return CharToByteConverter.CP1250;
		else if(code.equals("CP1251")) return CharToByteConverter.CP1251;
		else if(code.equals("ISO_8859_2")) return CharToByteConverter.ISO_8859_2;
		else if(code.equals("LATIN2")) return CharToByteConverter.LATIN2;
		else if(code.equals("MAZOVIA")) return CharToByteConverter.MAZOVIA;
		else if(code.equals("DEFAULT")) return CharToByteConverter.DEFAULT;
		else if(code.equals("ASCII")) return CharToByteConverter.ASCII;
		else if(code.equals("BEZ_POLSKICH")) return CharToByteConverter.BEZ_POLSKICH;
		else if(code.equals("PRIVATE_USE_AREA")) return CharToByteConverter.PRIVATE_USE_AREA;
		else throw new Error(new StringBuilder()
		        .append("CharToByteConverter : unknown code: ")
		        .append(code)
		        .toString());
	}

	public static FinalArray getEncodingNames(){
		Array arr = new Array();
		arr.add("DEFAULT");
		arr.add("CP1250");
		arr.add("CP1251");
		arr.add("ISO_8859_2");
		arr.add("LATIN2");
		arr.add("MAZOVIA");
		arr.add("ASCII");
		arr.add("BEZ_POLSKICH");
		arr.add("PRIVATE_USE_AREA");
		return arr.makeFinal();
	}

	public byte getByte(char ch){
		// Checked first because byte 0 has no blocks entry.
		if (ch == zero) return 0;
		int bl = index[ch>>BASE]&0xFF;
		if (bl == 0) return UNKNOWN_CHAR;
		byte r = blocks[((bl-1)<<BASE) | (ch & MASK)];
		return r==0 ? UNKNOWN_CHAR : r;
	}

	/**
	 * One byte per char, so the result length equals s.length(); the three-argument form needs
	 * room for s.length() bytes from ofs.
	 */
	public byte[] getBytes(String s){
		byte[] buf = new byte[s.length()];
		for(int i=0; i<s.length(); i++) {
			buf[i] = getByte(s.charAt(i));
		}
		return buf;
	}

	public void getBytes(String s,byte[] buf,int ofs){
		for(int i=0; i<s.length(); i++) {
			buf[ofs+i] = getByte(s.charAt(i));
		}
	}
}

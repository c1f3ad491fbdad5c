/*
 * Decodes a UTF-8 byte stream into code points one at a time. _read takes a lead byte from the
 * wrapped InputStream and sorts it by its high bits into a 1-, 2-, 3- or 4-byte sequence, then
 * readTail reads and masks each continuation byte. Masks are written as binary strings, which
 * binToDec turns into ints on every call. A lead byte that fits no pattern, or a continuation byte
 * not of the form 10xxxxxx, raises IOException. Newlines are counted only for toString.
 */
package qline.io;

import qline.basics.Basic;

public final class InputStreamUTF8Reader extends Reader {

	private InputStream in;
	private int lineNumber=1;

	private static final char ONE = '1';
	private static final char ZERO = '0';

	private static final int NO_CHAR_IN_BUFFER=-23;

	private int buffer = NO_CHAR_IN_BUFFER;

	/**
	 * Reports the one byte held in buffer, if any, so that getBytesRead can subtract it from the
	 * stream's own count.
	 */
	private int getNumberOfBytesInBuffer()
	{
		return buffer==NO_CHAR_IN_BUFFER?0:1;
	}

	private int bufferedRead()
	{
		if (buffer!=NO_CHAR_IN_BUFFER) 
		{
			int result = buffer;
			buffer = NO_CHAR_IN_BUFFER;
			return result; 
		}		
		else
		{
			return in.read();
		}
	}

	private void pushBack(int value)
	{
		if (buffer!=NO_CHAR_IN_BUFFER) Basic.error("Cannot do two pushbacks in a row!");
		buffer = value;
	}

	public InputStreamUTF8Reader(InputStream in) {
		this.in = in;
	}

	/**
	 * Reads '0' and '1' characters as a base-2 number, doubling for each character; any character
	 * other than ONE counts as 0. For example, "11000000" gives 192.
	 */
	private int binToDec(String in) {
		int result=0;
		for(int i=0;i<in.length();i++) {
			result*=2;
			if (in.charAt(i)==ONE) result++;
		}
		return result;
	}

	private boolean isFirstGroup(int lead) {
		if (applyMask(lead,"10000000")==binToDec("00000000")) return true;
		return false;
	}

	private boolean isSecondGroupStart(int lead) {
		if (applyMask(lead,"11100000")==binToDec("11000000")) return true;
		return false;
	}		

	private boolean isThirdGroupStart(int lead) {
		if (applyMask(lead,"11110000")==binToDec("11100000")) return true;
		return false;
	}		

	private boolean isFourthGroupStart(int lead) {
		if (applyMask(lead,"11111000")==binToDec("11110000")) return true;
		return false;
	}		

	private boolean isTail(int value) {
		if ((value & binToDec("11000000"))==binToDec("10000000")) return true;
		return false;
	}

	private int readFirstGroup(int lead) {
		return lead;
	}		

	private int readTail()
	{
		int b = in.readFully();
		if (!isTail(b)) UTF8exception("Tail (10xxxxxx) character expected");
		return b;
	}

	private int applyMask(int value,String mask)
	{
		return value & binToDec(mask);
	}

	/**
	 * Example: the bytes 0xC5 0x82 give (0x05 << 6) + 0x02 = 322, that is U+0142.
	 */
	private int readSecondGroup(int lead) {
		return (applyMask(lead,"00011111") << 6) + applyMask(readTail(),"00111111"); 
	}		

	private int readThirdGroup(int lead) {
		return (applyMask(lead,"00011111") << 12) +
		(applyMask(readTail(),"00111111") << 6) + applyMask(readTail(),"00111111"); 
	}		

	private int readFourthGroup(int lead) {
		return (applyMask(lead,"00000111") << 18) +
		(applyMask(readTail(),"00111111") << 12) +
		(applyMask(readTail(),"00111111") << 6) + applyMask(readTail(),"00111111"); 
	}		

	protected int _read() {
		int a = in.read();
		if (a == -1) return -1;
		
		int r=0;
		
		if (isFirstGroup(a)) r = readFirstGroup(a);
		else
		if (isSecondGroupStart(a)) r = readSecondGroup(a);
		else
		if (isThirdGroupStart(a)) r = readThirdGroup(a); 
		else
		if (isFourthGroupStart(a)) r = readFourthGroup(a);
		else
			UTF8exception("Invalid byte in stream");

		if (r=='\n') lineNumber++;
		
		return r;

	}

	public long getBytesRead() {
		return in.getBytesRead() - getNumberOfBytesInBuffer();
	}

	public void dispose() {
		in.dispose();
	}
	
	public String toString() {
		return "InputStreamUTF8Reader line "+lineNumber+" "+in;
	}

	private void UTF8exception(String cause)
	{
		throw new IOException("Błąd w strumieniu UTF-8 - "+cause);
	}
}

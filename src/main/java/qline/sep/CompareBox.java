/*
 * Loads the server's comparison functions and turns them into local comparators. The constructor
 * runs two pipe exchanges in order: readCompFuncs lists name/handle pairs, picks out the integer
 * and double functions by name and keeps every other entry as a string-function record.
 * checkCompFuncs then asks the server for the kind of each handle and, for string functions,
 * parses the returned parameter string into a CharTable-backed StringCompare. SepClient later
 * looks up handles and comparators by name through getCFHandle and getCFCompare.
 */
package qline.sep;

import qline.basics.Array;
import qline.basics.CharTable;
import qline.basics.Compare;
import qline.basics.DoubleCompare;
import qline.basics.LongCompare;
import qline.basics.Record;
import qline.basics.StringCompare;

public class CompareBox {
	SepClient client;

	static final String integerCFName = "INTCOMP";
	static final String doubleCFName = "DOUBLECOMP";
	public static final String DEFAULT_STRING_CF_NAME = "STRICOMP";
	/**
	 * These stay -1 until the server reports a function with the matching name, and checkCompFuncs
	 * rejects a -1.
	 */
	int integerCompFunc = -1;
	int doubleCompFunc = -1;
	Compare integerCompare = LongCompare.INSTANCE;
	Compare doubleCompare = DoubleCompare.INSTANCE;
	/**
	 * Holds one Record per string function with NAME and HANDLE; checkCompFuncs later adds COMPARE
	 * to each.
	 */
	Array strCompFunc;

	CompareBox(SepClient c) {
		client = c;
		readCompFuncs();
		checkCompFuncs();
	}

	void readCompFuncs() {
		strCompFunc = new Array();
		client.getPipe().writeInt(Protocol.cc_QueryCompFuncName);
		client.getPipe().flush();
		client.getPipe().checkError();
		int count = client.getPipe().readInt();
		for (int i = 0; i < count; i++) {
			String name = client.getPipe().readIdent();
			int handle = client.getPipe().readInt();
			// Names match case-insensitively, so intcomp counts the same as INTCOMP.
			if (name.equalsIgnoreCase(integerCFName))
				integerCompFunc = handle;
			else if (name.equalsIgnoreCase(doubleCFName))
				doubleCompFunc = handle;
			else {
				Record r = new Record();
				r.put("NAME", name);
				r.put("HANDLE", handle);
				strCompFunc.add(r);
			}
		}
		
	}

	/**
	 * All queries are written before a single flush, and the replies are read back in the same
	 * order: integer, double, then each string function in list order. Both loops must walk
	 * strCompFunc identically or the replies go to the wrong function.
	 */
	void checkCompFuncs() {
		if (integerCompFunc == -1)
			throw new SepError("Brak funkcji porównującej " + integerCFName);
		if (doubleCompFunc == -1)
			throw new SepError("Brak funkcji porównującej " + doubleCFName);
		if (strCompFunc.getSize() == 0)
			throw new SepError("Brak funkcji porównującej dla stringów");
		client.getPipe().writeInt(Protocol.cc_QueryCompFuncParam);
		client.getPipe().writeInt(integerCompFunc);
		client.getPipe().writeInt(Protocol.cc_QueryCompFuncParam);
		client.getPipe().writeInt(doubleCompFunc);
		for (int i = 0; i < strCompFunc.getSize(); i++) {
			client.getPipe().writeInt(Protocol.cc_QueryCompFuncParam);
			client.getPipe().writeInt(
					strCompFunc.getRecord(i).getInt("HANDLE"));
		}
		client.getPipe().flush();
		client.getPipe().checkError();
		int func = client.getPipe().readInt();
		if (func != Protocol.INTEGERCOMPFUNC)
			throw new SepError("Zła funkcja porównująca " + integerCFName);
		client.getPipe().checkError();
		func = client.getPipe().readInt();
		if (func != Protocol.DOUBLECOMPFUNC)
			throw new SepError("Zła funkcja porównująca " + doubleCFName);
		for (int i = 0; i < strCompFunc.getSize(); i++) {
			Record rec = (Record) strCompFunc.get(i);
			client.getPipe().checkError();
			func = client.getPipe().readInt();
			if (func != Protocol.STRINGCOMPFUNC)
				throw new SepError("Zła funkcja porównująca "
						+ rec.getString("NAME"));
			// Only string-function replies carry this extra parameter string.
			String stringCompFuncParams = client.getPipe().readString();
			StringCompare stringCompare = new StringCompare(
					createSepCharTable(stringCompFuncParams));
			rec.put("COMPARE", stringCompare);
		}
	}

	/**
	 * The scan does not stop at a match, so with duplicate names the last one wins; returns -1
	 * when no name matches.
	 */
	int getCFHandle(String name) {
		int result = -1;
		for (int i = 0; i < strCompFunc.getSize(); i++) {
			if (strCompFunc.getRecord(i).getString("NAME")
					.equalsIgnoreCase(name))
				result = strCompFunc.getRecord(i).getInt("HANDLE");
		}
		return result;
	}

	/**
	 * Same scan as getCFHandle; returns null when nothing matches.
	 */
	Compare getCFCompare(String name) {
		Compare result = null;
		for (int i = 0; i < strCompFunc.getSize(); i++) {
			if (strCompFunc.getRecord(i).getString("NAME")
					.equalsIgnoreCase(name))
				result = (Compare)strCompFunc.getRecord(i).get("COMPARE");
		}
		return result;
	}
	
	/**
	 * Each character gets a priority one above the previous, and an '=' between two characters
	 * gives them the same priority; a backslash takes the next character literally. Example:
	 * "a=Ab" gives chars a, A, b with priorities 1, 1, 2, and "\=x" gives '=' at 1 and x at 2.
	 */
	CharTable createSepCharTable(String s){
		Array tab = new Array();
		int pos = 0;
		int priority = 1;
		boolean backslash = false;
		class CharInfo {
			char c;
			int p;
			CharInfo(char c, int p) { this.c = c; this.p = p; }
		}
		while (true) {
			if (pos >= s.length()) break;
			if (s.charAt(pos) == '\\') {
				backslash = true;
				pos++;
			} else backslash = false;
			if (!backslash && s.charAt(pos) == '=') {
				pos++;
				priority--;
			} else {
				tab.add(new CharInfo(s.charAt(pos), priority));
				priority++;
				pos++;
			}
		}
		char[] chr = new char[tab.getSize()];
		int [] pri = new int[tab.getSize()];
		for (int i = 0; i < chr.length; i++){
			CharInfo ci = (CharInfo) tab.get(i);
			chr[i] = ci.c;
			pri[i] = ci.p;
		}
	return new CharTable(chr, pri);
}
	

}

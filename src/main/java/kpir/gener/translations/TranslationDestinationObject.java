/*
 * Holds one position being carried into a new print version: its old code, its new code, its
 * formula text and the record to write. The formula is split into identifier spans once. Each
 * rename edits the text in place and shifts later spans by the change in length, and writeFormula
 * then puts the edited text into the record.
 */
package kpir.gener.translations;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.basics.StringUtil;

public class TranslationDestinationObject {
	private String workString; // wejsciowy ciąg funkcji
	private Array descriptions; // lista identyfikatorow
	private Record newposition; // nowa pozycja
	private String srcCode;
	private String dstCode;

	/**
	 * For a loaded row, both the source and the destination code are CODE, so a position that is
	 * never renamed keeps its code and can be found by it.
	 */
	public TranslationDestinationObject(FinalRecord positionRecord) {
		this(
			positionRecord.getString("CODE"),
			positionRecord.getString("CODE"),
			positionRecord.getString("FUNCTION"),
			positionRecord
		);
	}

	public TranslationDestinationObject(
			String srcCode,
			String dstCode,
			String sourceFormula,
			FinalRecord otherFields) {
		this.srcCode = srcCode;
		this.dstCode = dstCode;

		workString = sourceFormula;
		descriptions = createDescriptions(sourceFormula);
		newposition = new Record(otherFields);
		newposition.put("CODE", dstCode);
	}
	
	/**
	 * For example, "POZ20+PWN(POZ21)" gives POZ20 at offset 0 with length 5 and POZ21 at offset 10
	 * with length 5. An empty formula gives null.
	 */
	private Array createDescriptions(String source)
	{
		if (source.equals(""))
			return null;
		
		Array result = new Array();
		boolean isIdentifier = false;
		int i;
		char c;
		
		String currentIdentifier = null;
		int currentIdentifierStart = -1;

		for (i=0;i<source.length();i++)
		{
			c = source.charAt(i);
			if (isIdentifier)
			{
				if (!Character.isJavaIdentifierPart(c))
				{
					// identyfikator, po ktorym jest '(' to nazwa funkcji (np. PWN()) - tych nie ruszamy
					if (c != '(')
					{
						// zapamietaj
						result.add(new TranslationIdentifierDescription(currentIdentifier, currentIdentifierStart, i - currentIdentifierStart));
					}
					// koniec
					isIdentifier = false;
				}
				else
					currentIdentifier += c;
			}
			else
			{
				if (Character.isJavaIdentifierStart(c))
				{
					currentIdentifier = ""+c;	// utworz 
					currentIdentifierStart = i;
					isIdentifier = true;
				}
			}
		}
		
		if (isIdentifier)	// kończymy, wiec zapamietaj
		{
			result.add(new TranslationIdentifierDescription(currentIdentifier, currentIdentifierStart, workString.length() - currentIdentifierStart));
		}
		
		return result;
	}

	public void includeCodeReplacement(String sourceCode, String destinationCode) {
		if (workString.equals(""))
			return;

		// A code that maps to nothing is replaced with the constant 0.0.
		if (destinationCode.equals(""))
			destinationCode = "0.0";

		// delta is the total change in length from earlier replacements in this call. For example,
		// renaming POZ20 to POZ100 in "POZ20+POZ21" makes delta 1, so POZ21 moves from offset 6 to
		// 7. Moved spans are stored back, so the next call starts from the current offsets.
		int delta = 0;
		for (int i = 0; i < descriptions.getSize(); i++) {
			TranslationIdentifierDescription tid = (TranslationIdentifierDescription) descriptions.get(i);
			tid = tid.moveByOffset(delta);
			if (tid.getIdentifier().equals(sourceCode)) {
				workString = StringUtil.delete(workString, tid.getOffset(), tid.getLength());
				tid = new TranslationIdentifierDescription(tid.getIdentifier(), tid.getOffset(), destinationCode.length());
				workString = StringUtil.insert(workString, destinationCode, tid.getOffset());
				delta = delta + destinationCode.length() - sourceCode.length();
			}
			descriptions.put(i, tid);
		}
	}

	public String getSrcCode() {
		return srcCode;
	}

	public String getDstCode() {
		return dstCode;
	}

	public void modify(String dstCode, FinalRecord otherFields) {
		this.dstCode = dstCode;
		// CODE is set again after the copy so the new code wins over any CODE in otherFields.
		otherFields.copyTo(newposition);
		newposition.put("CODE", dstCode);
	}

	public void writeFormula() {
		if (workString.equals(""))
			return;
		newposition.put("FUNCTION", workString);
	}

	public FinalRecord getDestinationPosition() {
		return newposition.makeFinal();
	}

	@Override
	public String toString() {
		return "("+srcCode+" -> "+dstCode+")";
	}

	public String getWorkString() {
		return workString;
	}
}

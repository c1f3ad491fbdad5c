package qline.misc.nm;

import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.database.Transaction;

/**
 * The Numbering Machine declaration
 */
public class NumberingMachine
{
	/**
	 * Range, masks and date are all fixed when the engine is built. Only the counter changes
	 * afterwards.
	 */
	private final NMEngine fEngine;
	
	/**
	 * The constructor.
	 * @param aTransaction transaction to be used.
	 * @param aCode the new number flow code.
	 * @param aDocType the related type of document.
	 * @param aDate the related date.
	 * @param anRecord the related record.
	 * @param aDefRangeMask the range mask definition to be used with the current NM code,
	 *                      or null when the mask during NM declaration is to be used.
	 * @param aDefNumberMask the number mask definition to be used with the current NM code,
	 *                       or null when the mask during NM declaration is to be used.
	 * @throws NMException NumberingMachine standard exceptions (see qline.misc.nm package).
	 */
	public NumberingMachine(Transaction aTransaction,
		String aCode,
		String aDocType,
		Date aDate,
		FinalRecord anRecord,
		String aDefRangeMask,
		String aDefNumberMask)
		throws NoDefinitionException, IncorrectMaskException, InsufficientDataException
	{
		// All lookups and parsing happen here, so definition, mask and data errors surface at
		// construction.
		fEngine = new NMEngine(aTransaction, aCode, aDocType, aDate, anRecord, aDefRangeMask, aDefNumberMask);
	}
	
	/**
	 * The constructor.
	 * @param aTransaction transaction to be used.
	 * @param aCode the new number flow code.
	 * @param aDocType the related type of document.
	 * @param aDate the related date.
	 * @param anRecord the related record.
	 * @throws NMException NumberingMachine standard exceptions (see qline.misc.nm package).
	 */
	public NumberingMachine(Transaction aTransaction,
		String aCode,
		String aDocType,
		Date aDate,
		FinalRecord anRecord)
		throws NoDefinitionException, IncorrectMaskException, InsufficientDataException
	{
		// Null masks mean the masks stored in the definition are used.
		this(aTransaction, aCode, aDocType, aDate, anRecord, null, null);
	}

	/**
	 * The constructor.
	 * @param aTransaction transaction to be used.
	 * @param aCode the new number flow code.
	 * @param aDocType the related type of document.
	 * @param aDate the related date.
	 * @throws NMException NumberingMachine standard exceptions (see qline.misc.nm package).
	 */
	public NumberingMachine(Transaction aTransaction,
		String aCode,
		String aDocType,
		Date aDate)
		throws NoDefinitionException, IncorrectMaskException, InsufficientDataException
	{
		// Without a record, a mask that uses value() throws InsufficientDataException.
		this(aTransaction, aCode, aDocType, aDate, null, null, null);
	}

	/**
	 * The constructor.
	 * @param aTransaction transaction to be used.
	 * @param aCode the new number flow code.
	 * @throws NMException NumberingMachine standard exceptions (see qline.misc.nm package).
	 */
	public NumberingMachine(Transaction aTransaction, String aCode)
		throws NoDefinitionException, IncorrectMaskException, InsufficientDataException
	{
		// Without a date the current date is used. Masks that use doctype or value() will throw.
		this(aTransaction, aCode, null, null, null, null, null);
	}
	
	/**
	 * Gets the range.
	 * @return the range.
	 */
	public String getRange()
	{
		// Evaluated once at construction and the same for every number this instance issues.
		return fEngine.getRange();
	}
	
	/**
	 * Gets the next number.
	 * @return the next number.
	 * @throws NMException NumberingMachine standard exception. 
	 */
	public String getNextNumber()
		throws DBAccessException, InsufficientDataException, ChronologyException
	{
		// Each call advances the stored counter through the given transaction, even if evaluating
		// the number mask then fails.
		return fEngine.getNextNumber();
	}
}

package qline.misc.nm;

import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.config.BasicTokenizer;
import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.AutFunTree;

/**
 * Numbering machine engine.
 */
class NMEngine
{
	public static final String TAB_DEFS = "_NM_DEFS";
	public static final String FLD_CODE = "CODE";
	public static final String FLD_DESC = "DESC";
	public static final String FLD_RANGE_MASK = "RANGE_MASK";
	public static final String FLD_NUMBER_MASK = "NUMBER_MASK";
	public static final String FLD_CHRONO = "CHRONO";
	public static final String FLD_START_FROM = "START_FROM";
	/**
	 * Used when the definition has no START_FROM, so a new range begins at 1.
	 */
	public static final long DEF_START_FROM = 1L;
	
	private final String fCode;
	private final String fRange;
	private final AutFunTree fNumberMaskAutFunTree;
	private final NMEvaluator fEvaluator;
	private final NMAutoinc fAutoinc;
	
	/**
	 * The constructor.
	 * @param aTransaction Transaction related.
	 * @param aCode code of NM.
	 * @param aDocType document type (for range).
	 * @param aDate the date affected.
	 * @param aRecord the record related.
	 * @param aDefRangeMask definition range mask or default from DB when null
	 * @param aDefNumberMask definition number mask or default from DB when null
	 * @throws NoDefinitionException standard Numbering Machine exceptions (see qline.misc.nm package).
	 */
	public NMEngine(Transaction aTransaction,
		String aCode,
		String aDocType,
		Date aDate,
		FinalRecord aRecord,
		String aDefRangeMask,
		String aDefNumberMask)
		throws NoDefinitionException, IncorrectMaskException, InsufficientDataException
	{
		fCode = aCode;
		
		// Throws NoDefinitionException when no definition row matches the code, before any mask is
		// parsed.
		FinalRecord def = getDef(aTransaction, aCode);
		
		String rm = aDefRangeMask == null ? def.getString(FLD_RANGE_MASK) : aDefRangeMask;
		String nm = aDefNumberMask == null ? def.getString(FLD_NUMBER_MASK) : aDefNumberMask;
		
		// Parsed here so a bad number mask fails at construction, before any counter is advanced.
		fNumberMaskAutFunTree = getAutFunTree(nm);
		
		boolean chr = def.getLong(FLD_CHRONO) != 0L;
		long sf = def.getLong(FLD_START_FROM, DEF_START_FROM);
		
		// With no date given, the current date is used for the range variables, the chronology
		// check and the stored day.
		Date d = aDate == null ? Date.getCurrent() : aDate;
		fEvaluator = new NMEvaluator(aDocType, aCode, d, aRecord);
		// The range is evaluated once. Every number from this engine goes to the same range even
		// if the record changes later.
		fRange = "" + getAutFunTree(rm).evalTree(fEvaluator);
		
		fAutoinc = new NMAutoinc(aCode, aTransaction, fRange, chr, sf, d);
	}

	private FinalRecord getDef(Transaction tr, String code)
		throws NoDefinitionException
	{
		Table t = tr.openTable(TAB_DEFS, FLD_CODE);
		try
		{
			if(!t.search(code))
				throw new NoDefinitionException(code);
			return t.get();
		}
		finally
		{
			t.dispose();
		}
	}
	
	private AutFunTree getAutFunTree(String aMask)
		throws IncorrectMaskException
	{
		// Catches any failure, including one from NMTreeBuilder, and reports the whole mask rather
		// than a single identifier.
		try
		{
			return _getAutFunTree(aMask);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			throw new IncorrectMaskException(fCode, aMask);
		}
	}

	private AutFunTree _getAutFunTree(String aMask)
		throws IncorrectMaskException
	{
		Tokenizer tok = new BasicTokenizer(aMask);
		try
		{
			return new AutFunTree(ConfigExpressionTree.buildExpressionTree(tok, new NMTreeBuilder(fCode)));
		}
		finally
		{
			tok.dispose();
		}
	}
	
	/**
	 * Gets the range.
	 * @return the range.
	 */
	public String getRange()
	{
		return fRange;
	}
	
	/**
	 * Gets the next number.
	 * @return the next number.
	 * @throws NMException Numbering Machine standard exception (see qline.misc.nm package).
	 */
	public String getNextNumber()
		throws ChronologyException, DBAccessException, InsufficientDataException
	{
		// The counter is advanced before the number mask is evaluated, and the number must be set
		// first because the mask's "number" variable throws while it is null.
		fEvaluator.setNumber(new Long(fAutoinc.getNextNumber()));
		return ""+fNumberMaskAutFunTree.evalTree(fEvaluator);
	}
}

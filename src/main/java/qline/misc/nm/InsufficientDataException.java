package qline.misc.nm;

/**
 * The insufficient data exception - thrown when necessary data are missing.
 */
public class InsufficientDataException extends NMException
{
	/**
	 * These names are what getDatumName returns, so callers can test which input was missing.
	 */
	public static final String DATE = "date";
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";
	public static final String CODE = "code";
	public static final String DOCTYPE = "doctype";
	public static final String NUMBER = "number";
	public static final String RECORD = "record";
	
	/**
	 * One of the constants above. NMEvaluator reports day, month or year separately even though
	 * all three come from the same date.
	 */
	private final String fDatumName;
	
	/**
	 * The constructor.
	 * @param aCode the NM code.
	 * @param aDatumName the name of the missing datum.
	 */
	public InsufficientDataException(String aCode, String aDatumName)
	{
		super("niewystarczaj\u0105ce dane dla numeracji - brak warto\u015bci dla danej \""+aDatumName+"\"", aCode);
		fDatumName = aDatumName;
	}

	/**
	 * The name of the missing datum.
	 * @return the name of the missing datum.
	 */
	public String getDatumName()
	{
		return fDatumName;
	}
}

package qline.misc.nm;

import qline.basics.Date;

/**
 * The chronology exception - thrown when chronology rule is set and current date is out of date.
 * It contains also:
 * <ul style="line-height: 14px; list-style-type: circle">
 * <li> last date used in the existing range;
 * <li> current date which triggers the exception. 
 * </ul>
 */
public class ChronologyException extends NMException
{
	/**
	 * Day of the last number issued in the range, rebuilt from the day number stored in the state
	 * row.
	 */
	private final Date fLastDate;
	/**
	 * Date of the request that was refused; it always falls on an earlier day than the last date.
	 */
	private final Date fCurDate;
	
	/**
	 * The constructor.
	 * @param aCode the NM code.
	 * @param aLastDate last date used in the existing range.
	 * @param aCurDate current date. 
	 */
	public ChronologyException(String aCode, Date aLastDate, Date aCurDate)
	{
		// The message embeds both dates, so a caller can report the conflict without reading the
		// getters.
		super("b\u0142\u0105d chronologii - data bie\u017c\u0105ca ("+aCurDate+") jest wcze\u015bniejsza"
			+" ni\u017c data ostaniego nadania numeru ("+aLastDate+")", aCode);
		fLastDate = aLastDate;
		fCurDate = aCurDate;
	}
	
	/**
	 * Gets last date.
	 * @return last date.
	 */
	public Date getLastDate()
	{
		return fLastDate;
	}
	
	/**
	 * Gets current date.
	 * @return current date.
	 */
	public Date getCurDate()
	{
		return fCurDate;
	}
}

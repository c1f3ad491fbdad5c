package qline.misc.nm;

/**
 * The standard Numbering Machine exception.
 * It contains NM code extension (that usually will be replaced by the code description).
 */
public class NMException extends RuntimeException
{
	/**
	 * This is the NM code, not its description, so callers can look the description up.
	 */
	protected final String fCode;
	
	/**
	 * The constructor.
	 * @param aMsg the detail message.
	 * @param aCode the NM code.
	 */
	public NMException(String aMsg, String aCode)
	{
		super(aMsg);
		fCode = aCode;
	}
	
	/**
	 * The NM code (not the description).
	 * @return the NM code.
	 */
	public String getCode()
	{
		return fCode;
	}
}

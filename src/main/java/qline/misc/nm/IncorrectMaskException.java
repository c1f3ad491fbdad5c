package qline.misc.nm;

/**
 * The incorrect mask exception - thrown when range or number mask is incorrect.
 */
public class IncorrectMaskException extends NMException
{
	/**
	 * Holds the whole mask when raised by NMEngine, but only the failing identifier when raised by
	 * NMTreeBuilder.
	 */
	private final String fIdent;
	
	/**
	 * The constructor.
	 * @param aCode the NM code.
	 * @param anIdent the incorrect mask.
	 */
	public IncorrectMaskException(String aCode, String anIdent)
	{
		// The offending text is quoted in the message, so an empty mask still shows up visibly.
		super("nieprawid\u0142owa maska numeracji - \""+anIdent+"\"", aCode);
		fIdent = anIdent;
	}
	
	/**
	 * Gets the incorrect mask.
	 * @return the incorrect mask.
	 */
	public String getMask()
	{
		return fIdent;
	}
}

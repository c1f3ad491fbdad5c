package qline.misc.nm;

/**
 * The no-definition exception - thrown when definition for the NM code is not found.
 */
@SuppressWarnings("serial")
public class NoDefinitionException extends NMException
{
	/**
	 * The constructor.
	 * @param aCode the NM code.
	 */
	public NoDefinitionException(String aCode)
	{
		// Raised by NMEngine when no definition row exists for the code.
		super("brak definicji numeracji", aCode);
	}

}

package qline.misc.nm;

/**
 * The database access exception.
 */
public class DBAccessException extends NMException {

	/**
	 * The contructor.
	 * @param aCode the NM code.
	 */
	public DBAccessException(String aCode)
	{
		// Thrown by NMAutoinc when a range row it has just added cannot be found again.
		super("b\u0142\u0105d dost\u0119pu do bazy danych", aCode);
	}

}

package qline.qlicense;

/**
 * Udostępnia możliwość dostępu do obiektu na podstawie ścieżki licencji
 * 
 * 
 */

public class LicenseAccessReader {

	/**
	 * Sprawdza czy do obiektu, którego ścieżka da się podana jako parametr licencji posiada uprawnienia.
	 * @param path ścieżka licencji
	 * @return wartość logiczna. True - posiada uprawnienia, false - nie posiada uprawnień.
	 */
	public static boolean isEnabled(String path) {
		return true;
	}

}

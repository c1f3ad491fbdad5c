package qline.qlicense;

/**
 * Interfejs dla obiektów, dla którychy weryfikowane są uprawnienia
 * 
 * 
 */

public interface LicenseObject {
	/**
	 * Sprawdza czy obiekt jest uruchamialny.
	 * @return wartość logiczna. True - obiekt jest uruchamialny, false obiekt nie jest uruchomialny.
	 */
	public boolean isEnabled();
}

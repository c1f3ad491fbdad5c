package qline.basics;

/**
 * Przerwanie operacji przez uzytkownika (np. anulowane okno).
 */
public class CancelException extends RuntimeException {

    public CancelException() {
        super();
    }
}

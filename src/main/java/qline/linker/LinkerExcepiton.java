package qline.linker;

/**
Wyjątek rzucany przez program linkera
*/
public class LinkerExcepiton extends RuntimeException {
    /**
     * Unchecked, so linker code can throw it without declaring it.
     */
    public LinkerExcepiton(String msg) {
        super(msg);
    }
}

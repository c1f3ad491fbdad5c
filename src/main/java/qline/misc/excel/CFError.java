package qline.misc.excel;

/**
 * An alternative for Error. Class that thrown by CFBasic.error()
 * 
 */
public class CFError extends Error {
    Object o;

    public CFError(Object o) {
        this.o = o;
    }

    @Override
    public String toString() {
        // The text is whatever o holds. CFBasic.error always passes a non-null string.
        return o.toString();
    }

}

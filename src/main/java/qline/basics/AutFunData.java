/*
 * Wraps raw bytes, read from a file or converted from a string, as an AutFun value that supports
 * no operators. Every arithmetic, comparison and logical method returns null. The bytes are
 * exposed only through getValue and getObjectForParam.
 */
package qline.basics;

import qline.io.CharToByteConverter;
import qline.io.File;
import qline.io.InputStream;

public class AutFunData implements AutFunObject
{

    /**
     * <p>Dane binarne.</p>
     */
    private byte[] p_data = null;

    /**
     * <p>(Konstruktor)</p>
     */
    public AutFunData(File file) {

        // A missing file or a directory leaves p_data null, so both getters then return null.
        if (!file.exists() || file.isDirectory()) {
            return;
        }
        // The buffer is sized from the file length cast to int, and readFully fills it before the
        // stream is disposed.
        p_data = new byte[(int)file.getLength()];
        InputStream in = file.openInputStream();
        in.readFully(p_data);
        in.dispose();

    }

    /**
     * <p>(Konstruktor)</p>
     */
    public AutFunData(String stringData) {
        // A null string also leaves p_data null.
        if (stringData == null) {
            return;
        }
        p_data = CharToByteConverter.DEFAULT.getBytes(stringData);
    }

    public AutFunObject add(AutFunObject obj) {
        return null;
    }

    public AutFunObject negate()
    {
        return null;
    }

    public AutFunObject subtract(AutFunObject obj) {
        return null;
    }

    public AutFunObject multiply(AutFunObject obj) {
        return null;
    }

    public AutFunObject divide(AutFunObject obj) {
        return null;
    }

    public AutFunObject isequal(AutFunObject obj) {
        return null;
    }

    public AutFunObject greater(AutFunObject obj) {
        return null;
    }

    public AutFunObject and( AutFunObject obj )
    {
        return null;
    }

    public AutFunObject or( AutFunObject obj )
    {
        return null;
    }

    public AutFunObject not( )
    {
        return null;
    }

    /**
     * The format is ignored. No toString() is declared here, so Object.toString is used.
     */
    public String toString( String format )
    {
        return toString();
    }

    /**
     * Returns the held array itself, so changes to it are seen by this object too.
     */
    public Object getObjectForParam() {
        return p_data;
    }

    public Object getValue() {
        return p_data;
    }
}

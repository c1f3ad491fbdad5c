package qline.scm;

/**
 * Objekt, ktory pozna svoju velkost (prefSize).
 * 
 * @see qline.scm.LayoutServer
 */
public interface LayoutClient {

    /**
     * Takes no input and returns nothing; any result stays in the client.
     */
    public void countLayout();

    /**
     * Recomputes what getPrefSize returns.
     */
    public void countPrefSize();

    /**
     * Getne <code>prefSize</code>.
     * 
     * @return <code>prefSize</code>
     */
    public Dimension getPrefSize();

    /**
     * @param size
     * @return <code>prefSize</code> pre danu <code>size</code>
     */
    public Dimension getPrefSizeForSize(Dimension size);
}

package qline.scm;

/**
 * Objekt, ktory dostava mysacie udalosti.
 * 
 * @see qline.scm.MouseServer
 * @see qline.scm.MousePanel
 * @see qline.scm.MouseLoginMsg 
 */
public interface MouseClient {

    /**
     * Locations from MousePanel are relative to the client's child, not to the panel.
     */
    public void mouseEnter(Point location);

    public void mouseExit();

    public void mouseMove(Point location);

    public void mousePress(int button);

    public void mouseRelease();

    /**
     * inside is true only while the pointer is still over this same client.
     */
    public void mouseDrag(Point location, boolean inside);

    public void mouseClick(int button, int count);

    public void mouseWheel(int unit);
}

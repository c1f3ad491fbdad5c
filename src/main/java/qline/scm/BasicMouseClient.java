/*
 * Records the pointer state delivered by a MouseServer: the last point, whether the pointer is
 * over the component, and the pressed button, where 0 means none. mouseLogin finds the server
 * through the host, and mouseClick and mouseWheel are empty for subclasses.
 */
package qline.scm;

public class BasicMouseClient implements MouseClient {

    private MouseServer mouseServer;

    protected Point mousePoint;
    private boolean mouseOver;
    private int mouseButton;



    public BasicMouseClient() {
    }



    public MouseServer getMouseServer() {
        return mouseServer;
    }



    public void mouseLogin(Component host) {
        MouseLoginMsg mouseLoginMsg = new MouseLoginMsg(this);
        host.sendLogin(mouseLoginMsg);

        // сервер может не найтись, тогда mouseServer остаётся null
        mouseServer = mouseLoginMsg.getServer();
    }



    public void mouseLogout() {
        if (mouseServer == null)
            return;

        mouseServer.mouseLogout(this);

        mouseServer = null;
    }



    public Point getMousePoint() {
    return mousePoint;
    }



    public int getMouseButton() {
    return mouseButton;
    }



    public boolean isMouseOver() {
    return mouseOver;
    }


    /**
     * Focus is held while the pointer is over the component or a button is down. For example,
     * dragging off with button 1 still pressed keeps focus until mouseRelease.
     */
    public boolean hasMouseFocus() {
        if (!mouseOver && (mouseButton == 0))
            return false;

        return true;
    }



    public void mouseEnter(Point point) {
    mousePoint = point;
    mouseOver = true;
    }



    /**
     * The last point is kept after exit.
     */
    public void mouseExit() {
    mouseOver = false;
    }



    public void mouseMove(Point point) {
    mousePoint = point;
    }



    public void mousePress(int button) {
    mouseButton = button;
    }



    public void mouseRelease() {
    mouseButton = 0;
    }



    public void mouseDrag(Point point, boolean over) {
    mousePoint = point;
    mouseOver = over;
    }



    public void mouseClick(int button, int count)
    {
    }



    public void mouseWheel(int units)
    {
    }

}

/*
 * Relays mouse events from an upper MouseServer to one child MouseClient. The inner MyMouseClient
 * logs in upward while the conductor is rooted. It records each event's state and then calls the
 * conductor's matching method, which forwards the event only when a child is logged in and the
 * conductor is enabled. The waitForRelease flag covers a child joining while a button is held.
 * That child sees no release or drag for a press it never got, and gets mouseEnter on the release
 * instead.
 */
package qline.scm;

import qline.basics.Message;

public class BasicMouseConductor extends BasicConductor
        implements MouseServer {

    private MyMouseClient myMouseClient;


    private MouseClient mouseClient;


    private boolean enabled;
    private boolean waitForRelease;



    public BasicMouseConductor() {
        super();

        myMouseClient = new MyMouseClient();

        enabled = true;
    }


    public boolean isEnabled()
    {
        return enabled;
    }


    /**
     * MyMouseClient keeps recording pointer state while the conductor is disabled, so re-enabling
     * can bring the child up to date through joinClient.
     */
    public void setEnabled(boolean newState)
    {
        if (enabled == newState) {
            return;
        }

        enabled = newState;

        if (mouseClient == null) {
            return;
        }

        if (enabled) {
            joinClient();

            return;
        }

        // For example, disabling with button 1 held over the component sends the child
        // mouseRelease and then mouseExit, so it is not left pressed. No release is sent while
        // waitForRelease is set, because the child never saw that press.
        if (getMouseButton() != 0)
            if (waitForRelease == false)
                mouseClient.mouseRelease();

        waitForRelease = false;

        if (isMouseOver()) {
            mouseClient.mouseExit();
        }
    }

    public void mouseWheel(int units)
    {
        if (mouseClient == null || enabled == false) {
            return;
        }

        mouseClient.mouseWheel(units);
    }


    /**
     * The child joins only if the pointer is over the component or a button is down. With no
     * button it gets mouseEnter at the current point; otherwise entry waits for the release.
     */
    private void joinClient()
    {
        if (hasMouseFocus() == false) return;

        if (getMouseButton() == 0) {
            mouseClient.mouseEnter(getMousePoint());
        }
        else {
            waitForRelease = true;
        }
    }



    public boolean isMouseOver() {
        return myMouseClient.isMouseOver();
    }



    public int getMouseButton() {
        return myMouseClient.getMouseButton();
    }



    public Point getMousePoint() {
        return myMouseClient.getMousePoint();
    }



    public boolean hasMouseFocus() {
        return myMouseClient.hasMouseFocus();
    }



    // это MouseServer, от которого получает сигналы
    // _данное_ приемное MouseConductor-устройство
    public MouseServer getMouseServer() {
        return myMouseClient.getMouseServer();
    }



    // это MouseClient, который слушает этот
    // BasicMouseConductor.
    public MouseClient getMouseClinet() {
        return mouseClient;
    }



    protected void processLogin(Component child, Message m) {
        if (m instanceof MouseLoginMsg) {
            mouseLogin(child, (MouseLoginMsg)m);
        }
        else {
            super.processLogin(child, m);
        }
    }



    protected void doRootSet() {
        myMouseClient.mouseLogin(this);

        super.doRootSet();
    }



    protected void doRootRemove() {
        super.doRootRemove();

        myMouseClient.mouseLogout();
    }



    /**
     * This replaces any current child. A child logging in while the conductor is enabled is joined
     * straight away to the current pointer state.
     */
    public void mouseLogin(Component child, MouseLoginMsg m) {
        mouseClient = m.getClient();

        m.setServer(this);

        if (enabled)
            joinClient();
    }



    public void mouseLogout(MouseClient client) {
        // A logout from a client other than the current one is ignored.
        if (client != mouseClient) return;

        mouseClient = null;

        waitForRelease = false;
    }


    public void mouseEnter(Point point) {
        if (mouseClient == null || enabled == false)
            return;

        mouseClient.mouseEnter(point);
    }


    public void mouseExit()
    {
        if (mouseClient == null || enabled == false)
            return;

        mouseClient.mouseExit();
    }



    public void mouseMove(Point point)
    {
        if (mouseClient == null || enabled == false)
            return;

        mouseClient.mouseMove(point);
    }



    public void mousePress(int button)
    {
        if (mouseClient == null || enabled == false)
            return;

        mouseClient.mousePress(button);
    }



    public void mouseRelease()
    {
        if (mouseClient == null || enabled == false)
            return;

        // While waiting, the release ends the wait and becomes mouseEnter, but only if the pointer
        // is still over the component; the child gets no mouseRelease for it.
        if (waitForRelease) {
            waitForRelease = false;

            if (isMouseOver())
                mouseClient.mouseEnter(getMousePoint());

            return;
        }
        else
            mouseClient.mouseRelease();
    }



    public void mouseDrag(Point point, boolean over)
    {
        if (mouseClient == null || enabled == false)
            return;

        if (waitForRelease)
            return;

        mouseClient.mouseDrag(point, over);
    }



    public void mouseClick(int button, int count)
    {
        if (mouseClient == null || enabled == false)
            return;

        if (waitForRelease)
            return;

        mouseClient.mouseClick(button, count);
    }



    /**
     * Each override records the state through super first, so the conductor's getters already
     * reflect the event when its method forwards it.
     */
    private class MyMouseClient extends BasicMouseClient
    {

        public void mouseEnter(Point point)
        {
            super.mouseEnter(point);

            BasicMouseConductor.this.mouseEnter(point);
        }



        public void mouseWheel(int units)
        {
            super.mouseWheel(units);

            BasicMouseConductor.this.mouseWheel(units);
        }



        public void mouseExit()
        {
            super.mouseExit();

            BasicMouseConductor.this.mouseExit();
        }



        public void mouseMove(Point point)
        {
            super.mouseMove(point);

            BasicMouseConductor.this.mouseMove(point);
        }



        public void mousePress(int button)
        {
            super.mousePress(button);

            BasicMouseConductor.this.mousePress(button);
        }



        public void mouseRelease()
        {
            super.mouseRelease();

            BasicMouseConductor.this.mouseRelease();
        }



        public void mouseDrag(Point point, boolean over)
        {
            super.mouseDrag(point, over);

            BasicMouseConductor.this.mouseDrag(point, over);
        }



        public void mouseClick(int button, int count)
        {
            super.mouseClick(button, count);

            BasicMouseConductor.this.mouseClick(button, count);
        }

    }

}

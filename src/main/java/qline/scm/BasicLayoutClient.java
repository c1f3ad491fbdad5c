/*
 * Tracks a component's layout state and reports it to the LayoutServer found by sending a
 * LayoutLoginMsg through a host component. Pending requests for preferred-size and layout recounts
 * are kept as flags. needPrefSize and needLayout set a flag and notify the server once; the
 * server's countPrefSize and countLayout clear it.
 */
package qline.scm;

public class BasicLayoutClient implements LayoutClient {

    private LayoutServer layoutServer;
    private boolean needPrefSize;
    private boolean needLayout;
    private Dimension prefSize;


    public BasicLayoutClient() {
    prefSize = Dimension.ZERO;
    }


    public LayoutServer getLayoutServer() {
        return layoutServer;
    }


    public void layoutLogin(Component host) {
    LayoutLoginMsg layoutLoginMsg = new LayoutLoginMsg(this);
        host.sendLogin(layoutLoginMsg);

    layoutServer = layoutLoginMsg.getServer();
    if (layoutServer == null) {
        return;
    }

    // Requests made before any server was found are still flagged, so they are passed on here once
    // a server answers the login.
    if (needPrefSize) {
        layoutServer.needPrefSize(this);
    }
    if (needLayout) {
        layoutServer.needLayout(this);
    }

    }


    public void layoutLogout() {
    if (layoutServer == null) {
        return;
    }

        layoutServer.layoutLogout(this);

    layoutServer = null;
    }


    public void needPrefSize() {
    if (needPrefSize) {
        return;
    }

    needPrefSize = true;

    if (layoutServer == null) {
        return;
    }

        layoutServer.needPrefSize(this);
    }


    public void needLayout() {
    if (needLayout) {
        return;
    }

    needLayout = true;

    if (layoutServer == null) {
        return;
    }

        layoutServer.needLayout(this);
    }


    public void countPrefSize() {
    needPrefSize = false;
    }


    public void countLayout() {
    needLayout = false;
    }


    public Dimension getPrefSize() {
    return prefSize;
    }


    public Dimension getPrefSizeForSize(Dimension dim) {
    return dim;
    }


    /**
     * newSize must not be null. An equal size returns early, so the server hears prefSizeChange
     * only on a real change.
     */
    public void setPrefSize(Dimension newSize) {
    if (newSize.equals(prefSize)) {
        return;
    }

    prefSize = newSize;

    if (layoutServer == null) {
        return;
    }

        layoutServer.prefSizeChange(this);
    }

}

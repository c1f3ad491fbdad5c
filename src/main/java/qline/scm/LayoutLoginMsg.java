package qline.scm;

import qline.basics.Message;

/**
 * Objekt, ktory posle tuto spravu,
 * sa chce stat clientom layoutu.
 *  
 * @see qline.scm.LayoutClient
 * @see qline.scm.LayoutPanel
 */
public class LayoutLoginMsg extends Message {

    private LayoutClient client;
    /**
     * Null until setServer is called; the sender reads it back after sending the message to learn
     * its server.
     */
    private LayoutServer server;

    /**
     * @param client objekt ktory chce byt clientom.
     */
    public LayoutLoginMsg(LayoutClient client) {
        this.client = client;
    }

    /**
     * @return client ktory sa registruje
     */
    public LayoutClient getClient() {
        return client;
    }

    /**
     * @param server {@link qline.scm.LayoutServer}, ktoreho setne
     */
    public void setServer(LayoutServer server) {
        this.server = server;
    }

    /**
     * @return {@link qline.scm.LayoutServer}
     */
    public LayoutServer getServer() {
        return server;
    }
}

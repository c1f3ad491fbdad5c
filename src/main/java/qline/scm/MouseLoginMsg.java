package qline.scm;

import qline.basics.Message;

/**
 * Objekt, ktory posle tuto spravu,
 * sa chce stat {@link qline.scm.MouseClient}om.
 * Panel odpovie nastavenim {@link qline.scm.MouseServer MouseServer}a.
 */
public class MouseLoginMsg extends Message {

    private MouseClient client;
    /**
     * Null until a server accepts the login; MousePanel sets itself here.
     */
    private MouseServer server;

    /**
     * @param client objekt, ktory sa prihlasuje
     */
    public MouseLoginMsg(MouseClient client) {
        this.client = client;
    }

    /**
     * @return objekt, ktory sa prihlasuje
     */
    public MouseClient getClient() {
        return client;
    }

    /**
     * @param server server, ktory prihlasenie prijal
     */
    public void setServer(MouseServer server) {
        this.server = server;
    }

    /**
     * @return server, ktory prihlasenie prijal
     */
    public MouseServer getServer() {
        return server;
    }
}

package qline.scm;

import qline.basics.Message;

/**
 * Objekt, ktory posle tuto spravu,
 * chce byt {@link qline.scm.PopupClient}.
 *
 * @see qline.scm.PopupClient
 */
public class PopupLoginMsg extends Message {

    private PopupClient client;
    /**
     * Null until setServer is called; read back after sending the message.
     */
    private PopupServer server;

    public PopupLoginMsg(PopupClient client) {
        this.client = client;
    }
    

    public PopupClient getClient() {
        return client;
    }

    public void setServer(PopupServer server) {
        this.server = server;
    }


    public PopupServer getServer() {
        return server;
    }
}

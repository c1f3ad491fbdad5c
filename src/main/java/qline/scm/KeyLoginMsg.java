package qline.scm;

import qline.basics.Message;

/**
 * Objekt zasielajuci tuto spravu
 * sa chce stat {@link qline.scm.KeyClient}om.
 * 
 * @see qline.scm.KeyClient
 */
public class KeyLoginMsg extends Message {

    /**
     * Fixed at construction; the client this login is for.
     */
    private KeyClient client;
    /**
     * Null until setServer is called; the sender reads it back after sending the message.
     */
    private KeyServer server;

    /**
     * @param client pridavany objekt
     */
    public KeyLoginMsg(KeyClient client) {
        this.client = client;
    }

    /**
     * @return objekt pridavany tu
     */
    public KeyClient getClient() {
        return client;
    }

    /**
     * @param server {@link qline.scm.KeyServer} o objekte
     */
    public void setServer(KeyServer server) {
        this.server = server;
    }

    /**
     * @return {@link qline.scm.KeyServer} o objekte
     */
    public KeyServer getServer() {
        return server;
    }
}

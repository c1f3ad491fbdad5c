/*
 * Runnable loop that reads messages from one UDP socket, asks the filter whether each one is for
 * this side, and hands the decapsulated parts to the client.
 */
package qline.broadcast;

import qline.io.UDPSocket;

public class BroadcastListener implements Runnable {
    private UDPSocket udp = null;
    private BroadcastClient client = null;
    private BroadcastFilter filter = null;

    public BroadcastListener(UDPSocket udp, BroadcastFilter filter, BroadcastClient client) {
        this.udp = udp;
        this.filter = filter;
        this.client = client;
    }

    public void run() {
        String msg = null;
        boolean ok = true;
        // The loop ends only when receive throws; a null message is skipped and reading goes on.
        do {
            msg = null;
            try {
                msg = udp.receive();
            } catch (Exception e) {
                ok = false;
            }
            if (msg != null && filter.isForMe(msg)) {
                client.doSomethingWith(filter.deCapsulate(msg));
            }
        } while (ok);
    }

}

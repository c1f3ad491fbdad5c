/*
 * One named broadcast channel on a fixed port, with one UDP socket per host and the filter, client
 * and sender that shape its traffic. makeUDPSocket adds sockets, send writes every message to all
 * of them, runReceivers starts one listener per socket, and dispose closes them once.
 */
package qline.broadcast;

import qline.basics.Array;
import qline.basics.Monitor;
import qline.basics.QThread;
import qline.io.IOException;
import qline.io.UDPSocket;

public class BroadcastService {
    private boolean connected = true;
    private Monitor lock = new Monitor();
    
    private String id;
    /**
     * Parallel to socketes: index i holds the host of socket i, used in error messages.
     */
    private Array hosts = new Array(); // of String
    private Array socketes = new Array(); // of UDPSocket
    private int port;
    private String name;
    private BroadcastFilter filter;
    private BroadcastClient client;
    private BroadcastSender sender;
    private Object consumerObj;
    
    public BroadcastService(String id, int port, String name, BroadcastFilter filter,
            BroadcastClient client, BroadcastSender sender) {
        this.id = id;
        this.port = port;
        this.name = name;
        this.filter = filter;
        this.client = client;
        this.sender = sender;
    }
    
    public void makeUDPSocket(String host) {
        UDPSocket udp = new UDPSocket(host, port);
        socketes.add(udp);
        hosts.add(host);
    }
    
    public BroadcastSender getSender() {
        return sender;
    }
    
    public BroadcastClient getClient() {
        return client;
    }
    
    /**
     * The sender encapsulates the message anew for each socket; an IOException is rethrown with
     * the failing host added, which skips the remaining sockets.
     */
    public void send(String msg) {
        for (int i = 0; i < socketes.getSize(); i++) {
            try {
                String msg1 = sender.enCapsulate(msg);
                ((UDPSocket) socketes.get(i)).send(msg1);
            } catch (IOException e) {
                throw new IOException("host:" + hosts.get(i) + " - " + e.toString());
            }
        }
    }
    
    /**
     * Every listener shares this service's filter and client, so messages from all hosts reach the
     * same client.
     */
    public void runReceivers() {
        for (int i = 0; i < socketes.getSize(); i++) {
            try {
                UDPSocket udp = (UDPSocket) socketes.get(i);
                BroadcastListener listener = new BroadcastListener(udp, filter, client);
                QThread.run(listener);
            } catch (Exception e) {
                throw new IOException("host:" + hosts.get(i) + " - " + e.toString());
            }
            
        }
    }
    
    /**
     * The connected flag, checked under lock, makes a repeated call return at once; it is cleared
     * only after all sockets closed without error.
     */
    public void dispose() {
        synchronized (lock) {
            if (!connected) {
                return;
            }
            for (int i = 0; i < socketes.getSize(); i++) {
                try {
                    ((UDPSocket) socketes.get(i)).dispose();
                } catch (IOException e) {
                    throw new IOException("host:" + hosts.get(i) + " - " + e.toString());
                }
            }
            connected = false;
        }
    }
   
}

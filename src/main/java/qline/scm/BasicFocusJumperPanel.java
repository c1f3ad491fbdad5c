/*
 * Keeps a chain of registered focus jumps between key clients and derives a linear order from it.
 * registerJump records each link both forward and backward and then rebuilds that order.
 * getFirstClient and getLastClient walk the links to an end of the chain, and
 * getFirstClient(FocusServer) uses the order to find the earliest client that sits under a given
 * focus server. Jumper clients log in through a JumperLoginMsg, which may arrive wrapped in
 * container login messages, and their focus servers are searched to find which one owns a key
 * client.
 */
package qline.scm;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.HashSet;
import qline.basics.HashTable;
import qline.basics.JumperLoginMsg;
import qline.basics.Message;

/**
 *  A panel with jumping focus.
 * -- Key focus traversal jumps along the registered links
 *    to the next component.
 *
 */
public class BasicFocusJumperPanel
   extends BasicConductor
   implements FocusJumperServer
{

    /**
     * Maps each "from" client to the client a forward jump reaches; prevLinks holds the reverse
     * pairs, and registerJump keeps the two tables in step.
     */
    private HashTable nextLinks = new HashTable();
    private HashTable prevLinks = new HashTable();
    /**
     * Clients in chain order as built by createOrder; the constructor starts it as
     * FinalArray.ZERO, so lookups find nothing until the first jump is registered.
     */
    private FinalArray order;
    /**
     * Explicit start of the chain; when set, getFirstClient() returns it instead of walking the
     * links.
     */
    private KeyClient first;

    /**
     * Clients logged in with a JumperLoginMsg; getFocusServer searches them in set order.
     */
    private HashSet jumperClients = new HashSet();

    public BasicFocusJumperPanel() {
        order = FinalArray.ZERO;
    }

    private KeyClient getNext(KeyClient client) {
        return (KeyClient)nextLinks.get(client);
    }

    private KeyClient getPrev(KeyClient client) {
        return (KeyClient)prevLinks.get(client);
    }

    public void setFirstClient(KeyClient client) {
        first = client;
    }

    /**
     * If server holds client directly, client is returned; otherwise the loop climbs, with each
     * step taking the owning focus server's own key client and that client's focus server. It
     * returns the ancestor just below server, or null if the climb runs out. Example: c's focus
     * server is s1, and s1's key client k1 has focus server == server, so k1 is returned.
     */
    private KeyClient getDirectChild(KeyClient client, FocusServer server) {
        System.out.println("Setper1");
        if (server.hasClient(client))
            return client;
        FocusServer s = client.getFocusServer();
        System.out.println("Setper2");
        while (s != server) {
            if (s == null)
                break;
            client = s.getMyKeyClient();
            s = client.getFocusServer();
        }
        System.out.println("Setper3" + s);
        if (s != null) {
            return client;
        }
        return null;
    }

    /**
     * Scans the order from the front and returns the first client whose ancestry reaches server,
     * mapped to server's direct child; with an empty order or no match it returns null.
     */
    public KeyClient getFirstClient(FocusServer server) {
        for (int i = 0; i < order.getSize(); i++) {
            KeyClient client = (KeyClient)order.get(i);
            System.out.print("getDirectChild "+
                             "client:"+client + " server:" + server + " ->");
            client = getDirectChild(client, server);
            System.out.println(":" + client);
            if (client != null)
                return client;
        }
        return null;
    }

    /**
     * Without an explicit first, starts from an arbitrary value of prevLinks (some "from" client)
     * and follows backward links until a client has no predecessor. Example: with links a->b and
     * b->c, starting at b leads to a, whose predecessor is null, so a is returned.
     */
    public KeyClient getFirstClient() {
        if (first != null)
            return first;
        KeyClient client = null;
        // No links registered means there is nothing to walk, and null is returned.
        if (prevLinks.getSize() > 0) {
            client = (KeyClient)prevLinks.getValues().get(0);
        }
        while (client != null) {
            if (getPrev(client) == null)
                break;
            System.out.print("client:" + client);
            client = getPrev(client);
            System.out.println("->" + client);
        }
        return client;
    }

    /**
     * Mirror of getFirstClient(): starts from an arbitrary jump target and follows forward links
     * until a client has no successor; returns null when no jumps exist.
     */
    public KeyClient getLastClient() {
        KeyClient client = null;
        if (nextLinks.getSize() > 0) {
            client = (KeyClient)nextLinks.getValues().get(0);
        }
        while (client != null) {
            if (getNext(client) == null)
                break;
            System.out.print("client:" + client);
            client = getNext(client);
            System.out.println("->" + client);
        }
        return client;
    }

    /**
     * Returns the registered target of client, or null when client has no outgoing jump.
     */
    public KeyClient getDirectJumpForward(KeyClient client) {
        if (nextLinks == null)
            return null;
        return getNext(client);
    }

    public KeyClient getDirectJumpPrev(KeyClient client) {
        if (prevLinks == null)
            return null;
        return getPrev(client);
    }

    /**
     * Setting this panel as the message's server lets the sender learn who accepted it.
     */
    private void jumperLogin(JumperLoginMsg m) {
        m.setServer(this);
        jumperClients.add(m.getClient());
    }

    protected void processLogin(Component child,
                                Message m)
    {
        // Login messages can be nested; only the innermost one decides whether this is a jumper
        // login, and every other login goes to BasicConductor unchanged.
        Message bm = ContainerLoginMsg.getBottomMessage(m);
        if (bm instanceof JumperLoginMsg)
            jumperLogin((JumperLoginMsg)bm);
        else
            super.processLogin(child, m);
    }

    public void jumperLogout(FocusJumperClient client) {
        jumperClients.remove(client);
    }

    /**
     * Asks each logged-in jumper client's focus server in turn; the first one holding client wins,
     * and null means none does.
     */
    public FocusServer getFocusServer(KeyClient client) {
        FinalArray jclients = jumperClients.getElements();
        for (int i = 0; i < jclients.getSize(); i++) {
            FocusServer fserver =
                ((FocusJumperClient)jclients.get(i)).getFocusServer();
            if (fserver.hasClient(client))
                return fserver;
        }
        return null;
    }

    // ------------ order -----------------------

    private void _createOrder(Object o, Array arr, HashTable nx, HashTable pv) {
        if (o != null) {
            arr.add(o);
            Object to = nx.get(o);
            nx.remove(o);
            pv.remove(to);
        }
        FinalArray froms = nx.getKeys();
        int i = 0;
        while (i < froms.getSize()) {
            Object no = froms.get(i);
            if (!pv.containsKey(no))
                _createOrder(no, arr, nx, pv);
            i++;
        }
    }

    private void printAll(HashTable nx, HashTable pv, HashSet all) {
        System.out.println("Nexts:");
        FinalArray elems = nx.getKeys();
        for (int i= 0; i < elems.getSize(); i++) {
            Object o =  elems.get(i);
            System.out.println(o + "->" + nx.get(o));
        }
        System.out.println("Prevs:");
        FinalArray elems2 = pv.getKeys();
        for (int i= 0; i < elems2.getSize(); i++) {
            Object o =  elems2.get(i);
            System.out.println(o + "->" + pv.get(o));
        }
        System.out.println("HS:");
        FinalArray allr = all.getElements();
        for (int i= 0; i < allr.getSize(); i++) {
            Object o =  allr.get(i);
            System.out.println(o);
        }
    }

    /**
     * Works on copies so the real link tables stay intact, with hs as the union of every client
     * that appears as a source or a target. Each pass appends the first client of hs without a
     * remaining predecessor, then deletes its outgoing link and its successor's backward entry so
     * the successor becomes eligible. Example: a->b, b->c gives [a, b, c].
     */
    private void createOrder() {
        Array arr = new Array();
        HashSet hs = new HashSet(nextLinks.getKeys());
        hs.sum(prevLinks.getKeys());
        HashTable nx = new HashTable(nextLinks);
        HashTable pv = new HashTable(prevLinks);
        // Repeatedly take an element without a predecessor and unlink it.
        while (hs.getSize() > 0) {
            FinalArray elems = hs.getElements();
            for (int i = 0; i < elems.getSize(); i++) {
                Object o = elems.get(i);
                if (!pv.containsKey(o)) {
                    hs.remove(o);
                    arr.add(o);
                    // o2 is null for the tail of a chain, which has no outgoing link to remove.
                    Object o2 = nx.get(o);
                    if (nx.containsKey(o))
                        nx.remove(o);
                    if (o2 != null)
                        pv.remove(o2);
                    break;
                }
            }
        }
        order = arr.makeFinal();
    }

    /**
     * Replacing a jump drops the old target's backward link first, but only if that link still
     * points back to from. Example: with a->b in place, registerJump(a, c) removes b's
     * predecessor, adds c->a backward, and rebuilds the order.
     */
    public void registerJump(KeyClient from, KeyClient to) {
        KeyClient old = getNext(from);
        if (old != null && getPrev(old) == from)
            prevLinks.remove(old);
        nextLinks.put(from, to);
        prevLinks.put(to, from);
        createOrder();
    }
}

/*
 * Acts as focus server for key clients nested in containers below it. Each login arrives as a
 * chain of container messages ending in a focus login, and is mirrored into a tree keyed by child
 * components, with the client's path stored for later lookups. Forward and backward traversal walk
 * that tree in container child order with wrap-around, skipping clients not in the enabled set.
 * Direct jumps from a jump server take precedence over the walk. At either end, traversal is
 * handed to the outer focus server through the inner key client, which stands for the whole panel
 * there and forwards key events back to it.
 */
package qline.scm;

import qline.basics.FinalList;
import qline.basics.HashSet;
import qline.basics.HashTable;
import qline.basics.Message;
import qline.basics.TreeStruct;

public class BasicFocusConductorPanel extends BasicKeyPanel implements FocusServer
{
    // provide a fast tree for fast key register
    // with tree struct we have a fast focus first client
    private static class Paar
    {
        /**
         * Client that logged in at exactly this node, or null.
         */
        KeyClient client;
        /**
         * Container whose children key this node's subtrees; its child order is the traversal
         * order.
         */
        Container container;
    }

    /**
     * The root node stands for this panel; each child node is keyed by the Component a login
     * passed through.
     */
    private TreeStruct clientTree = new TreeStruct(new Paar());
    /**
     * Maps each logged-in client to its path of Components from the root node, outermost first, as
     * used by the next/previous searches and by logout.
     */
    private HashTable clientPath = new HashTable();
    /**
     * Clients that may take focus; when allowFocusOnEmpty is false, its size also decides
     * getEnabled.
     */
    private HashSet enabledSet = new HashSet();
    /**
     * Current client inside this panel; null makes the searches start from the first or last
     * client.
     */
    private KeyClient focused;
    /**
     * Panel-wide switch from setFocusTraversable; when false, getEnabled is false and isEnabled is
     * false for every client.
     */
    private boolean enabled = true;
    private boolean allowFocusOnEmpty;

    /**
     * Inner client that represents the whole panel to the outer focus server.
     */
    private BasicKeyFocusClient myFocusClient;

    public BasicFocusConductorPanel()
    {
        this(true);
    }
    public BasicFocusConductorPanel(boolean allowFocusOnEmpty)
    {
        this.allowFocusOnEmpty = allowFocusOnEmpty;

        myFocusClient = new MyKeyClient();
        myFocusJumper = new MyFocusJumperClient(this);

        // The same inner client serves as the panel's key client, so key events from outside reach
        // the panel through it.
        myKeyClient = myFocusClient;

        // Publishes the initial traversable state; later it changes only through focusListAdd,
        // focusListRemove and setFocusTraversable.
        myFocusClient.setFocusTraversable(getEnabled());
    }

    /**
     * True only when the switch is on and, unless allowFocusOnEmpty, at least one client is
     * enabled, so an empty panel can be skipped by the outer server.
     */
    public boolean getEnabled()
    {
        if (!enabled) return false;

        if (!allowFocusOnEmpty && (enabledSet.getSize() <= 0))
            return false;

        return true;
    }

    protected void processLogin(Component client, Message m)
    {
        // Unwraps the container wrappers to reach the innermost message; only focus logins are
        // handled here, and all others go to the superclass.
        Message bm = ContainerLoginMsg.getBottomMessage(m);
        if (bm instanceof FocusLoginMsg)
            focusLogin(m);
        else
            super.processLogin(client, m);
    }

    /**
     * Each wrapper names a container and the child the login passed through; the container is
     * stored on the current node and the walk descends into the child's node, creating it if
     * needed. Example: wrappers (C0, X) then (C1, Y) give root.container = C0, node X with
     * container C1, node X->Y holding the client, path [X, Y].
     */
    private void focusLogin(Message m)
    {
        TreeStruct tree = clientTree;
        FinalList childPath = FinalList.ZERO;
        while (m instanceof ContainerLoginMsg)
        {
            ContainerLoginMsg cm = (ContainerLoginMsg)m;

            Paar v = (Paar)tree.getValue();
            v.container = cm.getContainer();

            Component child = cm.getChild();

            if (!tree.hasChild(child))
                tree.putChild(child, new TreeStruct(new Paar()));

            tree = tree.getChild(child);
            m = cm.getMessage();

            childPath = new FinalList(child, childPath);
        }

        FocusLoginMsg fm = (FocusLoginMsg)m;
        // The client learns which server accepted it.
        fm.setServer(this);

        Paar v = (Paar)tree.getValue();
        v.client = fm.getClient();

        // Prepending built the path innermost-first, so it is reversed to run from the root down.
        childPath = childPath.reverse();
        clientPath.put(fm.getClient(), childPath);
    }

    /**
     * Dropping the client from the enabled set first may move focus on; the path is read before
     * its map entry is removed, because pruning the tree needs it.
     */
    public void focusLogout(KeyClient client)
    {
        focusListRemove(client);

        if (focused == client)
            focused = null;

        FinalList l = getPathToClient(client);
        clientPath.remove(client);

        removeTree(clientTree, l);
    }

    public boolean hasClient(KeyClient client)
    {
        return clientPath.containsKey(client);
    }

    /**
     * Clears the client at the end of path l and deletes nodes on the way back up; returns true
     * when the caller may delete this node. A leaf is deletable only if it has no child nodes, and
     * an inner node drops its container once no child nodes remain.
     */
    private boolean removeTree(TreeStruct tree, FinalList l)
    {

        if (l.getLength() == 0)
        {
            Paar p = (Paar)tree.getValue();
            p.client = null;
            return (!tree.hasAnyChild());
        }

        Component child = (Component)l.getValue();
        // If the child node must stay, this node and all its ancestors stay too.
        if (!removeTree(tree.getChild(child), l.getSufix()))
            return false;

        tree.removeChild(child);

        Paar p = (Paar)tree.getValue();
        if (!tree.hasAnyChild())
            p.container = null;

        // At the top the result is ignored, so the root node is only emptied, never deleted.
        if ((p.container == null) && (p.client == null))
            return true;

        return false;
    }

    private FinalList getPathToClient(KeyClient client)
    {
        return (FinalList)clientPath.get(client);
    }

    /**
     * Pre-order in container child order: a client on the node itself comes before its subtrees;
     * otherwise it descends into the first child, by container index, that has a node.
     */
    private KeyClient getFirstClient(TreeStruct tree)
    {
        Paar v = (Paar)tree.getValue();
        if (v.client != null) return v.client;

        if (!tree.hasAnyChild())
            return null;

        Container c = v.container;
        for (int i=0; i<c.getChildCount(); i++)
        {
            TreeStruct child = tree.getChild(c.getChild(i));
            if (child == null) continue;
            return getFirstClient(child);
        }

        return null;
    }

    /**
     * Returns the client after the one at curPath within this subtree, or null so the caller moves
     * on. The deeper subtree is asked first, then later siblings give their first client. At the
     * client's own node the path is empty and the scan starts at index 0, so a client's own
     * children follow it. Example: root children A, C; if nothing follows inside A, index(A)+1
     * leads to C.
     */
    private KeyClient getNextClient(TreeStruct tree, FinalList curPath)
    {
        Paar v = (Paar)tree.getValue();
        Container cont = v.container;

        if (cont == null) return null;
        int index = 0;
        
        if (curPath.getLength() > 0)
        {
            Component child = (Component)curPath.getValue();

            KeyClient result = getNextClient(tree.getChild(child), curPath.getSufix());
            if (result != null) return result;

            index = cont.getChildIndex(child)+1;
        }

        for (; index < cont.getChildCount(); index++)
        {
            Component child = cont.getChild(index);
            if (!tree.hasChild(child)) continue;

            return getFirstClient(tree.getChild(child));
        }

        return null;
    }

    /**
     * With client null the search goes straight to the first client of the tree.
     */
    private KeyClient getClientAfter(KeyClient client)
    {
        // search in whole tree
        if (client != null)
        {
            client = getNextClient(clientTree, getPathToClient(client));
            if (client != null) return client;
        }

        // none after client => take first
        return getFirstClient(clientTree);
    }

    /**
     * Steps through the clients in tree order, wrapping at the end, until an enabled one is found;
     * returns null after one full cycle. Example: clients a, b, c with only a enabled, starting at
     * b: c, then a is returned.
     */
    protected KeyClient getEnabledClientAfterinLoop(KeyClient client)
    {
        // No enabled client means nothing can be found.
        if (enabledSet.getSize() == 0)
            return null;

        KeyClient start = client;

        while (true)
        {
            client = getClientAfter(client);
            if (isEnabled(client))
                return client;

            // Back at the start after a full cycle, so no enabled client was found.
            if (client == start) 
                return null;

            if (start == null)
                start = client; // search from first
        }
    }

    /**
     * Mirror of getFirstClient: descends into the last child, by container index, that has a node;
     * the node's own client is returned only when it has no child nodes, since it comes before its
     * subtrees.
     */
    private KeyClient getLastClient(TreeStruct tree)
    {
        Paar v = (Paar)tree.getValue();

        if (tree.hasAnyChild())
        {
            Container c = v.container;

            for (int i=c.getChildCount()-1; i>=0; i--)
            {
                TreeStruct child = tree.getChild(c.getChild(i));
                if (child == null) continue;
                return getLastClient(child);
            }
        }
        
        return v.client;
    }

    /**
     * Returns the client before the one at curPath, or null. The deeper subtree is asked first,
     * then earlier siblings give their last client, and failing that this node's own client
     * precedes its subtrees. Example: node N with client n and children A (client a), B (client
     * b): from b the answer is a; from a it is n.
     */
    private KeyClient getPrevClient(TreeStruct tree, FinalList curPath)
    {
        if (curPath.getLength() == 0) 
            return null;

        Paar v = (Paar)tree.getValue();
        Container cont = v.container;

        if (cont != null)
        {
            Component child = (Component)curPath.getValue();
            KeyClient result = getPrevClient(tree.getChild(child), curPath.getSufix());
            if (result != null) return result;

            int index = cont.getChildIndex(child)-1;

            for (; index >= 0; index--)
            {
                child = cont.getChild(index);
                if (!tree.hasChild(child)) continue;

                return getLastClient(tree.getChild(child));
            }
        }

        return v.client;
    }

    private KeyClient getClientBefore(KeyClient client)
    {
        // search in whole tree
        if (client != null)
        {
            client = getPrevClient(clientTree, getPathToClient(client));

            if (client != null) 
                return client;
        }


        // none before client => take last
        return getLastClient(clientTree);
    }

    /**
     * Same loop as getEnabledClientAfterinLoop, stepping backward with wrap-around to the last
     * client.
     */
    protected KeyClient getEnabledClientBeforeinLoop(KeyClient client)
    {
        if (enabledSet.getSize() == 0)
            return null;

        KeyClient start = client;

        while (true)
        {
            client = getClientBefore(client);
            if (isEnabled(client))
                return client;

            if (client == start) 
                return null;

            if (start == null)
                start = client; // search from last
        }
    }

    public boolean isEnabled(KeyClient client)
    {
        if (!enabled)
            return false;
        return enabledSet.contains(client);
    }

    public void focusListAdd(KeyClient client)
    { // focus traversable depends on the enabled set
        // Repeated adds are ignored, so no traversable update is sent.
        if (enabledSet.contains(client))
            return;
        enabledSet.add(client);

        myFocusClient.setFocusTraversable(getEnabled());
    }

    public void focusListRemove(KeyClient client)
    { // focus traversable depends on the enabled set
        if (enabledSet.contains(client))
            enabledSet.remove(client);

        // The client is already out of the enabled set, so the loop cannot pick it again; focus
        // becomes the next enabled client, or null if none is left.
        if (focused == client)
        {
            KeyClient next = getEnabledClientAfterinLoop(focused);
            focused = next;
        }

        myFocusClient.setFocusTraversable(getEnabled());
    }

    /**
     * Records the client, then reports the panel's inner client to the outer server, so focus gain
     * climbs one level at a time.
     */
    public void focusGain(KeyClient client)
    {
        focused = client;

        if (myFocusClient.getFocusServer() == null)
            return;
        myFocusClient.getFocusServer().focusGain(myFocusClient);
    }

    public void traversFocusForward()
    {
        // The focused client can refuse to let focus leave; then nothing moves.
        if (focused != null)
            if (!focused.allowTraverseToNext())
                return;

       traversTopFocusForward();
    }

    public void traversFocusToFirst()
    {
        // Clearing focus makes the forward search start at the first client.
        focused = null;
        traversFocusForward();
    }

    /**
     * Choices are tried in order. First, a direct jump from the jump server. Next, if the focused
     * client is the last enabled one, traversal goes to the outer server, or at the top restarts
     * at the jump server's first client. Otherwise the next enabled client in tree order is taken.
     */
    public void traversTopFocusForward()
    {
        KeyClient client = myFocusJumper.getNextClient(focused);
        if (client != null) {
            doEnterForward(client);
            return;
        }

        // Also equals focused when nothing is focused and no client is enabled.
        KeyClient last = getEnabledClientBeforeinLoop(null);
        
        KeyClient next = null;
        if (last == focused)
        {
            if (getFocusServer() != null)
            {
                getFocusServer().traversTopFocusForward();
                return;
            }

            next = myFocusJumper.getFirst();
            focused = null;
        }

        if (next == null)
            next = getEnabledClientAfterinLoop(focused);

        if ((focused != null) && (next != null)) {
            // Clients that are jump targets, or the jump server's first client, are reached by
            // their jump and are skipped in normal order; stopping at focused ends the loop if
            // every candidate is skipped.
            while ((myFocusJumper.isDirectedTo(next))
                    && (next != focused))
            {
                next = getEnabledClientAfterinLoop(next);
            }
        }

        // No other client inside this panel to move to.
        if ((focused == next) || (next == null))
        {
            if (getFocusServer() != null)
            {
                getFocusServer().traversTopFocusForward();
                return;
            }

            next = myFocusJumper.getFirst(); 
        }

        doEnterForward(next);
    }

    /**
     * Focuses the client directly or hands the search to the focus server that owns it, as
     * reported by the jump server, so a client in another panel is entered through that panel.
     */
    private void doEnterForward(KeyClient client) {
        if (client == null)
            return;

        boolean jump = isEnabled(client);

        FocusServer owner = this;
        if ((myFocusJumper != null) && (myFocusJumper.getOwner(client) != this))
        if ((myFocusJumper != null) && (myFocusJumper.getOwner(client) != null))
            owner = myFocusJumper.getOwner(client);
        // Direct focus only if the owner lists the client as enabled and the owner is enabled
        // itself; otherwise the owner continues the search from this client.
        jump = owner.isEnabled(client) && owner.getEnabled();

        if (jump)
        {
            // When the client is a panel's inner client, this makes that panel select its first
            // enabled client before focus arrives.
            client.setFocusEntryNext();
            client.needKeyFocus();
        }
        else {
            owner.traverseToForward(client);
        }
    }

    /**
     * Backward twin of doEnterForward; here only the owner's enabled list is checked, not the
     * owner's getEnabled.
     */
    private void doEnterBackward(KeyClient client) {
        if (client == null)
            return;

        boolean jump = isEnabled(client);

        FocusServer owner = this;
        if ((myFocusJumper != null) && (myFocusJumper.getOwner(client) != this))
        if ((myFocusJumper != null) && (myFocusJumper.getOwner(client) != null))
            owner = myFocusJumper.getOwner(client);

        jump = owner.isEnabled(client);

        if (jump)
        {
            client.setFocusEntryPrev();
            client.needKeyFocus();
        }
        else {
            owner.traverseToBackward(client);
        }
    }

    /**
     * Starts from the last enabled client and follows forward jumps as far as they lead. Example:
     * last enabled c, jumps c->x and x->y, none from y: y is returned.
     */
    private KeyClient getLastJumpClient()
    {
        KeyClient last = getEnabledClientBeforeinLoop(null);

        if (myFocusJumper == null) return last;

        KeyClient newLast = last;

        while (newLast != null)
        {
            last = newLast;
            newLast = (myFocusJumper.getServer() == null) ? null
                    : myFocusJumper.getServer().getDirectJumpForward(newLast);
        }

        return last;
    }

    public void traversFocusBackward()
    {
        // The focused client can refuse to let focus go back; then nothing moves.
        if (focused != null)
            if (!focused.allowTraverseToPrev())
                return;

        traversTopFocusBackward();
    }

    public void traversFocusToLast()
    {
        // Clearing focus makes the search start at the end.
        focused = null;
        traversFocusBackward();
    }

    /**
     * Mirrors traversTopFocusForward. A reverse jump wins, and with nothing focused the end of the
     * jump chain is entered. At the first client, traversal passes to the outer server or wraps to
     * the end. Otherwise the previous enabled client is taken.
     */
    public void traversTopFocusBackward()
    {
        KeyClient client = myFocusJumper.getPrevClient(focused);
        if ((focused == null) && (myFocusJumper != null))
        {
            client = getLastJumpClient();
        }

        if (client != null) {
            doEnterBackward(client);
            return;
        }

        KeyClient first = getEnabledClientAfterinLoop(null);
        // With a jump server, its first client counts as the start instead of the first in tree
        // order.
        if ((myFocusJumper != null) && (myFocusJumper.getServer() != null))
            first = myFocusJumper.getFirst();

        KeyClient next = null;
        if (first == focused)
        {
            if (getFocusServer() != null)
            {
                getFocusServer().traversTopFocusBackward();
                return;
            }

            next = getLastJumpClient();
            focused = null;
        }

        if (next == null)
            next = getEnabledClientBeforeinLoop(focused);

        if ((focused != null) && (next != null)) {
            // Clients that have a forward jump are left through it and are skipped here.
            while ((myFocusJumper.isDirectedFrom(next))
                    && (next != focused))
            {
                next = getEnabledClientBeforeinLoop(next);
            }
        }

        if (focused == next)
        {
            if (getFocusServer() != null)
            {
                getFocusServer().traversTopFocusBackward();
                return;
            }

            next = getLastJumpClient();
        }

        doEnterBackward(next);
    }

    public void setFocusedToFirst()
    {
        // The backward search from null yields the last enabled client in tree order, or null when
        // none is enabled.
        focused = getEnabledClientBeforeinLoop(null);
    }
    
    public FocusServer getFocusServer()
    {
        return myFocusClient.getFocusServer();
    }

    public KeyClient getFocused()
    {
        return focused;
    }

    /**
     * Only an enabled client is accepted; the result tells whether focus was set.
     */
    public boolean setFocused(KeyClient client)
    {
        if (client == null) return false;

        if (!enabledSet.contains(client))
            return false;

        focused = client;
        return true;
    }

    /**
     * Continues the forward search as if client were focused; doEnterForward calls this on the
     * owning server.
     */
    public void traverseToForward(KeyClient client)
    {
        focused = client;
        traversTopFocusForward();
    }

    public void traverseToBackward(KeyClient client)
    {
        focused = client;
        traversTopFocusBackward();
    }

    public void setFocusTraversable(boolean traversable)
    {
        // Unchanged values return early, so no needless traversable update is sent.
        if (enabled == traversable) return;
        enabled = traversable;
        myFocusClient.setFocusTraversable(getEnabled());
    }

    public boolean isFocusTraversable()
    {
        return enabled;
    }
    
    public void keyFocusGain(int modifiers) 
    {
        // The remembered client is asked to take key focus before the superclass handling runs.
        if (focused != null)
            focused.needKeyFocus();

        super.keyFocusGain(modifiers);
    }
    
    /**
     * Registered with the outer focus server; key events and traversal questions it receives are
     * forwarded to the panel, so outside the panel acts as one client.
     */
    private class MyKeyClient extends BasicKeyFocusClient {
        public void keyPress(int keyCode)
        {
            super.keyPress(keyCode);
            BasicFocusConductorPanel.this.keyPress(keyCode);
        }    
        public void keyRelease(int keyCode)
        {
            super.keyRelease(keyCode);
            BasicFocusConductorPanel.this.keyRelease(keyCode);
        }
        public void keyType(char keyChar)
        {
            super.keyType(keyChar);
            BasicFocusConductorPanel.this.keyType(keyChar);
        }
        public void keyFocusGain(int modifiers)
        {
            super.keyFocusGain(modifiers);
            BasicFocusConductorPanel.this.keyFocusGain(modifiers);
        }
        public void keyFocusLost()
        {
            super.keyFocusLost();
            BasicFocusConductorPanel.this.keyFocusLost();
        }
        public void keyModifiersChange(int modifiers)
        {
            super.keyModifiersChange(modifiers);
            BasicFocusConductorPanel.this.keyModifiersChange(modifiers);
        }

        public boolean allowTraverseToPrev()
        {
            return BasicFocusConductorPanel.this.allowTraverseToPrev();
        }
        public boolean allowTraverseToNext()
        {
            return BasicFocusConductorPanel.this.allowTraverseToNext();
        }
        public void setFocusEntryPrev()
        {
            BasicFocusConductorPanel.this.setFocusEntryPrev();
        }
        public void setFocusEntryNext()
        {
            BasicFocusConductorPanel.this.setFocusEntryNext();
        }

        public String toString()
        {
            return super.toString() + BasicFocusConductorPanel.this.toString();
        }
    }

    /**
     * Answers whether focus may leave the panel forward. If a jump applies or another enabled
     * client follows inside, the panel moves focus itself and answers no. It answers yes only when
     * the next enabled client would be the first (a wrap), after the focused client agrees, and
     * then resets focus to that first client.
     */
    public boolean allowTraverseToNext()
    {
        if (myFocusJumper != null)
        if (myFocusJumper.getNextClient(focused) != null)
        {
            traversTopFocusForward();
            return false;
        }

        KeyClient firstFocused = getEnabledClientAfterinLoop(null);
        KeyClient newFocused = getEnabledClientAfterinLoop(focused);

        if (newFocused == firstFocused)
        {
            if ((focused != null) && (!focused.allowTraverseToNext()))
                return false;
            focused = firstFocused;
            return true;
        }
      
        // traversFocusForward asks the focused client again before moving.
        traversFocusForward();    
        return false;
    }

    public void setFocusEntryNext()
    {
        // Entered from before, so focus goes to the first enabled client and the entry passes down
        // to it; with none, the panel asks for key focus itself.
        focused = getEnabledClientAfterinLoop(null);
        if (focused != null)
            focused.setFocusEntryNext();
        else
            needKeyFocus();
    }

    /**
     * Backward twin of allowTraverseToNext: the answer is yes only when the previous enabled
     * client would be the last one, so focus would wrap.
     */
    public boolean allowTraverseToPrev()
    {
        if (myFocusJumper != null)
        if (myFocusJumper.getPrevClient(focused) != null)
        {
            traversTopFocusBackward();
            return false;
        }

        KeyClient lastFocused = getEnabledClientBeforeinLoop(null);
        KeyClient newFocused = getEnabledClientBeforeinLoop(focused);
        if (newFocused == lastFocused)
        {
            if ((focused != null) && (!focused.allowTraverseToPrev()))
                return false;
            focused = lastFocused;
            return true;
        }

        traversFocusBackward();    
        return false;
    }
   
    public void setFocusEntryPrev()
    {
        // Entered from behind, so focus goes to the last enabled client; with none, the panel asks
        // for key focus itself.
        focused = getEnabledClientBeforeinLoop(null);
        if (focused != null)
            focused.setFocusEntryPrev();
        else
            needKeyFocus();
    }

    protected void doRootSet()
    {
        super.doRootSet();

        // Once the superclass has set the root, the panel logs in as a focus client and as a jump
        // client through its own login path.
        myFocusClient.focusLogin(this);
        myFocusJumper.jumperLogin(this);
    }

    protected void doRootRemove()
    {
        // The focus logout happens while the root is still set.
        myFocusClient.focusLogout();
        super.doRootRemove();
    }

    /**
     * Created in the constructor; holds the jump server found when the root is set.
     */
    private MyFocusJumperClient myFocusJumper;

    /**
     * Jump client bound to this panel; all queries answer null until a jump server has answered
     * the login.
     */
    private class MyFocusJumperClient extends BasicFocusJumperClient {
        public MyFocusJumperClient(FocusServer s)
        {
            super(s);
        }

        public KeyClient getPrevClient(KeyClient client)
        {
            if ((getServer() == null) || (client == null)) return null;
            return getServer().getDirectJumpPrev(client);
        }
        public KeyClient getNextClient(KeyClient client)
        {
            if (getServer() == null) return null;

            // With nothing focused in the panel, the jump server's first client is returned
            // whatever the argument.
            if (focused == null)
                return getFirst();

            return getServer().getDirectJumpForward(client);
        }
        public KeyClient getFirst()
        {
            if (getServer() != null)
                return getServer().getFirstClient(getFocusServer());
            return null;
        }
        /**
         * True when some client jumps to client, or when client is the jump server's first client.
         */
        public boolean isDirectedTo(KeyClient client)
        {
            if (getPrevClient(client) != null)
                return true;
            if (getFirst() == client)
                return true;
            return false;
        }
        public boolean isDirectedFrom(KeyClient client)
        {
            if (getNextClient(client) != null)
                return true;
            return false;
        }
        public FocusServer getOwner(KeyClient client)
        {
            if (getServer() == null) return null;
            // The focus server the jump server lists for client.
            return getServer().getFocusServer(client);
        }
    }

    public KeyClient getMyKeyClient()
    {
        // The inner client set in the constructor.
        return myKeyClient;
    }

    public FocusJumperServer getFocusJumperServer()
    {
        if (myFocusJumper != null)
            return myFocusJumper.getServer();
        return null;
    }
}

// end of qline.scm.BasicFocusConductorPanel

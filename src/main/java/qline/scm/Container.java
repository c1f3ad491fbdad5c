/*
 * Keeps an ordered list of child components and mirrors each structural change to listeners:
 * insert and remove set or clear the child's parent and root, then notify every registered
 * ContainerClient with the affected index, while move reorders the list before notifying. Roots
 * flow downward, so a container gaining a root passes it to its children, and children lose theirs
 * before the container does. Login messages from children are wrapped in ContainerLoginMsg before
 * being sent on.
 */
package qline.scm;

import qline.basics.Array;
import qline.basics.FinalList;
import qline.basics.Message;

/**
 * Komponent przechowujący uporządkowaną listę komponentów potomnych
 * i powiadamiający zarejestrowanych klientów (ContainerClient)
 * o wstawieniu, usunięciu i przesunięciu potomka.
 */
public final class Container extends Component{
    
    // LOGIN/LOGOUT
    private FinalList containerClients = FinalList.ZERO;
    
    /**
     * Prepends, so the most recently registered client is notified first.
     */
    public void containerLogin(ContainerClient cl){
        containerClients = new FinalList(cl, containerClients);
    }

    public void containerLogout(ContainerClient cl){
        containerClients = containerClients.remove(cl);
    }

    /**
     * Walks the client list from head to tail; the loop ends at the empty list, whose length is
     * zero.
     */
    private void containerInsertRemove(int index, boolean insert) {
        for(FinalList l = containerClients; l.getLength() > 0; l = l.getSufix()) {
            ContainerClient cl = (ContainerClient) l.getValue();
            if(insert) {
                cl.containerInsert(index);
            }
            else {
                cl.containerRemove(index);
            }
        }
    }

    private void containerMove(int srcIndex, int dstIndex) {
        for(FinalList l = containerClients; l.getLength() > 0; l = l.getSufix()) {
            ContainerClient cl = (ContainerClient) l.getValue();
            cl.containerMove(srcIndex, dstIndex);
        }
    }

    private Array array = new Array();

    /**
     * Order matters: the child is in the array with its parent set before clients hear of it, and
     * only then gets the root, if this container has one.
     */
    public void insert(int index, Component child) {
        array.insert(index, child);
        child.setParent(this);
        containerInsertRemove(index, true);
        if(hasRoot()) {
            child.setRoot(getRoot());
        }
    }

    /**
     * Reverse of insert: the root is taken away first, and clients are told while the child still
     * sits at index, before the parent link and array slot go.
     */
    public void remove(int index) {
        Component child = getChild(index);
        if(hasRoot()) {
            child.removeRoot();
        }
        containerInsertRemove(index, false);
        child.removeParent();
        array.remove(index);
    }

    public void move(int srcIndex, int dstIndex) {
        array.move(srcIndex, dstIndex);
        containerMove(srcIndex, dstIndex);
    }

    /**
     * Appends: with three children the new one goes to index 3.
     */
    public void add(Component child) {
        insert(getChildCount(), child);
    }

    public void remove(Component child) {
        remove(getChildIndex(child));
    }

    public int getChildCount() {
        return array.getSize();
    }

    public int getIndex(Component child) {
        return array.find(child);
    }

    public int getChildIndex(Component child) {
        return getIndex(child);
    }

    public Component get(int index) {
        return (Component) array.get(index);
    }

    public Component getChild(int index) {
        return get(index);
    }

    protected void processLogin(Component child, Message m){
        super.processLogin(child,m);
        sendLogin(new ContainerLoginMsg(this,child,m));
    }

    protected void doRootSet() {
        super.doRootSet();
        for(int i = 0; i < getChildCount(); i++) {
            Component child = getChild(i);
            child.setRoot(getRoot());
        }
    }

    protected void doRootRemove() {
        for(int i = 0; i < getChildCount(); i++) {
            Component child = getChild(i);
            child.removeRoot();
        }
        super.doRootRemove();
    }

}

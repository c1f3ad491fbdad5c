package qline.scm;

/**
 * Parent, ktory sa dozvie o vstupe a vystupe modalneho childa.
 */
public interface ModalParent {

    /**
     * Pairs with doChildModalExit.
     */
    public void doChildModalEnter();

    public void doChildModalExit();
}

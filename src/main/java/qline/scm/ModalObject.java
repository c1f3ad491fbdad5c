package qline.scm;

/**
 * Objekt, ktory moze bezat modalne.
 */
public interface ModalObject {

    /**
     * @param parent modalny parent
     */
    public void runModal(ModalParent parent);

    /**
     * Takes no argument; pairs with runModal.
     */
    public void stopModal();
}

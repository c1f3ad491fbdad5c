package qline.scm;

/**
 * Objekt, ktory dostava klavesnicove udalosti.
 * <p>
 * Ak objekt dostane focus, je mu zaslane
 * {@link #keyFocusGain keyFocusGain}, ak ho strati,
 * {@link #keyFocusLost keyFocusLost}.
 * 
 * @see qline.scm.KeyServer
 * @see qline.scm.FocusServer
 */
public interface KeyClient {

    /**
     * Notify klientovi ze dostal klaves.focus.
     * 
     * @param modifiers - a snapshot of modifiers
     */
    public void keyFocusGain(int modifiers);

    /**
     * Notify klientovi ze stratil klaves.focus.
     */
    public void keyFocusLost();

    /**
     * Notify klientovi ze modifikatory
     * pre klavesnicu sa zmenili.
     * 
     * @param modifiers
     */
    public void keyModifiersChange(int modifiers);

    /**
     * Notify klientovi ze klaves bol stlaceny.
     * 
     * @param code the code of the keyboard event
     */
    public void keyPress(int code);

    /**
     * Notify klientovi ze klaves bol uvolneny.
     * 
     * @param code the code of the keyboard event
     */
    public void keyRelease(int code);

    /**
     * Notify klientovi ze bol napisany znak.
     * 
     * @param ch
     */
    public void keyType(char ch);

    /**
     * Klient ziada klavesnicovy focus.
     */
    public void needKeyFocus();

    /**
     * @return {@link FocusServer} tohto objektu
     */
    public FocusServer getFocusServer();

    /**
     * @return ci klient dovoli presunut focus na predchadzajuci objekt
     */
    public boolean allowTraverseToPrev();

    /**
     * @return ci klient dovoli presunut focus na dalsi objekt
     */
    public boolean allowTraverseToNext();

    /**
     * Counterpart of setFocusEntryPrev. Both take no arguments, so whatever they set must be kept
     * in the client itself.
     */
    public void setFocusEntryNext();

    /**
     * Takes no argument and returns nothing, like setFocusEntryNext.
     */
    public void setFocusEntryPrev();
}

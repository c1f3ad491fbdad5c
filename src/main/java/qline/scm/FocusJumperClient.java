package qline.scm;

/**
 * Umozliwia tworzenie swoiscie orgnizowanych
 * list focusowygh, gdzie organizacja ta nie
 * mieści się w ramach nadzerzędnych komponentów
 * 
 *
 */
public interface FocusJumperClient {
    
    /**
     * The focus server this jumper client is tied to.
     */
    public FocusServer getFocusServer();

}

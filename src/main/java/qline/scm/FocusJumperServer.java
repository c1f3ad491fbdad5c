/*
 * Declares the lookups a manager answers for jump-based focus lists: the next and previous
 * KeyClient set up through registerJump, the first and last clients, and the FocusServer that owns
 * a given client.
 */
package qline.scm;

/**
 * Manager zawiadujący obsługą żądań klientów
 * tworzących swoiste listy focusowe
 * 
 *
 */
public interface FocusJumperServer {
    
    public KeyClient getDirectJumpForward(KeyClient index);
    
    public KeyClient getDirectJumpPrev(KeyClient index);
    
    public KeyClient getFirstClient(FocusServer focusServer);
    
    public void setFirstClient(KeyClient keyClient);

    public KeyClient getLastClient();
    
    public FocusServer getFocusServer(KeyClient focuable);
    
    public void registerJump(KeyClient prev, KeyClient next);

    public void jumperLogout(FocusJumperClient jumperClient);

}

/*
 * Declares operations to add and remove list members, give focus to a client, traverse forward and
 * backward (plain, Top variants, or up to a chosen client), and query the focused client, the
 * server's own KeyClient, its enabled state and its FocusJumperServer.
 */
package qline.scm;

/**
 * Zarządza listą klientów klawiatury (KeyClient)
 * i przechodzeniem focusa między nimi.
 */
public interface FocusServer {

    public void focusListAdd(KeyClient keyClient);
    
    public void focusListRemove(KeyClient keyClient);
    
    public void focusLogout(KeyClient keyClient);
    
    public void focusGain(KeyClient keyClient);
    
    public void traversFocusForward();
    
    public void traversFocusBackward();
    
    public void traversTopFocusForward();
    
    public void traversTopFocusBackward();
    
    public void traverseToForward(KeyClient toWhere);
    
    public void traverseToBackward(KeyClient toWhere);
    
    public boolean setFocused(KeyClient keyClient);
    
    public boolean isEnabled(KeyClient keyClient);
    
    public boolean hasClient(KeyClient keyClient);
    
    public KeyClient getMyKeyClient();
    
    public KeyClient getFocused();
    
    public boolean getEnabled();
    
    public FocusJumperServer getFocusJumperServer();

}

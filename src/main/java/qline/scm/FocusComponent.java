/*
 * Connects a component to keyboard and focus handling through an inner client that logs in for
 * keys and focus once the component has a root and logs out when it loses it. For each event the
 * inner client first runs its base behaviour and then calls the component's hooks, which are empty
 * here and meant to be overridden. The public final methods delegate focus queries and traversal
 * to that same client.
 */
package qline.scm;

/**
 * Komponent obsługujący focus i zdarzenia klawiatury
 * za pośrednictwem wewnętrznego klienta MyKeyFocusClient.
 */
public class FocusComponent extends Component{

    protected void doRootSet(){
        super.doRootSet();
        myKeyFocusClient.keyLogin(this);
        myKeyFocusClient.focusLogin(this);
    }

    /**
     * Logs out in the reverse order of login: focus first, then keys.
     */
    protected void doRootRemove(){
        super.doRootRemove();
        myKeyFocusClient.focusLogout();
        myKeyFocusClient.keyLogout();
    }
    
    public class MyKeyFocusClient extends BasicKeyFocusClient{

        /**
         * Przekazuje zdarzenia klawiatury i focusa
         * do metod otaczającego FocusComponent.
         */
        public void keyPress(int keyCode){
            super.keyPress(keyCode);
            FocusComponent.this.keyPress(keyCode);
        }
        public void keyRelease(int keyCode){
            super.keyRelease(keyCode);
            FocusComponent.this.keyRelease(keyCode);
        }
        public void keyType(char keyChar){
            super.keyType(keyChar);
            FocusComponent.this.keyType(keyChar);
        }
        /**
         * Gain and loss both end in doKeyFocusChange after the base client has handled the event;
         * the modifiers passed to gain are not forwarded to the hook.
         */
        public void keyFocusGain(int modifiers){
            super.keyFocusGain(modifiers);
            FocusComponent.this.doKeyFocusChange();
        }
        public void keyFocusLost(){
            super.keyFocusLost();
            FocusComponent.this.doKeyFocusChange();
        }
        public void keyModifiersChange(int modifiers){
            super.keyModifiersChange(modifiers);
            FocusComponent.this.doKeyModifiersChange();
        }
    }

    
    protected void keyPress(int keyCode){
        
    }
    protected void keyRelease(int keyCode){
        
    }
    protected void keyType(char key){
        
    }
    protected void doKeyModifiersChange(){
        
    }
    protected void doKeyFocusChange(){
        
    }        

    protected MyKeyFocusClient myKeyFocusClient = new MyKeyFocusClient();

    protected final int getKeyModifiers(){
        return myKeyFocusClient.getKeyModifiers();
    }

    public final boolean hasKeyFocus(){
        return myKeyFocusClient.hasKeyFocus();
    }
    
    public final void needKeyFocus(){
        myKeyFocusClient.needKeyFocus();
    }

    
    public final boolean isFocusTraversable(){
        return myKeyFocusClient.isFocusTraversable();
    }

    
    protected final void setFocusTraversable(boolean traversable){
        myKeyFocusClient.setFocusTraversable(traversable);
    }
    
    
    public final void traversFocusForward() {
        myKeyFocusClient.traversFocusForward();
    }
    
    
    public final void traversFocusBackward() {
        myKeyFocusClient.traversFocusBackward();
    }

    /**
     * Public route to the protected final setFocusTraversable.
     */
    public void dosetFocusTraversable(boolean state){
        setFocusTraversable(state);
    }    
    
}

package qline.browser;

import qline.scm.BasicFocusConductorPanel;
import qline.scm.Component;
import qline.scm.Input;

public class GridKeyController extends BasicFocusConductorPanel
{
    private Grid grid;
    public GridKeyController(Grid grid,Component child){
        super(true);
          setChild(child);
          setFocusTraversable(true);
          this.grid=grid;
    }
    public boolean hasFocus(){
        return super.hasKeyFocus();
    }
    public void needFocus(){
        needKeyFocus();
    }
    public void keyFocusGain(int reason){
        super.keyFocusGain( reason);
        _doKeyFocusChange();
    }
    public void keyFocusLost(){
        super.keyFocusLost();
        _doKeyFocusChange();
    }   

    /**
     * Runs on both gain and loss. The repaint is unconditional so focus-dependent drawing is
     * refreshed either way. The mouse controller check runs only when focus was gained.
     */
    public void _doKeyFocusChange(){
        if(hasKeyFocus()){
            grid.getMouseController().checkAfterFocusGain();
        }
        grid._needPaint();            
    }


    /**
     * Only the first two tests are chained with else. Each remaining test is checked separately,
     * and codes Input.VK_RIGHT and Input.VK_7 both move right. Codes Input.VK_HOME and Input.VK_END act only with modifier Input.CTRL_MASK, all
     * others only with 0.
     */
    public void keyPress(int keyCode) {
        super.keyPress(keyCode);
        int m=getKeyModifiers();
        // przesuwanie kursora po siatce zaleznie od kodu klawisza i modyfikatorow
        if((keyCode==Input.VK_DOWN)&&(m==0))grid.getGridLayout().goDown();
        else if((keyCode==Input.VK_UP)&&(m==0))grid.getGridLayout().goUp();
        if((keyCode==Input.VK_PAGE_DOWN)&&(m==0))grid.getGridLayout().goPageDown();
        if((keyCode==Input.VK_PAGE_UP)&&(m==0))grid.getGridLayout().goPageUp();
        if((keyCode==Input.VK_HOME)&&(m==Input.CTRL_MASK))grid.getGridLayout().goFirst();
        if((keyCode==Input.VK_END)&&(m==Input.CTRL_MASK))grid.getGridLayout().goLast();
        if((keyCode==Input.VK_LEFT)&&(m==0))grid.getGridLayout().goLeft();
        if((keyCode==Input.VK_RIGHT)&&(m==0))grid.getGridLayout().goRight();
        if((keyCode==Input.VK_7)&&(m==0))grid.getGridLayout().goRight();
    }
    /**
     * Mirrors doRootSet. The grid unregisters before the panel detaches and registers only after
     * it is attached.
     */
    protected void doRootRemove(){
      grid._doRootRemove();
      super.doRootRemove();
    }
    protected void doRootSet(){
      super.doRootSet();
      grid._doRootSet();
    }
    
}

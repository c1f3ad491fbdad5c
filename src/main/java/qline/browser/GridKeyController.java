package qline.browser;

import qline.scm.BasicFocusConductorPanel;
import qline.scm.Component;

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
     * and codes 40 and 56 both move right. Codes 37 and 36 act only with modifier value 2, all
     * others only with 0.
     */
    public void keyPress(int keyCode) {
        super.keyPress(keyCode);
        int m=getKeyModifiers();
        // przesuwanie kursora po siatce zaleznie od kodu klawisza i modyfikatorow
        if((keyCode==41)&&(m==0))grid.getGridLayout().goDown();
        else if((keyCode==39)&&(m==0))grid.getGridLayout().goUp();
        if((keyCode==35)&&(m==0))grid.getGridLayout().goPageDown();
        if((keyCode==34)&&(m==0))grid.getGridLayout().goPageUp();
        if((keyCode==37)&&(m==2))grid.getGridLayout().goFirst();
        if((keyCode==36)&&(m==2))grid.getGridLayout().goLast();
        if((keyCode==38)&&(m==0))grid.getGridLayout().goLeft();
        if((keyCode==40)&&(m==0))grid.getGridLayout().goRight();
        if((keyCode==56)&&(m==0))grid.getGridLayout().goRight();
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

/*
 * A field control holding a row or column of RadioBoxes, all bound to one Param, each with its own
 * value. They sit inside the same chain of key-shortcut and focus panels as the push-button panel,
 * with Enter moving top focus forward while a focus server exists. The first box added stands in
 * for the whole control for focus requests and screen position. One shared color Param feeds every
 * box's background.
 */
package qline.win.graph_conductors;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.BasicTopFocusPanel;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.bricks.RadioBox;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.KeyShortcutPanel;
import qline.win.conductors.TabFocusPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

/**
 * Panel r&oacute;wnoleg&#322;ych RadioBox&acute;&oacute;w
 */
public class RadioPanel extends Conductor implements FieldControl{
    private SerialPanel panel;
    private Param param;
    private BasicFocusConductorPanel bfp;
    private TabFocusPanel tfp;
    private KeyShortcutPanel ksp;
    private BasicFocusConductorPanel bkfc;
    private boolean readOnly;
    private RadioBox  firstBox;
    /**
     * Every box gets this same Param, so setBackgroundColor recolors all boxes through it.
     */
    private Param backGroundColor= new Param(Win.CONTROL_AREA_COLOR);
    /**
     * Wrapping order is ksp, then bkfc, then tfp, then bfp, then panel. Style SerialPanel.HORIZ selects
     * TabFocusPanel mode 1, other values mode 2.
     */
    public RadioPanel(Param param,int style) {
        this.param=param;

        bfp=new BasicTopFocusPanel();
        bfp.setFocusTraversable(true);
        if (style==SerialPanel.HORIZ){
            tfp=new TabFocusPanel(bfp, 1)  ;
        } else {
            tfp=new TabFocusPanel(bfp, 2);
        }
        tfp.setChild(bfp);
        bkfc=new BasicFocusConductorPanel();
        bkfc.setChild(tfp);
        bkfc.setFocusTraversable(true);
        ksp=new KeyShortcutPanel();
        ksp.setChild(bkfc);
        setConductorBody(ksp);
        panel=new SerialPanel(style);
        bfp.setChild(panel);
    }
    protected void doRootSet() {
        super.doRootSet();
        // With no focus server there is nothing to forward to, so Enter stays unbound; removal is
        // still attempted later.
        if(bkfc.getFocusServer ()==null) return;
        ksp.add(new KeyShortcut(0,Input.VK_ENTER),
            new MethodProc(bkfc.getFocusServer(), "traversTopFocusForward"));
        }
    protected void doRootRemove() {
        // Drops the Enter binding before the superclass detaches, the reverse of doRootSet.
        ksp.remove(new KeyShortcut(0,Input.VK_ENTER));
        super.doRootRemove();
    }
  public void addRadio(String label,int value){
       RadioBox rb=new RadioBox(this,label,param,value);
       rb.setBackgroundColor(backGroundColor);
       // Only the first added box is remembered; until one exists, getAbsoluteRectangle returns
       // null and needKeyFocus does nothing.
       if(firstBox==null) firstBox=rb;
       panel.add(rb);
    }

    /**
     * Repeated calls with the same state return early; only bkfc's traversability changes, and the
     * boxes stay enabled.
     */
    public void setReadOnly(boolean readOnly) {
        if(this.readOnly==readOnly) return;
        this.readOnly=readOnly;
        bkfc.setFocusTraversable(!readOnly);
    }
    public boolean isReadOnly(){return readOnly;}
    public void setBackgroundColor(Color backgroundColor) {backGroundColor.set(backgroundColor);}
    public void setCapital(boolean state) {}
    public void setFCapital(boolean state) {}
    public void setTextColor(Color textColor) {  }
    public void setFont(Font font) {  }
    public Rectangle getAbsoluteRectangle(){return firstBox==null ? null : firstBox.getAbsoluteRectangle();}
    public void needKeyFocus(){if(firstBox!=null) firstBox.needKeyFocus();}
    /**
     * Colors the SerialPanel behind the boxes, separate from the boxes' own background Param.
     */
    public void setPanelColor(Color c){panel.setBackgroundColor(c);}
    public Color getPanelColor(){return panel.getBackgroundColor();}
}

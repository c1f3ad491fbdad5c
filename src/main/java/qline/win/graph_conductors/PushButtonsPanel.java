/*
 * A field control that shows push-style SwitchButtons side by side or stacked, all bound to one
 * Param, each with its own value. The buttons sit in a ProportionalPanel inside a chain of focus
 * and key-shortcut panels. While the control is attached to a root that has a focus server, Enter
 * moves top focus forward. Read-only mode only stops keyboard focus from entering, and most
 * FieldControl setters do nothing.
 */
package qline.win.graph_conductors;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.BasicTopFocusPanel;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.bricks.SwitchButton;
import qline.win.bricks.SwitchButtonSpecial;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.KeyShortcutPanel;
import qline.win.conductors.TabFocusPanel;
import qline.win.layout.ProportionalPanel;
import qline.scm.Input;

/**
 * Panel r&oacute;wnoleg&#322;ych Push Button&acute;&oacute;w
 */
public class PushButtonsPanel extends Conductor implements FieldControl{
    private ProportionalPanel panel;
    private Param param;
    private BasicFocusConductorPanel bfp;
    private TabFocusPanel tfp;
    private KeyShortcutPanel ksp;
    private BasicFocusConductorPanel bkfc;
    private boolean readOnly;
    private Color color;
    /**
     * Wrapping order is ksp, then bkfc, then tfp, then bfp, then panel; ksp is the conductor body.
     * Style ProportionalPanel.HORIZ selects TabFocusPanel mode 1 and any other value mode 2; the same style goes to
     * the ProportionalPanel.
     */
    public PushButtonsPanel(Param param,int style) {
        this.param=param;

        // Focus panel that directly holds the button panel; being traversable lets focus enter the
        // buttons.
        bfp=new BasicTopFocusPanel();
        bfp.setFocusTraversable(true);
        if (style==ProportionalPanel.HORIZ){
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
        panel=new ProportionalPanel(style);
        bfp.setChild(panel);
    }

    protected void doRootSet() {
        super.doRootSet();
        // With no focus server there is nothing to forward to, so no Enter binding is made;
        // doRootRemove still asks to remove it.
        if(bkfc.getFocusServer ()==null) return;
        ksp.add(new KeyShortcut(0,Input.VK_ENTER),
                new MethodProc(bkfc.getFocusServer(), "traversTopFocusForward"));
        }

    protected void doRootRemove() {
        // Undoes doRootSet in reverse order: the binding goes first, then the superclass detaches.
        ksp.remove(new KeyShortcut(0,Input.VK_ENTER));
        super.doRootRemove();
    }

  public SwitchButton addButton(String label,int value){
       // The button gets this control, the shared param and its own value; returning it lets
       // callers adjust it further.
       SwitchButton button=new SwitchButton(this,label,param,value);
       panel.add(button);
       return button;
    }

  public SwitchButtonSpecial addButtonSpecial(String label,int value,String fileName,Dimension size){
       SwitchButtonSpecial button=new SwitchButtonSpecial(this,label,param,value,fileName,size);
       panel.add(button);
       return button;
    }

    /**
     * Repeated calls with the same state return early; only bkfc's focus traversal changes, and
     * the buttons themselves are not disabled here.
     */
    public void setReadOnly(boolean readOnly) {
        if(this.readOnly==readOnly) return;
        this.readOnly=readOnly;
        bkfc.setFocusTraversable(!readOnly);
    }
    public boolean isReadOnly(){return readOnly;}
    public void needKeyFocus(){}
    /**
     * Gives callers no on-screen rectangle for this control.
     */
    public Rectangle getAbsoluteRectangle(){return null;}
    public void setBackgroundColor(Color backgroundColor) {   }
    public void setPanelColor(Color panelColor) {}
    public void setCapital(boolean state) {}
    public void setFCapital(boolean state) {}
    /**
     * Only stored; no shown code applies it to the buttons.
     */
    public void setTextColor(Color textColor) {color=textColor;}
    public void setFont(Font font) {}
}

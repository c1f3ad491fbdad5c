/*
 * Shows an enumerated value as text: p holds an index into fieldList, and a Label displays the
 * name at that index. The constructor shows the current name and registers this object as a change
 * listener on p. Each change then calls run(), which re-reads the index and updates labelParam,
 * the param the label displays. FieldControl styling calls go to the label or do nothing.
 */
package qline.win.bricks;

import qline.basics.FinalArray;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;

public class EnumShowControl extends Conductor implements FieldControl, Runnable {
    /**
     * Maps each index that p can hold to the name shown for it.
     */
    private FinalArray fieldList  ;

    private Param p;
    private Param labelParam;
    private Window pw;

    private FieldControlManager fldmgr;

    private Label label;

    public EnumShowControl( Param p, FinalArray fieldList, Window parentWindow) {
        this(p, fieldList, parentWindow, null);
    }
        

    public EnumShowControl( Param p, FinalArray fieldList, Window parentWindow, FieldControlManager fldmgr) {
        this.p = p; 
        this.pw = parentWindow; 
        this.fieldList = fieldList;
        this.fldmgr = fldmgr;
        
        int index = p.getInt(0);
        String name = fieldList.getString(index);

        // The label starts at the name for p's current index and follows p through run() after that.
        labelParam = new Param();   
        labelParam.set(name);
        p.addChangeProc(this);
        label = new Label(labelParam);
        label.setGap( new Dimension(4,0) );
        setConductorBody(label);
    }


    /**
     * Returns the longest name length plus one, at least 3, plus one more; for names "A" and
     * "Long" this gives max(2, 5, 3) + 1 = 6, and an empty list gives 4.
     */
    private int getPrefFieldW(FinalArray names) {
        int len = 3;
        for (int i=0; i<names.getSize(); i++)
           len = Math.max(names.getString(i).length()+1, len);
           
        return len+1;
    }

    /**
     * Called through p's change notification registered in the constructor.
     */
    public void run() {
        String label;  
        int index = p.getInt(0);
        label = fieldList.getString(index);
        labelParam.set(label);
    }

    /**
     * No-op, like setCapital, setFCapital and setPanelColor below, since the control only displays
     * text.
     */
    public void setReadOnly(boolean state)  {
    }
    public void setBackgroundColor(Color c) {
       label.setBackgroundColor(c);
    }
    public void setCapital(boolean state) {
    }
    public void setFCapital(boolean state) {
    }
    public void setPanelColor(Color c) {
    }
    public void setTextColor(Color c) {
        label.setTextColor(c);
    }

    public void setFont(Font font) { label.setFont(font); }

    public Rectangle getAbsoluteRectangle() {
    return label.getAbsoluteRectangle();
    }

    public void needKeyFocus() {
       label.needKeyFocus();
    }

}

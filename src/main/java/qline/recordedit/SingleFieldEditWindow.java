/*
 * Record edit window that shows and edits a single field of a record, sized and placed by a
 * GrowListener that is also used as an EditableBrowserWindow. After the superclass constructor,
 * init2 looks up the field's index, wires the managers, builds that one control inside
 * focus-tracking panels and adds key shortcuts. Leaving the field ends the edit: focus components
 * on both sides of the control, and the outer panel's keyFocusLost, call doF10 or
 * doF10withoutChangingFocus. focusChangeDirection records which way focus left.
 * keyFocusLostTemporarilyDisabled counts open F2 browsers and blocks the focus-loss accept while
 * any are open. Accepting stores the current record as result, asks the browser to close and
 * copies the values to field history.
 */
package qline.recordedit;

import java.util.Iterator;

import qline.adm.ADMTableArray;
import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.browser.EditableBrowserWindow;
import qline.browser.GrowListener;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.qwindows.engine.Window;
import qline.recordedit.action.ProcButtonFieldAction;
import qline.recordedit.fieldcontrol.VocFieldControl;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.FocusComponent;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.bricks.DescStringEdit;
import qline.win.bricks.SimpleShape;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialCutPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

/**
*   To jest okienko dedykowane dla single field recordedit.
*   W tym oknie edytowane jest tylko 1 pole.
*
**/
public class SingleFieldEditWindow extends RecordEditWindow implements GrowListener
{
    /**
     * Index of the edited field in the table's full field list, or -1 until init2 finds it.
     */
    int editedFieldNumber;
    String editedFieldID;
    /**
     * Receives growth notifications; it is also cast to EditableBrowserWindow to build the browser
     * manager and to close.
     */
    GrowListener ebw = null;
    
    /**
     * 0 means not yet known, 1 means moved to the next control, -1 means moved to the previous
     * one, and 2 means set by MyFocusComponent.
     */
    protected int focusChangeDirection = 0;
    
    
    public int getFocusChangeDirection() { return focusChangeDirection; }
    
    /**
    *  Konstruktor okna.
    *  
    **/
    public SingleFieldEditWindow(RecordEditTabDefBlock retdb, 
        boolean readonly, int status, String fieldID, int szer, 
        int wys,
        GrowListener ebw, 
        boolean czyRunDefValues) 
    {
        super(retdb, readonly, status, null, true);
        // Assigned only after the superclass constructor returns, so anything run during that
        // constructor sees false.
        this.czyRunDefValues = czyRunDefValues;
        init2(fieldID, status, szer, wys, ebw);
    }
    
    // gdy true, przejscie focusu poza pole konczy edycje
    public boolean koniecMozliwy = false;
    
    protected boolean czyRunDefValues;
    
    // obsluga zmiany focusu miedzy polami
    
    // komponent przechwytujacy przejscie focusu poza pole
    protected class MyFocusComponent extends FocusComponent {
            /**
             * Traversable so tabbing out of the control can land here. Landing here ends the edit
             * only while koniecMozliwy is true, and a direction set earlier is kept.
             */
            public MyFocusComponent()
            {
                setFocusTraversable(true);
            }
            public void doKeyFocusChange() 
            {
                if (koniecMozliwy) {
                    if (focusChangeDirection == 0) {
                        focusChangeDirection = 2;
                    }
                    doF10();
                }
            }
    }
    
    /**
     * Raised by beforeF2Browser and lowered by afterF2Browser. While it is above zero, losing
     * focus does not accept.
     */
    protected int keyFocusLostTemporarilyDisabled = 0;
    
    // zapamietuje kierunek zmiany focusu
    protected class MyBasicFocusConductorPanel extends BasicFocusConductorPanel {
        
        public boolean allowTraverseToNext()
        {
            // The direction is recorded only when the move is allowed.
            boolean b = super.allowTraverseToNext();
            if (b) focusChangeDirection = 1;
            return b;
        }
        
        public boolean allowTraverseToPrev()
        {
            boolean b = super.allowTraverseToPrev();
            if (b) focusChangeDirection = -1;
            return b;
        }
    }
    
    // obsluga utraty focusu przez cale pole
    protected class MyBasicFocusConductorPanel2 extends BasicFocusConductorPanel {
        
        public void keyFocusLost()
        {
            super.keyFocusLost();
            // With no direction recorded, the edit is accepted without moving focus; otherwise
            // doF10 handles the move.
            if (keyFocusLostTemporarilyDisabled == 0) {
                if (focusChangeDirection == 0) {
                    doF10withoutChangingFocus();
                } else {
                    doF10();
                }
            }
            
        }
    }
    
    /**
     * Sets exitStatus to EXIT_STATUS_F10 and accepts the edit, then runs every registered F10 listener in the
     * list's iteration order.
     */
    public void doF10withoutChangingFocus() 
    {
        exitStatus = EXIT_STATUS_F10;
        doAcceptRecordEdit();
        // With no listener list, accepting is all that happens.
        if (f10ListenersList != null) {
           Iterator it = f10ListenersList.iterator();
           while (it.hasNext()) {
              Runnable rb = (Runnable)(it.next());
              rb.run();
           }
           return;
        }
    }
    
    
    /**
     * Sets only the basic state and chooses acceptAction. Managers and controls are built later in
     * init2.
     */
    protected void init(RecordEditTabDefBlock retdb, boolean readonly, 
      int status, Window parentWindow, boolean defValueModifyEnabled) 
    {
        parent = parentWindow;
        this.retdb = retdb;
        colorParam = new Param(Win.CONTROL_AREA_COLOR);
        this.readonly = readonly;
        this.defValueModifyEnabled = defValueModifyEnabled;
        
        setTitle(retdb.getTitle());
        
        // With status EDIT_STATUS_VIEW, accept wraps the first action. Any other status uses f10Action.
        if (status == EDIT_STATUS_VIEW) {
            acceptAction = new ProcButtonFieldAction(getAction(0));
        } else {
            acceptAction = new ProcButtonFieldAction(f10Action);
        }
    }
    /**
     * fieldID should be one of the table's fields, because the index found here picks both the
     * control built and the field whose shortcut is read.
     */
    protected void init2(String fieldID, int status, int szer, int wys, GrowListener ebw) 
    {
        this.ebw = ebw;
        editedFieldID = fieldID;
        editedFieldNumber = -1;
        
        ReadOnlyArray fields = retdb.getTabDefinitionBlock().getAllTableFields();
        
        int i;
        for (i = 0; i < fields.getSize(); i++) {
            String fname = fields.getString(i);
            
            // zapamietaj numer edytowanego pola
            if (fieldID.equals(fname)) { editedFieldNumber = i; break; }
        }
       
        
        setADMId(retdb.getTabDefinitionBlock().getName());

        ADMTableArray admTableArray = Application.app.getADMTableArray(this);
        
        Color layoutcolor;
        Color readOnlycolor;
        
        layoutcolor = Win.CONTROL_AREA_COLOR;
        // Default colors: the control area color for editing, and light gray for read-only
        // controls.
        readOnlycolor = new Color(210, 210, 210);
        
        // A custom edit color applies only for status EDIT_STATUS_INSERT or EDIT_STATUS_MODIFY. It is read from the EditColor app
        // param and ignored when NoColors is exactly "true". The read-only color is then a
        // brighter shade of it.
        if (status == EDIT_STATUS_INSERT || status == EDIT_STATUS_MODIFY) {
            FinalRecord rec = Application.app.getAppParams().getFinalRecord("EditColor");
            
            if (Application.app.getAppParams().getString("NoColors", "").equals("true")) {
                rec = null;
            }
            if (rec != null) {
                layoutcolor = new Color(rec.getInt("Red"), rec.getInt("Green"), rec.getInt("Blue"));
                readOnlycolor = layoutcolor.brighter();
            }
        }
        
        
        // Managers are all created before setForeignManagers links them, since several hold
        // references to each other. The EnabledManager needs the params record and field manager,
        // so it is created after them.
        parmgr = new RecordEditParamsManager(retdb);
        bromgr = new SingleFieldRecordEditBrowserManager(retdb, this, ((EditableBrowserWindow) ebw).getChildrenModalParent());
        fldmgr = new FieldControlManager(retdb, this, admTableArray, readOnlycolor);
        recmgr = new RecordEditRecordManager(retdb);
        fldactmgr = new RecordEditFieldAssociatedActionManager(fldmgr);
        butactmgr = new RecordEditButtonFieldActionManager(retdb, fldactmgr, this);
        autmgr = new AutFunManager(retdb, parmgr.getParamControlRecord(), 
                parmgr.getLazyAutFunParamRecord(), status);
        bromgr.setForeignManagers(recmgr, parmgr, fldactmgr);
        fldmgr.setForeignManagers(parmgr, bromgr, recmgr, fldactmgr, butactmgr);
        fldmgr.setStatusStates(status);
        enabmgr = new EnabledManager(retdb, fldmgr, parmgr.getParamRecord());
        recmgr.setForeignManagers(parmgr, fldmgr, autmgr, enabmgr);
        retdb.setFieldControlManager(fldmgr);
        
        SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
        
        
        SerialPanel sp1 = new SerialCutPanel(SerialPanel.HORIZ);
        Pair p;
        
        p = fldmgr.createFieldControl(retdb.getTabDefinitionBlock().getAllTableFields().getString(editedFieldNumber), null);
        
        Component comp = (Component) p.getLeft();
        
        
        DescStringEdit dse = null;
        
        // A vocabulary control is unwrapped to its inner control, and dse is kept only when that
        // inner control is a growing DescStringEdit.
        FieldControl fc = fldmgr.getFieldInfo(fieldID).getControl();
        if (fc instanceof VocFieldControl) {
            fc = ((VocFieldControl)fc).getFieldControl();
        }
        if (fc instanceof DescStringEdit) {
            dse = (DescStringEdit)fc;
            if (!dse.isGrowing()) dse = null;
        }
        
        MyBasicFocusConductorPanel mbfcp = new MyBasicFocusConductorPanel();
        mbfcp.setChild(comp);
        
        // Focus components on both sides of the control catch tabbing out of the field in either
        // direction.
        sp1.add(new MyFocusComponent());
        sp1.add(mbfcp);
        sp1.add(new MyFocusComponent());
        
        sp1.add(new SimpleShape(1, Win.WINDOW_AREA_COLOR.mixWith(Win.CONTROL_FOCUSED_AREA_COLOR(), Win.CONTROL_FOCUSED_AREA_MIX_FACTOR())), SerialPanel.RESIZABLE);
        
        MyBasicFocusConductorPanel2 mbfcp2 = new MyBasicFocusConductorPanel2();
        mbfcp2.setChild(sp1);
        
        PrefSizePanel psp1 = new PrefSizePanel(mbfcp2);
        
        // A width or height of 0 or less keeps the panel's natural size. A growing edit gets a
        // minimum height and forwards growth to ebw; any other control gets a fixed height.
        if (szer > 0) psp1.defineWidth(szer);
        if (wys > 0) {
            if (dse != null) {
                dse.setMinHeight(wys);
                if (ebw != null) dse.setGrowListener(this);
            } else {
                psp1.defineHeight(wys);
            }
        }
        
        sp.add(psp1);

        // Added to the layout but not reachable by tabbing.
        focComp = new F10FocusComponent();
        focComp.dosetFocusTraversable(false);

        sp.add(focComp);

        frame.setChild(sp);
        
        retdb.getTabDefinitionBlock();
        retdb.getButtons();
        
        // Enabled states are evaluated once every control exists.
        enabmgr.evalAllFields();
        
        // F10 accepts and F2 runs the field's action manager. Ctrl+Shift+L opens the layout
        // viewer, and F3 is added only when default values may be changed.
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptAction);
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F2), fldactmgr);
        frame.addKeyShortcut(new KeyShortcut(Input.SHIFT_MASK|Input.CTRL_MASK, Input.VK_L), new MethodProc(this, "_layoutViewer"));
        if (defValueModifyEnabled) {
            frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F3), new MethodProc(this, "_defineDefValue"));
        }
        
        String fname = fields.getString(editedFieldNumber);
        FieldInfo fi = fldmgr.getFieldInfo(fname);
        if (fi != null) {
            FieldControl fc2 = fi.getControl();
            // When the field has a SHORTCUT entry, Ctrl plus that key gives the field keyboard
            // focus.
            ConfigTableFieldSHORTCUT ctfs = retdb.getShortCutElement(fname);
            if (ctfs != null) {
                int key = ctfs.getVKKey();
                frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, key),
                  new MethodProc(fc2, "needKeyFocus"));
            }
        }

    }
    
    /**
     * Synchronized with afterF2Browser so the counter stays consistent; calls must come in pairs,
     * or focus-loss accept stays blocked.
     */
    public synchronized void beforeF2Browser() 
    { 
       keyFocusLostTemporarilyDisabled++; 
    }
    
    public boolean isKeyFocusLostTemporarilyDisabled() { 
       if (keyFocusLostTemporarilyDisabled > 0) return true;
       return false;
    } 
    
    
    public synchronized void afterF2Browser() 
    { 
       keyFocusLostTemporarilyDisabled--; 
    }
    
    public void _runCloseImmediately()
    {
        ((EditableBrowserWindow)ebw).closeNotify();
    }
    

    public void growNotify(int height) 
    {
        if (ebw != null) ebw.growNotify(height);
    }
    
    public void runF2()
    {
       fldactmgr.run();
    }
    
    public void doFocusWhatWeNeed() { 
       fldmgr.getFieldControl(editedFieldID).needKeyFocus(); 
    }
    
    /**
     * The result is set before the browser is told to close, and history is then filled from that
     * same record.
     */
    public void doAcceptRecordEdit() 
    {
       result = recmgr.getCurrentRecord();
       _runCloseImmediately();
       retdb.runCopy2HistForAllFields(result);
       
    }

    public RecordEditTabDefBlock getRetdb() { return retdb; }
    public RecordEditRecordManager getRecmgr() { return recmgr; }
    public FieldControlManager getFldmgr() { return fldmgr; }
    public FieldInfo getCurrentFieldInfo() { return fldmgr.getFieldInfo(editedFieldID); }

    public void setRecord(ReadOnlyRecord record)
    {
      recmgr.setRecord(record);
      // Default values are filled in only for a record with no saved copy yet, and only when the
      // constructor asked for them.
      if (recmgr.getSaveRecord() == null && czyRunDefValues){
        recmgr.putDefValues();
      }
      // doInitStuff runs only when initSaveRecord reports true.
      if (recmgr.initSaveRecord()) doInitStuff();
    }
    
    
    
}

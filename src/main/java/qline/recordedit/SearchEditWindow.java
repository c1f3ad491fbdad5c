/*
 * Modal search window that shows one row of edit controls, in the given field order, and re-runs
 * the browser's search while the user types. Every control's Param comes from a
 * RecordEditParamsManager and calls doKeyType on change. doKeyType restarts a single Timer, so
 * doSearch runs SEARCH_DELAY_MILIS after the latest change. doSearch writes all params into
 * currentRecord and passes that record to the browser. F10 accepts, Escape closes, and F6 fills
 * the field in use from the browser's current row and searches at once.
 */
package qline.recordedit;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.ModalParent;
import qline.scm.Rectangle;
import qline.scm.Timer;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.GridPanel;
import qline.win.Graph3d;
import qline.scm.Input;

public class SearchEditWindow extends Window implements FieldInfoServer
{
    // opoznienie wyszukiwania w milisekundach
    public static final long SEARCH_DELAY_MILIS = 50;
    
    private RecordEditTabDefBlock retdb;
    private Record currentRecord;
    private Record paramRecord;
    private boolean readonly;
    private Array controlArray;
    
    private FieldInfo currentField;
    
    private Application app;
    private BrowserWindow browser;
    
    private Action acceptAction = new Action(new MethodProc(this, "doAccept"), true,
      Application.app.translate("QLINE", "Ok"));
    private Action refuseAction = new Action(new MethodProc(this, "doRefuse"), true,
      Application.app.translate("QLINE", "Anuluj"));
    private Action fillAction = new Action(new MethodProc(this, "doFill"), true,
      Application.app.translate("QLINE", "wypełnienie pola"));
    
    private Timer timer;
    
    private FieldControlManager fldmgr;
    private RecordEditParamsManager parmgr;
    private RecordEditFieldAssociatedActionManager fldactmgr;

    private boolean headers = true;
    private boolean hasIDSearchControl = true;
    
    public SearchEditWindow(RecordEditTabDefBlock retdb, Application app, ReadOnlyArray order, BrowserWindow browser)
    {
        super("SearchEdit");
        init(retdb, app, order, browser);
    }

    public SearchEditWindow(RecordEditTabDefBlock retdb, Application app, ReadOnlyArray order, BrowserWindow browser,
      boolean headers, boolean hasIDSearchControl)
    {
        super("SearchEdit");
        this.headers = headers;
        this.hasIDSearchControl = hasIDSearchControl;
        init(retdb, app, order, browser);
    }

    /**
     * The params manager is bound to paramRecord before createControls runs, so each control can
     * get or create its param there.
     */
    private void init(RecordEditTabDefBlock retdb, Application app, ReadOnlyArray order, BrowserWindow browser)
    {
        this.app = app;
        this.retdb = retdb;
        this.paramRecord = new Record();
        this.currentRecord = new Record();
        controlArray = new Array();
        setTitle(Application.app.translate("QLINE", "Wyszukiwanie"));
        fldmgr = new FieldControlManager(retdb, this, null);
        parmgr = new RecordEditParamsManager(retdb);
        fldactmgr = new RecordEditFieldAssociatedActionManager(fldmgr);
        parmgr.setRecord(paramRecord);

        fldmgr.setForeignManagers(parmgr, null, null, fldactmgr, null);

        frame.setChild(createControls(order));
        this.browser = browser;
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptAction);
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F6), fillAction);
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), refuseAction);
    }

    /**
     * Rebinds the params manager to a new Record built from the argument, and doSearch later
     * writes into that record.
     */
    public void setRecord(Record record)
    {
        paramRecord.getFields();
        currentRecord = new Record(record);
        parmgr.setRecord(currentRecord);
    }

    public void runModal(ModalParent mp)
    {
        frame.runModal(mp);
    }

    /**
     * A control is built from the MASK column turned into a simple mask. If that conversion gives
     * -1, the field's TYPE is used instead. With no MASK column the mask stays -1.
     */
    private Component createFieldControl(String fieldID)
    {
        ConfigTableLine ctl = retdb.getTabDefinitionBlock().getTableLine(fieldID);
        if (ctl == null) {
            Basic.error("Field \"" + fieldID + "\" doesn't exist");
        }
        int mask = -1;
        ConfigTableFieldMASK ctfm = (ConfigTableFieldMASK) ctl.getColumnOrDefault("MASK");
        if (ctfm != null) {
            mask = ConfigTableFieldMASK.convertToSimpleMask(ctfm.getMask());
            if (mask == -1) {
                ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE) ctl.getColumnOrDefault("TYPE");
                mask = ctft.getType();
            }
        }

        BuildControlResult bcr = fldmgr.buildRawFieldControl(fieldID, mask);


        Param p = parmgr.getOrCreateControlParam(fieldID);
        // Any change to this field's value schedules a delayed search.
        p.addChangeProc(new MethodProc(this, "doKeyType"));

        FieldInfo fi = new FieldInfo(fieldID, bcr.getComponent(), bcr.getFieldControl(), this);
        // Kept in controlArray; the FieldInfo itself is also the component placed in the grid.
        controlArray.add(fi);
        return fi;
    }

    private Component createControls(ReadOnlyArray ra)
    {
        // Labels go in row 0 and controls in row 1, both at column i*2, with spacer labels at the
        // odd columns between fields. For three fields, labels and controls sit at columns 0, 2
        // and 4, and spacers at 1 and 3.
        GridPanel grid = new GridPanel();
        for (int i = 0; i < ra.getSize(); i++) {
            String fieldId = ra.getString(i);
            // ID is dropped only when it is the last of two or more fields. With the order NAME,
            // ID, it gets no control. With ID, NAME or with ID alone, it still gets one.
            if (fieldId.equals("ID") && !hasIDSearchControl) {
                if (i == ra.getSize() - 1 && ra.getSize() > 1) {
                    break;
                }
            }
            if (headers) {
                grid.add(new Label(retdb.getLabel(fieldId)), new Rectangle(i * 2, 0, 1, 1));
                if (i < ra.getSize() - 1) {
                    grid.add(new Label("  "), new Rectangle(i * 2 + 1, 0, 1, 1));
                }
            }
            grid.add(new Panel3d(createFieldControl(fieldId), Graph3d.LOWERED_TOOLBAR), new Rectangle(i * 2, 1, 1, 1));
        }
        grid.setBackgroundColor(Win.CONTROL_AREA_COLOR);
        return grid;
    }

    public void doRefuse() {
        frame.stopModal();
    }

    public void doAccept() {
        // Clearing the current field on accept means a later F6 does nothing; refusing leaves it
        // set.
        setCurrentFieldInfo(null);
        frame.stopModal();
    }

    public void setCurrentFieldInfo(FieldInfo info) {
        currentField = info;
    }

    /**
     * Each change stops the pending run and schedules it again, so several changes within 50 ms
     * end in one search after the last of them.
     */
    public void doKeyType() {
        if (timer == null) {
            timer = new Timer(Application.app.getProcQueue(), new MethodProc(this, "doSearch"));
            timer.executeOnce(SEARCH_DELAY_MILIS);
        } else {
            timer.stop();
            timer.executeOnce(SEARCH_DELAY_MILIS);
        }
    }

    public void doSearch() {
        // Copies the latest control values into currentRecord first, so the browser searches on
        // what is on screen.
        parmgr.writeRecord(currentRecord);
        browser.doSearch(currentRecord);
    }

    /**
     * Does nothing when no field is in use or the browser table has no current row. Otherwise it
     * copies that row's value for the field into the field's param, searches at once and moves
     * focus to the next control.
     */
    public void doFill() {
        if (currentField == null) {
            return;
        }
        if (!browser.getTable().isCurrent()) {
            return;
        }
        FinalRecord newRec = browser.getTable().get();
        String id = currentField.getFieldId();
        Param p = parmgr.getOrCreateControlParam(id);
        p.set(newRec.get(id));
        this.doSearch();
        frame.traversFocusForward();
    }

    public void setFocusGain() {
    }

    public void setFocusLost() {
    }


}

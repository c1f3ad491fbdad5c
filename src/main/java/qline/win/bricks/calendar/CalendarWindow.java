/*
 * Shows a Calendar in a closable window that edits a private copy of the caller's Param and writes
 * it back only in doChange, which also ends the modal run. Without an EVH definition in config,
 * the calendar draws its days through BasicCalendarAttribHolder. With one, the definition is
 * parsed onto the DAYS line of the calendar properties table. That definition then feeds both a
 * TableCalendarAttribHolder and the properties editor, whose export and import buttons are
 * rerouted to this window.
 */
package qline.win.bricks.calendar;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldEVH;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.action.ProcButtonFieldAction;
import qline.scm.Dimension;
import qline.win.layout.SerialPanel;

public class CalendarWindow
        extends ClosableWindow {
    /**
     * Used in two ways: as the config field that holds the EVH definition text, and as the column
     * name under which the parsed definition is put on the DAYS table line.
     */
    public static final String PARAM_EVH_NAME = "EVH";
    public static final String PARAM_PARENT_TAB_DEF_BLOCK = "PARAM_PARENT_DEF_BLOCK";
    public static final String PARAM_PARENT_RECORD = "PARAM_PARENT_RECORD";

    public static final String PROP_TAB = "CALENDAR_DAYS_PROP";
    public static final String FN_DAYS_BROWSER = "DAYS";

    private final ReadOnlyRecord config;
    private final Param origParam;

    /**
     * Working copy edited by the Calendar. origParam changes only when doChange copies this value
     * back, so closing the window any other way leaves the caller's value as it was.
     */
    private Param ownParam;

    /**
     * Set only when config supplies an EVH definition; a null value makes _runProperties fall back
     * to the inherited behaviour.
     */
    private RecordEditTabDefBlock retdb;
    private RecordEditWindow propRew;

    public CalendarWindow(Param origParam) {
        this(origParam, null);
    }

    public CalendarWindow(Param origParam, ReadOnlyRecord config) {
        super("CalendarWnd");

        this.origParam = origParam;
        this.config = config;
        ownParam = new Param(origParam.get());

        CalendarAttribHolder holder = null;

        String evhdef = config == null ? null : config.getString(PARAM_EVH_NAME);
        if (evhdef == null) {
            holder = new BasicCalendarAttribHolder();
        } else {
            ConfigTableFieldEVH ctfe = new ConfigTableFieldEVH();
            ctfe.readDefinition(new BasicTokenizer(evhdef));
            ctfe.reverify(Application.app.getConfigHolder(), Application.app.getTabDefinitionBlock(PROP_TAB));

            retdb = createRecEditTabDefBlock(ctfe);
            holder = new TableCalendarAttribHolder(retdb, config.getFinalRecord(PARAM_PARENT_RECORD));
        }
        Calendar cal = new Calendar(ownParam, this, holder);
        cal.setEnterAndMouseProc(new MethodProc(this, "doChange"));
        cal.setBodyEnterFocus(true);

        SerialPanel main = new SerialPanel(SerialPanel.HORIZ);
        main.add(cal);
        main.setGap(new Dimension(4, 4));

        getFrame().setChild(main);
        setTitle("QM-Calendar");
    }

    public void doChange() {
        origParam.set(ownParam.get());
        frame.stopModal();
    }

    /**
     * Assigns the field retdb as well as returning it, so the constructor's assignment of the
     * result stores the same object.
     */
    private  RecordEditTabDefBlock createRecEditTabDefBlock(ConfigTableFieldEVH ctfe) {
      TabDefinitionBlock tabDef = Application.app.getTabDefinitionBlock(PROP_TAB);
              ConfigTableLine ctl = tabDef.getTableLine(FN_DAYS_BROWSER);
      ctl.putColumn(PARAM_EVH_NAME,ctfe);
      retdb = new RecordEditTabDefBlock(tabDef);
      return retdb;
    }



@Override
public void _runProperties() {
      // No EVH definition was given, so there is no days editor to open and the inherited
      // properties handling runs instead.
      if (retdb == null) {
	super._runProperties();
	return;
      }
      propRew = new RecordEditWindow(retdb,false,RecordEditWindow.EDIT_STATUS_MODIFY, this);
      propRew.setRecord(config.getRecord(PARAM_PARENT_RECORD));
      // The editor's existing EXPORT_BUTTON and IMPORT_BUTTON actions have their procedures
      // replaced, so pressing them calls _runExport and _runImport on this window.
      propRew.getButtonFieldActionManager().getActionInfo("EXPORT_BUTTON").getAction().replaceProc(new ProcButtonFieldAction(new MethodProc(this,"_runExport")));
      propRew.getButtonFieldActionManager().getActionInfo("IMPORT_BUTTON").getAction().replaceProc(new ProcButtonFieldAction(new MethodProc(this,"_runImport")));
      propRew.runCenter(this);
      }

public void _runExport() {
        CalendarExportWindow wnd = new CalendarExportWindow(retdb, config.getFinalRecord(PARAM_PARENT_RECORD));
        wnd.runCenter(Window.getModalParentFromWindow(propRew), propRew);
      }

public void _runImport() {
        // After the import window's runCenter returns, the DAYS browser field inside propRew is
        // refreshed; the cast requires that field control to be a BrowserWindow.
        CalendarImportWindow wnd = new CalendarImportWindow(retdb, config.getFinalRecord(PARAM_PARENT_RECORD));
        wnd.runCenter(Window.getModalParentFromWindow(propRew), propRew);
        //wywolanie odswiezenia na obiekcie...
        ((BrowserWindow)propRew.getFieldControlManager().getFieldControl(FN_DAYS_BROWSER)).doRefresh();
      }

}

/*
 * Runs a dialog for editing a browser's properties by wrapping a RecordEditWindow built from the
 * BROWSER_PROPERTIES tab definition and filled from an engine record. The OK, Cancel, set-default
 * and export buttons, plus F10 and Escape, are redirected to this class's handlers. Accepting or
 * restoring defaults first checks that a column stays visible. The engine then rebuilds the
 * browser's properties manager, the dialog closes, and the browser window rebuilds its component.
 */
package qline.browser.properties;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.config.TabDefinitionBlock;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.action.ProcButtonFieldAction;
import qline.scm.Point;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

public class BrowserPropertiesWindow extends ClosableWindow {
public static final String
    TAB_BROWSER_COLUMNS_PROPERTIES = "BROWSER_COLUMNS_PROPERTIES",
    TAB_BROWSER_PROPERTIES = "BROWSER_PROPERTIES",
    FIELD_BROWSER_COLUMNS_PROPERTIES = TAB_BROWSER_COLUMNS_PROPERTIES;
/**
 * The procs name their handler methods by string, so these strings must match the public methods
 * below.
 */
private final MethodProc
        acceptProc = new MethodProc(this,"_runAccept"),
        cancelProc = new MethodProc(this,"_runClose"),
        setDefaultProc = new MethodProc(this,"_runSetDefault"),
        exportProc = new MethodProc(this,"_runExport");
private BrowserWindow bw;
private BrowserPropertiesWindowEngine engine;
private BrowserPropertiesWindowEventManager eventManager;
private RecordEditWindow recEdit;

public BrowserPropertiesWindow(BrowserWindow bw)
{
    super("BrowserPropWnd");
    this.bw = bw;

    // The engine must exist before buildRecordEditWindow runs, because the form is filled from it.
    engine = new BrowserPropertiesWindowEngine(bw.getPropertiesManager());

    int[] flags = new int[1];

    setButtonsFlags(flags);
    enable();

    recEdit = buildRecordEditWindow(bw.getTitle());

    frame.setChild(recEdit.getFrame());
    eventManager = new BrowserPropertiesWindowEventManager(recEdit);

}
private RecordEditWindow buildRecordEditWindow(String title)
{
    TabDefinitionBlock tab =
            Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(TAB_BROWSER_PROPERTIES);
    RecordEditTabDefBlock recDef = new RecordEditTabDefBlock(tab);        

    RecordEditWindow recEdit = new RecordEditWindow(recDef,false,RecordEditWindow.EDIT_STATUS_MODIFY);
    recEdit.setTransaction(null);
    recEdit.hideTitle();
    setTitle(recEdit.getTitle()+" "+title);
    recEdit.setRecord(engine.buildPropertiesRecord());

    recEdit.getButtonFieldActionManager().getActionInfo("OK_BUTTON").getAction().replaceProc(new ProcButtonFieldAction(acceptProc));
    recEdit.getButtonFieldActionManager().getActionInfo("CANCEL_BUTTON").getAction().replaceProc(new ProcButtonFieldAction(cancelProc));
    recEdit.getButtonFieldActionManager().getActionInfo("SET_DEFAULT_BUTTON").getAction().replaceProc(new ProcButtonFieldAction(setDefaultProc));
    recEdit.getButtonFieldActionManager().getActionInfo("EXPORT_BUTTON").getAction().replaceProc(new ProcButtonFieldAction(exportProc));

    recEdit.getFrame().addKeyShortcut(new KeyShortcut(0,Input.VK_F10),acceptProc);
    recEdit.getFrame().addKeyShortcut(new KeyShortcut(0,Input.VK_ESCAPE),cancelProc);

    return recEdit;
}
private void rebuildParent(ReadOnlyRecord result)
{
    // When no column would be visible, nothing is applied and the dialog stays open.
    if(!engine.hasVisibleColumn())
    {
        MessageWindow mw = new MessageWindow(
            Application.app.translate("QLINE","Uwaga"),
            Application.app.translate("QLINE","Przynajmniej jedna kolumna spisu musi być widoczna."),
            MessageWindow.STYLE_OK
        );
        mw.runAtPoint(this,new Point(90,50));
        return;
    }
    
    // Rebuilding has to come before _runClose because closing disposes the engine; a null result,
    // as sent by _runSetDefault, is passed to the engine unchanged.
    engine.rebuildPropertiesManager(result);

    _runClose();

    bw.rebuildComponent();
}
public void _runAccept()
{
    recEdit.getFrame().traversFocusToFirst();
        // usuwa znaczki focus.

    Record result = new Record();
    // The form's current field values are written into a fresh record, which becomes the new
    // settings.
    recEdit.getParamManager().writeRecord(result);
    rebuildParent(result);
}
@Override
public void _runClose()
{
    super._runClose();
    // Every close path, Cancel and Escape included, disposes the engine after the window closes.
    engine.dispose();
}
public void _runSetDefault()
{
    int result = Application.app.messageBox(
                Window.getModalParentFromWindow(this),
                Application.app.translate("QLINE","Uwaga"),
                Application.app.translate("QLINE","Czy na pewno chcesz przywrócić wartości domyślne?"),
                MessageWindow.STYLE_YES_NO,MessageWindow.NO
    );
    // Only a result of MessageWindow.YES restores defaults.
    if(result == MessageWindow.YES)
        rebuildParent(null);
}
public void _runExport()
{
    // Opens centred and modal over this dialog's modal parent, using the browser's properties
    // manager.
    ExportWindow ew = new ExportWindow(bw.getPropertiesManager());
    ew.runCenter(Window.getModalParentFromWindow(this),this);
}


}

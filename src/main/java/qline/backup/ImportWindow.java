/*
 * Builds an import dialog as a record editor over the IMPORT_WND tab, or over MULTI_IMPORT_WND
 * when constructed with true. It prefills FILENAME with the directory last stored in the backup
 * config file, and runCenter only shows that editor.
 */
package qline.backup;

import qline.application.Application;
import qline.basics.Param;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class ImportWindow extends Window {
	
	public static final String FN_FILENAME =  "FILENAME";
  public static final String FN_SHOW_ASK_WINDOW = "SHOW_ASK_WINDOW";
	public static final String SINGLE_IMPORT_WINDOW_TAB = "IMPORT_WND";	
	public static final String MULTI_IMPORT_WINDOW_TAB = "MULTI_IMPORT_WND";
	
	
	private RecordEditWindow recEd;
	
	
	public ImportWindow() {
    // The no-argument form opens the single-archive tab.
    this(false);
	}

	public ImportWindow(boolean multiimport) {
		super("ImportWindow");
    String tab	= (multiimport) ? MULTI_IMPORT_WINDOW_TAB : SINGLE_IMPORT_WINDOW_TAB;
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tab);
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
		recEd	= new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
		recEd.setRecord(new Record());
    BackupParam params= new BackupParam(BackupWindow.BACKUP_CFG_FILE);
    
    Param filename = recEd.getParamManager().getOrCreateControlParam(FN_FILENAME);
    // FILENAME starts as the saved backup directory, read from the same file that BackupWindow
    // saves.
    filename.set(params.filepath);
    
  }
	
	public void runCenter(ModalParent mp,Window parentw)
	{
		recEd.runCenter(mp,parentw);
	}
	
}

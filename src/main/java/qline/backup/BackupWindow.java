/*
 * Shows the backup dialog built from the BACKUP_WND tab definition, fills its fields from a
 * BackupParam read from qtr_backup.cfg, and turns the form into a QTR backup when OK is pressed.
 * The constructor registers create-control triggers so that the record editor gets the OK, Cancel
 * and Advanced buttons from createControl, then unregisters them once the editor exists. doOk
 * checks the target file, writes the settings back and runs QtrExporter. It can then verify the
 * archive with QtrArchiveAnalyser, and it ends with a summary window. The same parameters object
 * goes to BackupTableWindow through Advanced and later to the exporter.
 */
package qline.backup;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.io.File;
import qline.qtr.QtrExporter;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.fieldcontrol.ButtonField;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.scm.ModalParent;
import qline.tools.BasicLog;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.win.FieldControl;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

public class BackupWindow extends Window implements CreateControlTriggerPlugin
{

  // fields are now in "BACKUP_WINDOW_TAB" tab definition
	private static final String FN_FNAME = "FNAME";
	private static final String FN_DIR = "DIR";
  private static final String FN_DESC = "DESC";
  private static final String FN_COMPRES = "COMPRES";  
  private static final String FN_BACKTYPE = "BACKTYPE";
  private static final String FN_OK_BUTTON = "OK_BUTTON";
  private static final String FN_CANCEL_BUTTON = "CANCEL_BUTTON";
  private static final String FN_ADVANCED_BUTTON = "ADVANCED_BUTTON";
  private static final String FN_TEST = "TEST";  
  
  /**
   * Tab definition id of the dialog; each CreateControlTriggerSelector pairs it with one button
   * field id, so only this tab's buttons are routed to createControl.
   */
  public static final String BACKUP_WINDOW_TAB = new String("BACKUP_WND");
  /**
   * Shown in the summary window, and appended to with the verification outcome after a tested
   * backup.
   */
  public static final String BACKUP_LOG = "logs/last_backup.log";
  public static final String IMPORT_LOG = "logs/last_import.log";
  public static final String BACKIMP_LOGS = "logs/back_imp.log";
  public static final String DEF_FILEPATH = "backups/";
  public static final String DEF_FILENAME = "backup.qtr";
  /**
   * Read into parameters when the window is built and rewritten by toFile in doOk; ImportWindow
   * reads the same file.
   */
  public static final String BACKUP_CFG_FILE = "qtr_backup.cfg";
	
  /**
   * parentw and mp are set only by runCenter; doOk passes them to the archive analyser, so
   * runCenter must have run before a tested backup.
   */
  private Window parentw;
	private ModalParent mp;
	
  /**
   * Record editor that owns the form and its params; runCenter, doOk and doCancel all show or
   * close the dialog through it.
   */
  private RecordEditWindow recEd;
  /**
   * Assigned only in createControl for ADVANCED_BUTTON; setEnableAdvanced dereferences it.
   */
  private Action adv_action;
	
	
	
  private Param fileNameParam;    // file name
  private Param filePathParam;    // file patch
  private Param comprParam;       // compression
  private Param allTabParam;      // 1 when backup all table  0 when skip some of tables
  private Param testParam;        // when File_follows 1 when test archives
  private Param fileDescParam;    // File description
  
  /**
   * Loaded at construction; doOk overwrites the description, path, name and compression from the
   * form before saving.
   */
  private BackupParam parameters= new BackupParam(BACKUP_CFG_FILE);
  
	
	public BackupWindow()
	{
		super("Backup");
  
    TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(BACKUP_WINDOW_TAB);
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
                                                 // define our fields
    TriggerPluginHandle controlHandAdvancedButton = TriggerManager.register(
                                              new CreateControlTriggerSelector(BACKUP_WINDOW_TAB, FN_ADVANCED_BUTTON), this, false);
    TriggerPluginHandle controlHandOkButton = TriggerManager.register(
                                              new CreateControlTriggerSelector(BACKUP_WINDOW_TAB, FN_OK_BUTTON), this, false);
    TriggerPluginHandle controlHandCancelButton = TriggerManager.register(
                                              new CreateControlTriggerSelector(BACKUP_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);
  
  
		// Building the editor creates its controls, which is the only place createControl assigns
		// adv_action. The triggers above must therefore be registered before this line, or the
		// setEnableAdvanced below fails on a null action.
		recEd =	new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
    // The form edits a new empty record; the params set below overwrite what several fields open
    // with.
    recEd.setRecord(new Record());
    
                                                  // get params for all fields
    allTabParam = recEd.getParamManager().getOrCreateControlParam(FN_BACKTYPE);          
    // Re-evaluates the Advanced button each time the BACKTYPE value changes.
    allTabParam.addChangeProc(new MethodProc(this,"setEnableAdvanced"));          
    // and once for the value the form opens with (BACKTYPE's DEFVALUE)
    setEnableAdvanced();
 
    comprParam = recEd.getParamManager().getOrCreateControlParam(FN_COMPRES);          
    // The stored boolean becomes the control value: true gives 1, false gives 0; doOk maps 1 back
    // to true.
    comprParam.set((parameters.compression)?1:0); 
  
    fileNameParam = recEd.getParamManager().getOrCreateControlParam(FN_FNAME);
    filePathParam = recEd.getParamManager().getOrCreateControlParam(FN_DIR);
    fileDescParam = recEd.getParamManager().getOrCreateControlParam(FN_DESC);
    testParam = recEd.getParamManager().getOrCreateControlParam(FN_TEST);
	  testParam.set((parameters.test)?1:0); 
  
    // Last saved name and directory from the config file prefill the form.
    fileNameParam.set(parameters.filename);
    filePathParam.set(parameters.filepath);
    
                                                  // unregister our controls trigger
    TriggerManager.unregister(controlHandAdvancedButton);
    TriggerManager.unregister(controlHandOkButton);
    TriggerManager.unregister(controlHandCancelButton); 
  
    // Escape closes the dialog the same way as the Cancel button.
    frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), new MethodProc(this,"doCancel"));                    
 		
	}
	
	public void  runCenter(ModalParent mp,Window parentw)
	{
		// Kept for the verification step in doOk, which builds its analyser with these, before the
		// editor is shown centred over parentw.
		this.mp = mp;
		this.parentw = parentw;
		recEd.runCenter(mp,parentw);
	}	

	
  //
  // Handle creation of user control elements of Window.
	public qline.recordedit.triggers.CreateControlTriggerResult createControl(Param controlParam, String fieldId, int mask, FieldControlManager fldmgr)
  {
    // Called by the record editor while it builds controls, for the fields whose triggers the
    // constructor registered. Each button takes its caption from the tab definition label of its
    // field, and any other field id gets null.
    RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();
  
  	if (fieldId.equals(FN_ADVANCED_BUTTON))
	  {
		  String name_string = retdb.getLabel(fieldId);

		  // Kept in a field so that setEnableAdvanced can toggle it; a click calls Advanced.
		  adv_action = new Action(new MethodProc(this,"Advanced"), false, name_string);		
		
		  FieldControl control = new ButtonField(adv_action);
		  return new CreateControlTriggerResult(control);
	  }	  
  	if (fieldId.equals(FN_OK_BUTTON))
	  {
		  String name_string = retdb.getLabel(fieldId);
		  FieldControl control = new ButtonField(new Action(new MethodProc(this,"doOk"), true, name_string));
		  return new CreateControlTriggerResult(control);
		}      
		if (fieldId.equals(FN_CANCEL_BUTTON))
		{
		  String name_string = retdb.getLabel(fieldId);
		  FieldControl control = new ButtonField(new Action(new MethodProc(this, "doCancel"), true, name_string));
		  return new CreateControlTriggerResult(control);
		}
		return null;	
	}                                                                                   
  
	/**
	 * Runs on the OK button. An empty name or an existing file shows a message and leaves the
	 * dialog open. Otherwise the form is stored into parameters and saved, all-tables mode is
	 * forced if chosen, and the export runs, optionally followed by verification. After the export
	 * the summary is shown and the dialog closes, whether or not errors occurred.
	 */
	public void doOk() throws Throwable
	{
  
    String pathtmp;
  
                                                // check filename  
    if(fileNameParam.getString()==null || fileNameParam.getString().equals("")) 
    {
      Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd),
                                 Application.app.translate("QLINE","Błąd"),
                                 Application.app.translate("QLINE","Nie podano nazwy pliku."),
                                 MessageWindow.STYLE_OK);                                              
      return;
    }
    
    // Directory and name are joined with a backslash unless the directory already ends in one,
    // e.g. "C:\arch" and "b.qtr" give "C:\arch\b.qtr".
    File file = new File(filePathParam.getString()+(filePathParam.getString().endsWith("\\")?"":"\\")+fileNameParam.getString());
    if(file.exists())
    {
       Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd),
                                 Application.app.translate("QLINE","Błąd"),
                                 Application.app.translate("QLINE","Podany plik już istnieje."),
                                 MessageWindow.STYLE_OK);                                              
      return;       
    }
    
                                                // check filepath 
                                                // ---------------------
    pathtmp=new String(filePathParam.getString());
    // The stored path always ends with a backslash, so parameters.filepath + parameters.filename
    // below gives the same path as the existence check.
    if(!pathtmp.endsWith("\\")) pathtmp= new String( filePathParam.getString()+"\\");
      
                                                // save parametrs
    parameters.desc=fileDescParam.getString();                                                
    parameters.filepath = new String(pathtmp);
    parameters.filename = new String(fileNameParam.getString());
    if(parameters.filename.equals("")) parameters.filename= new String( DEF_FILENAME);
    if(comprParam.getInt()==1) parameters.compression=true;
    else parameters.compression=false;    
                                                // saved all tables
  	parameters.toFile();  		
    // BACKTYPE 1 means back up everything: SKIP mode with an empty table list skips nothing, and
    // showInfoWindow then counts every table as backed up.
    if(allTabParam.getInt()==1) 
    {
      parameters.BackupMode="SKIP";                         
      parameters.tables= new Array();                         
    }
  
                                                // do it!
    QtrExporter exporter=new QtrExporter(parameters);
    // True when the export reports no errors; it stays the success flag unless verification
    // replaces it.
    boolean error_free=exporter.doBackup(RecordEditWindow.getModalParentFromWindow(recEd),true);
  
    // Only a value of 1 requests verification.
    boolean with_test = testParam.getInt(0)==1;

    // test after backup
    if (with_test && error_free) 
    {
      // Verification runs only after an error-free export. It re-reads the archive just written,
      // and its outcome, success or the analyser's error text, is appended to BACKUP_LOG.
      QtrArchiveAnalyser qaa = new QtrArchiveAnalyser();
      qaa.setParams(mp,parentw, null);
      qaa.run(parameters.filepath + parameters.filename);
      // The analyser leaves its error null only when the archive could be read and analysed.
      error_free = qaa.getError() == null;
      BasicLog log = new BasicLog(BACKUP_LOG);
      if (!error_free) log.printlnSimple("Weryfikacja zakończona BŁĘDEM!->" + qaa.getError() );
      else log.printlnSimple("Weryfikacja zakończona sukcesem!");
    }

    // showin information window
    showInfoWindow(error_free);
    // The summary window is started before the editor closes.
    recEd._runClose();                                            // RecordEdit close
  }
                                                
	public void doCancel()
	{
   	// Closes without saving settings or exporting.
   	recEd._runClose();          		
	}
  
  //
  // started when pushed button in allTables option
 	public void Advanced()
	{
		// Receives the same parameters object that doOk later saves and exports.
		BackupTableWindow choose = new BackupTableWindow(parameters);		
		choose.runCenter(RecordEditWindow.getModalParentFromWindow(recEd),recEd);
	}  

  // Advanced button is only when backup from specified tables.
  public void setEnableAdvanced()
  {
    // Enabled for any BACKTYPE other than 1, that is whenever tables may be picked; adv_action
    // must already exist, see the constructor.
    adv_action.setEnabled( allTabParam.getInt() != 1); 
  }


  // returns the RecordEdit window
  public Window getRecordEdit()
  {
    return recEd;
  }

  // created info window
  private void showInfoWindow(boolean succes)
  {
    // In SKIP mode tables lists the excluded tables, so 20 known tables with 3 listed give 17
    // backed up; in other modes tables lists the included ones. The skipped count is the rest, 3
    // in this case.
    Integer backuped_number = new Integer((parameters.BackupMode.equals("SKIP"))?(parameters.allTables.getSize()-parameters.tables.getSize()):parameters.tables.getSize());
    Integer skipped_number = new Integer(parameters.allTables.getSize()-backuped_number);
    
            
    String settings = new String(Application.app.translate("QLINE","Nazwa pliku: ")+parameters.filename+"\n"+
                                 Application.app.translate("QLINE","Ścieżka dostępu: ")+parameters.filepath+"\n"+
                                 Application.app.translate("QLINE","Kompresja: ")+((parameters.compression)?Application.app.translate("QLINE","TAK"):Application.app.translate("QLINE","NIE"))+"\n"+
                                 Application.app.translate("QLINE","Ilość tabel archiwizowanych: ")+backuped_number.toString()+"\n"+
                                 Application.app.translate("QLINE","Ilość tabel opuszczonych: ")+skipped_number.toString()+"                                                    \n");   
                                                  // prepare logs information 
    String result;
    // Both outcomes point to BACKUP_LOG; only the heading differs with the success flag.
    if(succes) result=new String(Application.app.translate("QLINE","Archiwizacja przebiegła pomyślnie")+"\n"+Application.app.translate("QLINE","Plik protokołu operacji: ")+BACKUP_LOG+"\n"); 
    else result=new String(Application.app.translate("QLINE","UWAGA !!! Nastąpiły błedy w trakcie archiwizacji")+"\n"+Application.app.translate("QLINE","Plik protokołu operacji: ")+BACKUP_LOG+"\n");
    
    BackupInfoWindow info=new BackupInfoWindow(settings,result,BACKUP_LOG);
    info.runCenter(RecordEditWindow.getModalParentFromWindow(recEd),recEd); 
  }


}

package qline.browser.properties;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.io.File;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.fieldcontrol.ButtonField;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.win.FieldControl;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

/**
 This class represents Export File Name Window.
 <br>Imports a trigger plugin which creates the control buttons.
 */
public class ExportWindow extends ClosableWindow implements CreateControlTriggerPlugin
{
  /** Referrence to parent window */
  private Window parentw;
  /** Referrence to parent modal object for current window */
  private ModalParent mp;
  /** Record edit window of this dialog */
  private RecordEditWindow recEd;
  /** Referrence to manager of current browser properties. */
  private BrowserPropertiesManager propertiesManager;
  /** Params corresponding to this dialog */
  private Param dirParam, fileNameParam, nameParam;
  /** Field names */
  private static final String
    FN_DIR = "DIR",
    FN_FILENAME = "FILENAME",
    FN_ORIGNAME = "ORIGNAME",
    FN_NEWNAME = "NEWNAME",
    FN_OK_BUTTON = "OK_BUTTON",
    FN_CANCEL_BUTTON = "CANCEL_BUTTON";
   
  /**
   * Dialog for exporting the browser properties to a file under a new tab name.
   */
  private static final String
    EXPORT_WINDOW_TAB = "BROWSER_PROP_EXPORT_WND";
  /** custom dialog handlers -> Window closure */
  private final MethodProc acceptProc = new MethodProc(this, "doOk");
  private final MethodProc cancelProc = new MethodProc(this, "doCancel");
  /** default properties file name */
  private static final String DEFAULT_FILENAME = "browser-view.qcon";
  /** default tab name suffix */
  private static final String DEFAULT_NAME_SUFFIX = "_VIEW";
  /**
   Prepares the export dialog with default values.
   */
  public ExportWindow(BrowserPropertiesManager propertiesManager)
  {
    super("BroPropExpWindow");
    
    this.propertiesManager = propertiesManager;
    TabDefinitionBlock tabdef =
      Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(EXPORT_WINDOW_TAB);

    // tworzy bezoknowy obiekt wyliczenia układu okna
    RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
    // Both button plugins stay registered only while recEd is built, so createControl supplies the
    // OK and Cancel buttons of this window only.
    TriggerPluginHandle controlHandOkButton =
      TriggerManager.register(new CreateControlTriggerSelector(EXPORT_WINDOW_TAB, FN_OK_BUTTON), this, false);
    TriggerPluginHandle controlHandCancelButton =
      TriggerManager.register(new CreateControlTriggerSelector(EXPORT_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);

    /* tworzy okno z triggerem na buttony
     */
    recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
    // The form starts from an empty record; the params below fill it.
    recEd.setRecord(new Record());
    
    // ustawia wartości parametry startowe
    String defName = new String(Application.app.getLocalPath());
    // A non-empty local path gets a trailing '/'. An empty path stays empty, which leaves a bare
    // file name.
    if (!defName.equals("") && defName.charAt(defName.length()-1) != '/')
    {
      defName += '/';
    }
    dirParam = recEd.getParamManager().getOrCreateControlParam(FN_DIR);
    dirParam.set(defName);
    fileNameParam = recEd.getParamManager().getOrCreateControlParam(FN_FILENAME);
    fileNameParam.set(DEFAULT_FILENAME);
    String tabName = propertiesManager.getBrowserTabDefBlock().getTabName();
    Param origParam = recEd.getParamManager().getOrCreateControlParam(FN_ORIGNAME);
    origParam.set(tabName);
    nameParam = recEd.getParamManager().getOrCreateControlParam(FN_NEWNAME);
    // Default target name; for example, tab "ORDERS" becomes "ORDERS_VIEW".
    nameParam.set(tabName+DEFAULT_NAME_SUFFIX);

    // usuwa z obsługi plugin tworzący buttony
    TriggerManager.unregister(controlHandOkButton);
    TriggerManager.unregister(controlHandCancelButton);
    
    // skróty klawiszowe działające jak OK i CANCEL
    recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), cancelProc);
    recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptProc);
  }

  /**
   Shows the dialog centered over the parent window.
   @param mp modal parent for the dialog
   @param parentw parent window
   */
  @Override
  public void runCenter(ModalParent mp, Window parentw)
  {
    this.mp = mp;
    this.parentw = parentw;
    recEd.runCenter( mp, parentw);                                                  // uruchamia okno dialogowe
  }

  /**
   Define buttons in this Dialog box.
   <br>Object of this class is registered as plugin interface for Record Dialog instance.
   <br>Creates 2 push buttons.
   */
  public CreateControlTriggerResult createControl(Param controlParam, String fieldId, 
                                                   int mask, FieldControlManager fldmgr)
  {
    String
        btn_string = null;
    FieldControl
        control = null;
    RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();

    // buttony OK lub CANCEL
    if (fieldId.equals(FN_OK_BUTTON))
    {
      btn_string = retdb.getLabel(fieldId);

      control = new ButtonField(new Action(acceptProc, true, btn_string));
      return new CreateControlTriggerResult(control);
    }
    else if (fieldId.equals(FN_CANCEL_BUTTON))
    {
      btn_string = retdb.getLabel(fieldId);

      control = new ButtonField(new Action(cancelProc, true, btn_string));
      return new CreateControlTriggerResult(control);
    }
    // Any field other than the two buttons gets null from this plugin.
    return null;
  }
  
  ///////////////////////////////////// Actions ///////////////////////////////////////
  /**
   Called when OK button clicked.
   */
  public void doOk()
  {
    String fname = fileNameParam.getString();
    // A missing directory counts as "".
    String fdir = dirParam.getString("");
    // The dialog stays open when no file name is given.
    if (fname == null || fname.equals(""))
    {
      Application.app.messageBox(
          Window.getModalParentFromWindow( recEd), Application.app.translate( "QLINE",
          "B\u0142\u0105d"), Application.app.translate( "QLINE",
          "Nie podano nazwy pliku."), MessageWindow.STYLE_OK);
      return;
    }
    String path = fdir;
    // Adds '\' only when the directory ends in neither '\' nor '/'; the default directory from the
    // constructor already ends in '/'.
    if (!path.equals("") && !path.endsWith( "\\") && !path.endsWith( "/"))
    {
      path += "\\";
    }
    path += fname;
    // For an existing file, a result of MessageWindow.NO cancels and keeps the dialog open. Any other answer goes
    // on with the same path.
    if ((new File( path)).exists())
    {
      MessageWindow mw = new MessageWindow(
          Application.app.translate( "QLINE", "Uwaga"), 
          Application.app.translate( "QLINE",
          "Podany plik ju\u017c istnieje.\nCzy doklei\u0107 rezultat na ko\u0144cu pliku?"),
          MessageWindow.STYLE_YES_NO, MessageWindow.NO);
      mw.runCenter( Window.getModalParentFromWindow( recEd), recEd);
      if (mw.getResult() == MessageWindow.NO)
      {
        return;
      }
    }

    String
      title = new String( Application.app.translate( "QLINE", "Koniec eksportu")),
      result = new String( Application.app.translate( "QLINE", "Eksport przebieg\u0142 pomy\u015blnie"));
    // Any exception from building or running the exporter turns the message into an error report.
    // The stack trace goes to System.out.
    try
    {
      PropertiesTabExporter pte = new PropertiesTabExporter(propertiesManager, new qline.io.File(path),
          nameParam.getString());
      pte.export();
    }
    catch( Exception e)
    {
      title = new String( Application.app.translate( "QLINE", "B\u0142\u0105d"));
      result = new String( Application.app.translate( "QLINE",
        "UWAGA !!! Nast\u0105pi\u0142y b\u0142\u0119dy w trakcie operacji\nEksport nie zosta\u0142 wykonany poprawnie"));
      e.printStackTrace( System.out);
    }
    // The result message is shown and the window then closes, whether or not the export succeeded.
    Application.app.messageBox( Window.getModalParentFromWindow( recEd),
      title, result, MessageWindow.STYLE_OK);
    
    // zamyka okno
    recEd._runClose();
  }

  /**
   Called when Cancel button clicked.
   */
  public void doCancel()
  {
    recEd._runClose();
  }
}

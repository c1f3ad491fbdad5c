/*
 * Implements ProcessCommunicator with modal windows opened over one ModalParent. At most one of a
 * progress counter, a progress bar or an info window is active: each start method requires none to
 * be open, and stop closes whichever is open while keeping the cancel state for isCanceled. Title
 * and message are stored and pushed to the active component. Errors accumulate until showErrors
 * joins them into one message box, and the askParams variants run a record edit in insert mode.
 */
package qline.qwindows;

import qline.application.Application;
import qline.application.ProgressBar;
import qline.application.ProgressCounter;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyRecord;
import qline.misc.TextWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class WinProcessCommunicator implements ProcessCommunicator
    {
    private SimpleProgressBar spg;
    private ProgressCounter spc;
    private ModalInfoWindow miw;
    private ModalParent mp;
    /**
     * Holds the cancel state read at stop. It is reset when a counter or bar starts, but not when
     * an info window starts.
     */
    private boolean canceled = false;
    private Array errors;
    private String title="";
    private String message="";
    
      public WinProcessCommunicator(Window w)
      {
        this(Window.getModalParentFromWindow(w));
      }
    
      public WinProcessCommunicator(ModalParent mp) 
          {errors=new Array(); this.mp=mp;}


      public ModalParent getModalParent() { return mp; }

    public void showTextFile(String fileName)
    {
    TextWindow txtw = new TextWindow(fileName);
    txtw.runCenter(mp,null);
    }
    
    
    /**
     * Reports through Basic.error when the active state differs from expectedOn. An open info
     * window counts as active, so it also blocks starting a counter, a bar or a question.
     */
    private void checkCounter(boolean expectedOn) 
    {
    boolean shown=hasProgressComponent();
    if (shown==expectedOn) return;
    if (expectedOn) Basic.error("Uninitialized Progress component!");
    else Basic.error("Already initialized Progress component!");
    }

    /**
     * The bar wins if both are set. The info window is not a ProgressBar, so with only it open
     * this reports the error and returns null.
     */
    private ProgressBar getProgressComponent()
    {
    if (spg!=null) return spg;
    if (spc!=null) return spc;
    Basic.error("Uninitialized Progress component!");
    return null;
    }
    
    private boolean hasProgressComponent()
    {
    if ((spg==null)&&(spc==null)&&(miw==null)) return false;
    return true;
    }
    
    public void incProcess() 
    {
    checkCounter(true);
    getProgressComponent().inc();
    }

    public void startCounter(String info)
    {
    canceled=false;
    checkCounter(false);
    // Takes the current title and message, so setTitle and setMessage must come first for them to
    // appear from the start.
    spc=new ProgressCounter(mp,title,message,info, true);
    spc.run();
    }
    
    public void startInfo(String message)
    {
    checkCounter(false);
    miw=Application.app.showModalInfo(mp,title,message);
    }
    
    public void startProgressBar(long maxValue) 
    {
    canceled=false;
    checkCounter(false);
    spg=new SimpleProgressBar(mp,title,maxValue, true);
    spg.run(); 
    }
        
    public void stop()
    {
    // The info window is closed first. For a counter or bar, its cancel state is read before stop,
    // and the fields are cleared so that another start is allowed.
    if (miw!=null) {Application.app.hideModalInfo(miw); miw=null;}
    if (!hasProgressComponent()) return;
    canceled=getProgressComponent().isCanceled();                                               
    getProgressComponent().stop();                                               
    spc=null; spg=null; 
    }
    
    public boolean isCanceled()
    {
    // Read live from the running component, otherwise the value kept by the last stop.
    if ((spg!=null)||(spc!=null))
        return getProgressComponent().isCanceled(); else return canceled;
    }

    public boolean hasErrors() 
    { if (errors.getSize()>0) return true; else return false; }
    
    public void showMessage(String text)
    {
    Application.app.messageBox(mp, title, text, MessageWindow.STYLE_OK);
    }

    public void addError(String error) { errors.add(error); }
    
    public void setMessage(String text)
    {
    message=text;
    // Only a counter takes the message; a bar is built without one.
    if (spc!=null) spc.setMessage(text);
    }
    public boolean askOKCancelQuestion(String question, boolean defaultanwser)
    {
    checkCounter(false);
    // Both branches treat a result of MessageWindow.OK as acceptance. They differ only in the last argument, OK or
    // CANCEL, which defaultanwser selects.
    if (defaultanwser)
      { if (Application.app.messageBox(mp,title, 
                   question,MessageWindow.STYLE_OK_CANCEL,MessageWindow.OK)
                     ==MessageWindow.OK) return true; else return false; }
    else
      { if (Application.app.messageBox(mp,title, 
                   question,MessageWindow.STYLE_OK_CANCEL,MessageWindow.CANCEL)
                     ==MessageWindow.OK) return true; else return false; }
    }
    
    public boolean askYesNoQuestion(String question, boolean defaultanwser)
    {
    // Both branches treat a result of MessageWindow.YES as yes. The last argument is YES or NO, depending on
    // defaultanwser.
    checkCounter(false);
    if (defaultanwser)
      { if (Application.app.messageBox(mp,title, 
                   question,MessageWindow.STYLE_YES_NO,MessageWindow.YES)
                     ==MessageWindow.YES) return true; else return false; }
    else
      { if (Application.app.messageBox(mp,title, 
                   question,MessageWindow.STYLE_YES_NO,MessageWindow.NO)
                     ==MessageWindow.YES) return true; else return false; }
    }

    
    public void setTitle(String s) 
    {
    title=s; 
    if ((spg!=null)||(spc!=null)) getProgressComponent().setTitle(title);
    }

    public FinalRecord askParams(String tabname, 
                                 qline.database.Transaction tr,
                                 FinalRecord record)
    {
      ReadOnlyRecord rec=
      RecordEditWindow.
      runRecordEdit(tr,mp, tabname, record, RecordEditWindow.EDIT_STATUS_INSERT);
      // A null result from the edit window is passed on as null.
      if (rec==null) return null;
      return rec.makeFinal();
    }

    public FinalRecord askParams(String tabname, 
                                 String title,
                                 qline.database.Transaction tr,
                                 FinalRecord record)
    {
      ReadOnlyRecord rec=
      RecordEditWindow.
      runRecordEdit(tr,mp, tabname, title, record, RecordEditWindow.EDIT_STATUS_INSERT);
      if (rec==null) return null;
      return rec.makeFinal();
    }
    
    public FinalRecord askParams(String tabname, 
                                 qline.database.Transaction tr,
                                 boolean saveParams,
                                 boolean islocal)
    {
      ReadOnlyRecord rec=null;
      // With saveParams the edit uses stored parameters; otherwise it starts from
      // FinalRecord.ZERO.
      if (saveParams)
      rec=RecordEditWindow.
      runRecordEditWithParams(tr,mp, tabname, islocal);
      else
      rec=RecordEditWindow.
      runRecordEdit(tr,mp, tabname, FinalRecord.ZERO, RecordEditWindow.EDIT_STATUS_INSERT);
      if (rec==null) return null;
      return rec.makeFinal();
    }

    public FinalRecord askParams(RecordEditTabDefBlock recEdTabDef, 
                                 qline.database.Transaction tr,
                                 ReadOnlyRecord record)
    {
      ReadOnlyRecord rec=
      RecordEditWindow.
      runRecordEdit(tr,mp, recEdTabDef, record, RecordEditWindow.EDIT_STATUS_INSERT);
      if (rec==null) return null;
      return rec.makeFinal();
    }

    public boolean showErrors()
    {
    // Returns false when there is nothing to show. Messages are joined with newlines under a
    // translated heading, and the list is not cleared, so a later call shows them again.
    if (errors.getSize()==0) return false;
    String msg="";
    for (int i=0; i< errors.getSize(); i++)
      {
      if (i>0) msg+="\n";
      msg+=errors.getString(i);
      }
    Application.app.messageBox(mp,Application.app.translate("QLINE","Wyst\u0105pi\u0142y b\u0142\u0119dy:"),msg,MessageWindow.STYLE_OK);
    return true;
    }

  public void beep()
  {
  // The beep runs on its own thread so the caller does not wait for it.
  Thread t = new Thread()
    {
    public void run()
    {
     java.awt.Toolkit.getDefaultToolkit().beep();
    }
    };
   t.start();
  }

  public void addError(Throwable t)
  {
  // A throwable without a message is recorded with a fixed fallback text.
  String msg=t.getMessage(); if (msg==null) msg="Nieznany b\u0142\u0105d";
  addError(msg);
  }

  public boolean isProgressComponentShown()
    { return hasProgressComponent(); }

  public void startProgressBar(String title, int size)
    {
    // Set first so that the bar is created with this title.
    setTitle(title);
    startProgressBar(size);
    }  
    
    public void startProgressBar(String title, qline.database.Table t)
    {
    // The record count is narrowed to int, and the table is moved to its first record before the
    // bar starts.
    int size=(int) t.getRecordCount();
    t.setFirst();
    startProgressBar(title, size);
    }  
  
}

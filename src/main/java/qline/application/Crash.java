/*
 * Handles an uncaught throwable by printing its stack trace and saving what it can under the crash
 * folder. First the local out.txt is copied to a file stamped with the date and time. Next an
 * EDIT_CRASH_RAPORT form opens, pre-filled with the exception text, so the user can describe the
 * error. Then a report is written with the error, the time, the user, the form answers and out.txt
 * again. If any write fails, the report is written once more under a second file name.
 */
package qline.application;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import qline.basics.Date;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Time;
import qline.io.File;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;

public class Crash {

  private static boolean isErrorRaport=true;

  /**
   * Copies out.txt line by line, read as windows-1250.
   */
  private static void copyOutToStream(PrintWriter pw) throws IOException {
    BufferedReader br=new BufferedReader(
      new InputStreamReader(
        new FileInputStream(Application.app.getLocalPath()+"out.txt"),
        "windows-1250"));
    String ln;
    while((ln=br.readLine())!=null) {
      pw.println(ln);
    }
    br.close();
  }


  /**
   * Prints the error, the time and the logged user. When the form gave a result, it adds the
   * WHO_ENTER, CONTACT, ISAGAIN and DESCR values, then ends with a full copy of out.txt.
   */
  private static void writeRaport(PrintWriter pw, String err,ReadOnlyRecord res, Date today, Time now) throws IOException {
    pw.println("==========================================================================");
    pw.println(err); pw.println("");
    pw.println("Czas: "+today+" - "+now);
    pw.println("Zalogowany: "+Application.app.getUserName());
    if (res!=null) {
      pw.println("Wprowadzi\u0142: "+res.get("WHO_ENTER"));
      pw.println("Kontakt: "+res.get("CONTACT"));
      pw.println("Czy b\u0142\u0105d by\u0142 wcze\u015bniej zg\u0142aszany? "+res.get("ISAGAIN"));
      pw.println("Opis:\n"+res.get("DESCR"));
    }
    pw.println("--------------------------------------------------------------------------");
    copyOutToStream(pw);
    pw.println("==========================================================================");
  }


  public static void runErrorRaport(Throwable t) {
    t.printStackTrace();
    // Without a config holder the form definition cannot be loaded, so only the stack trace is
    // printed.
    if (Application.app.getConfigHolder()==null) return;
    isErrorRaport=false;

    final String err=t.toString();

    final Date today = Date.getCurrent();
    final Time now = Time.getCurrentDST();
    // Used in every file name, with the time formatted as e.g. 14.05.09.
    final String today_now=today.toString()+"-"+now.toString("hh.mm.ss");

    ReadOnlyRecord res=null;
    boolean failure=false;

    System.out.flush();
    System.err.flush();

    // Creates the crash folder under the local path if needed; lpath ends with a slash.
    File f=new File(Application.app.getLocalPath()+"crash/");
    f.mkdirs();
    String lpath=f.getAbsolutePath()+'/';

    try {
      PrintWriter pw=new PrintWriter(
        new OutputStreamWriter(
          new FileOutputStream(lpath+"out-"+today_now+".txt"),
          "windows-1250"));
      // If this copy fails, failure is set, and the report at the end is retried under the second
      // name even if the first report write succeeds.
      try { copyOutToStream(pw); } finally { pw.close(); }
    } catch(IOException ioe) {
      System.err.println("crash error 47: "+ioe);
      System.out.flush();
      System.err.flush();
      ioe.printStackTrace();
      failure=true;
    }


    final Record record=new Record();
    try {

      // The user's rights are read anew before the dialog opens: the form asks them.
      Application.app.refreshUserADM();

      RecordEditTabDefBlock recdef=new RecordEditTabDefBlock(Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock("EDIT_CRASH_RAPORT"));
      recdef.setParentRelationData(null);

      // Opened in insert mode. Lookups fill the empty record, then EXCEPTION is set before the
      // record goes to the window.
      RecordEditWindow recEd=new RecordEditWindow(recdef,false, RecordEditWindow.EDIT_STATUS_INSERT);

      recdef.runLookups(record,Application.app);
      record.put("EXCEPTION",err);
      recEd.setRecord(record);
      recEd.runCenter(null);
      res=recEd.getResult();
    } catch(Throwable tt) {
      // Any error while showing the form ends the method, so only the plain copy of out.txt
      // remains.
      return;
    }

    try {
      // U marks a report with form answers and S one without, e.g. out.txt-U-<date>-14.05.09.txt.
      PrintWriter pw=new PrintWriter(
        new OutputStreamWriter(
          new FileOutputStream(lpath+"out.txt-"+(res!=null?"U":"S")+"-"+today_now+".txt"),
          "windows-1250"));
      try { writeRaport(pw,err,res,today,now); } finally { pw.close(); }
    } catch(IOException ioe) {
      System.err.println("crash error 4: "+ioe);
      System.out.flush();
      System.err.flush();
      ioe.printStackTrace();
      failure=true;
    }

    // retry the report under the alternative file name if any write failed
    if (failure) try {
      PrintWriter pw=new PrintWriter(
        new OutputStreamWriter(
          new FileOutputStream(lpath+"out-"+(res!=null?"U":"S")+"-"+today_now+".txt"),
          "windows-1250"));
      try { writeRaport(pw,err,res,today,now); } finally { pw.close(); }
    } catch(IOException ioe) {}
  }

}

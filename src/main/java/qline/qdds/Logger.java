/*
 * Appends process log lines to a file and can also show the same text in a modal info window or a
 * message box, chosen by bit flags. The flags are 1 for modal info, 2 for the file and 4 for a
 * message box, and LOG_BOTH is 3, which is 1 | 2. The file is opened lazily by the first log call.
 * Opening creates the directory, appends, and writes a header with the date, time and user login.
 * closeLogWins hides any info window and closes the writer, so the next log call opens a new
 * stream.
 */
package qline.qdds;

import qline.application.Application;
import qline.basics.Date;
import qline.basics.Time;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.OutputStream;
import qline.io.OutputStreamWriter;
import qline.qwindows.MessageWindow;
import qline.qwindows.ModalInfoWindow;
import qline.scm.ModalParent;

public class Logger {

	  protected ModalParent mp;
	  /**
	   * Info window currently shown; it is hidden before a new one replaces it.
	   */
	  protected ModalInfoWindow mi;

	  /**
	   * Holds only the "/name" suffix until setFilename prefixes logPath, and the full path after
	   * that.
	   */
	  private String logFilename;
	  protected String logPath;

	  private OutputStreamWriter logWriter;

	  private OutputStream logOut;

	  private boolean openedStream = false;

	  
	  public static final int LOG_MODALINFO = 1;
	  public static final int LOG_OUTFILE = 2;
	  public static final int LOG_BOTH = 3;
	  public static final int LOG_MSGWINDOW = 4;

	  /**
	   * Flags used by log(String); by default, text goes to the file only.
	   */
	  private int defFlags = LOG_OUTFILE;
	  
	  public Logger(String path) {
	    logPath = new String(path);
	  }

	  public Logger(String path, String fileName) {
		    logPath = new String(path);
		    logFilename = "/" + fileName;
		  }
	  
	  private void openStream()
	  {
	    if (openedStream) {
	      return;
	    }

	    setFilename();

	    File dir = new File(logPath);
	    // Creates missing directories so the FileOutputStream can create the file inside them.
	    dir.mkdirs();

	    this.logOut = new FileOutputStream(this.logFilename, true);
	    this.logWriter = new OutputStreamWriter(new BufferedOutputStream(this.logOut));

	    this.openedStream = true;

	    String who = null;
	    if (Application.app.getUser() != null) {
	      who = Application.app.getUser().getLogin();
	    }
	    // The login appears as "null" when no user is signed in.
	    this.logWriter.writeln("\r\n" +
          Date.getCurrent().toString() + ", " + 
          		Time.getCurrentDST().toString() + ", " + 
          		who + "\r\n" +
	        "----------------------------------------------------------");
	  }

	  private void setFilename()
	  {
	    if (this.logFilename == null) {
	      Date d = Date.getCurrent();

	      int currYear = d.getYear();
	      int currMonth = d.getMonth();

	      // Year followed by a two-digit month, so month 3 becomes "03" and each month gets its
	      // own "_" file.
	      String datestamp = String.valueOf(currYear) + (
	        currMonth < 10 ? "0" : "") + currMonth;

	      this.logFilename = (this.logPath + "/_" + datestamp + ".log");
	    }
	    else
	    {
	      this.logFilename = (this.logPath + this.logFilename);
	    }
	  }




	  public void log(String content)
	  {
	    log(this.defFlags, content);
	  }

	  public void log(int flags)
	  {
	    log(flags, null);
	  }

	  public void setDefaultFlags(int flags)
	  {
	    this.defFlags = flags;
	  }

	  /**
	   * The stream is opened even when flag 2 is not set, so every call creates the file and its
	   * header.
	   */
	  public void log(int flags, String content)
	  {
	    if (!(this.openedStream)) {
	      openStream();
	    }
	    // Bit 1 replaces the info window; null content only hides the current one.
	    if ((flags & 0x1) > 0)
	    {
	      if (this.mi != null) {
	        Application.app.hideModalInfo(this.mi);
	      }
	      if (content != null) {
	        this.mi = Application.app.showModalInfo(this.mp, "Info", content);
	      }
	      else {
	        this.mi = null;
	      }
	    }
	    // Bit 4 hides any info window and, for non-null content, blocks on an OK message box.
	    if ((flags & 0x4) > 0)
	    {
	      if (this.mi != null) {
	        Application.app.hideModalInfo(this.mi);
	      }
	      this.mi = null;
	      if (content != null) {
	        Application.app.messageBox(mp, "Info", content, MessageWindow.STYLE_OK);
	      }
	    }
	    // Bit 2 writes the content, or a blank line for null.
	    if ((flags & 0x2) > 0)
	      if (content != null)
	        this.logWriter.writeln(content);
	      else
	        this.logWriter.writeln();
	  }

	  public void closeLogWins()
	  {
	    if (this.mi != null) {
	      Application.app.hideModalInfo(this.mi);
	    }
	    this.mi = null;

	    // Resetting openedStream and logFilename lets a later log call reopen the file.
	    if (this.logWriter != null) {
	      this.logWriter.close();
	      this.logWriter = null;
	      this.openedStream = false;
	      this.logFilename = null;
	    }
	  }

	  
	  /**
	   * Null until the first log call opens the stream.
	   */
	  public OutputStream getOutputStream()
	  {
		    return this.logOut;
	  }
	  
	  /**
	   * Works only while the stream is open, which is after a log call and before closeLogWins.
	   */
	  public void flush()
	  {
		    this.logWriter.flush();
	  }
	  }

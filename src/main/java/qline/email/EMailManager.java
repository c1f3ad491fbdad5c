/*
 * Runs a mailing. It sends one prepared EMail either to every record of the data source's
 * selection table or to its current record, then to each address in the semicolon-separated copy
 * list. initParams must run first, because it loads the sender account and the receiver field name
 * that send reads. Every delivery goes through the private send, which refills the shared EMail
 * and updates the EMailMessager counters. Results are logged row by row through EMailLogger, and
 * an optional after-send action receives a record describing each main delivery.
 */
package qline.email;

import qline.application.ActionDataSource;
import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.application.WindowDataAction;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.browser.BrowserWindow;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.email.senderdata.EMailAccessor;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.InputStream;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;

public class EMailManager
{
  private FieldControlManager fldmgr;
  /**
   * Shared with whatever displays progress or results. The public send resets its counters at the
   * start of each run.
   */
  private EMailMessager messager;
  private EMailSender emailSender;
  private EMailPropertiesEngine propEngine;
  private WindowDataAction afterSendMail = null;
  private ActionDataSource ads;
  private EMailAccount account;
  private String receiverField;

  public EMailManager(EMailPropertiesEngine propEngine, FieldControlManager fldmgr, ActionDataSource ads, WindowDataAction afterSendMail)
  {
    this.fldmgr = fldmgr;
    this.propEngine = propEngine;
    this.ads = ads;
    this.afterSendMail = afterSendMail;

    messager = new EMailMessager();
  }

  public boolean send(ReadOnlyRecord mainRec)
  {
    // Main params
    boolean toSelected = (mainRec.getInt("CAST",0) == 1);
    String bcAddress = mainRec.getString("BC", "");

    // Wyciąganie adresów do kopii
    Array bcArr = new Array();
    int start = 0;
    int stop = 0;

    // Splits BC on ';' and trims each piece. For "a@x;;b@y" the pieces are "a@x" and "b@y"; the
    // empty gap is skipped because start equals stop. A lone space between semicolons still adds
    // an empty entry, which later fails as having no address.
    while (start < bcAddress.length())
    {
      stop = bcAddress.indexOf(';', start);

      if (stop == -1)
        stop = bcAddress.length();

      if (start != stop)
        bcArr.add(bcAddress.substring(start, stop).trim());
      start = stop + 1;
    }

    // Ustalenie długości pola adresowego
    int mailFieldLen = 60;
    // The log column width defaults to 60. It takes the receiver field's length from the
    // save-context tab definition when that definition is found.
    if(!receiverField.equals(""))
    {
      TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(ads.getSaveContext());
      if(tabdef != null)
        mailFieldLen = tabdef.getFieldLength(receiverField);
    }

    // Creation of all classes
    EMailLogger logger = new EMailLogger(EMailConst.EMAIL_LOGFILE, mailFieldLen);
    Table t = ads.openSelectionTable();
    // The total is the selection count, or 1 when sending only to the current record, plus one per
    // copy address. It sizes the progress bar and is the total written in the log summary.
    long countRecords = (t == null)?0:t.getRecordCount();
    if (!toSelected)
      countRecords = 1;

    countRecords += bcArr.getSize();
    messager.allToSend = countRecords;
    messager.sendCorectly = 0;
    messager.sendBadly = 0;

    emailSender = new EMailSender(account);
    EMail email = new EMail();
    email.setSender(account.getSenderAddress());
    email.setAttachFiles(getAttachments());

    SimpleProgressBar spg = new SimpleProgressBar(
        Window.getModalParentFromWindow(fldmgr.getParentWindow()),
        Application.app.translate("EMAIL","Trwa wysy\u0142anie poczty E-Mail"),
        (int) countRecords, true);
    spg.run();

    logger.writeHeader();
    boolean allok = true;
    boolean ok = true;

    // Wysyłanie to select
    if (toSelected && t != null)
    {
      t.setFirst();

      while (!t.isEof())
      {
        // Cancellation is checked only in this loop; the single-record branch and the copy loop do
        // not consult it.
        if (spg.isCanceled())
          break;

        ReadOnlyRecord rec = t.get();

        // Wysyłanie
        ok = send(spg, rec, mainRec, email);
        // The bar advances after every send, as the single-record and copy branches also do.
        spg.inc();

        if (ok == false)
          allok = false;

        logger.writeRow(rec.getString(receiverField), ok, messager.mess);
        t.next();

        // The progress bar is stopped while the after-send action runs and restarted afterwards.
        // The LAST flag becomes true once the table has moved past its final record.
        spg.stop();
        runAfterSendMail(rec, mainRec, ok, t.isEof(), email);
        spg.run();
      }
    }
    else if (!toSelected)
    // Wysyłanie to single record
    {
      if (ads.get() != null)
      {
        ReadOnlyRecord rec = ads.get();

        // Wysyłanie
        ok = send(spg, rec, mainRec, email);
        if (ok == false)
          allok = false;

        spg.inc();
        logger.writeRow(rec.getString(receiverField), ok, messager.mess);

        spg.stop();
        runAfterSendMail(rec, mainRec, ok, true, email);
        spg.run();
      }
    }

    // Wysyłanie DW
    if(bcArr.getSize() > 0)
    {
      logger.writeLn("");
      logger.writeLn("DW:");
    }

    // Each copy address is put into a fresh record under the receiver field name, so the private
    // send reads it the same way. No after-send action runs for copies.
    for (int i = 0; i < bcArr.getSize(); i++)
    {
      Record rec = new Record();
      rec.put(receiverField, bcArr.getString(i));

      // Wysyłanie
      ok = send(spg,rec,mainRec,email);
      if (ok == false)
        allok = false;

      spg.inc();
      logger.writeRow(bcArr.getString(i), ok, messager.mess);
    }

    ads.disposeSelectionTable();
    spg.stop();

    try
    {
      // The counters come from the shared messager, which is reset at the start of each send.
      logger.writeSum(messager.sendCorectly, messager.sendBadly, messager.allToSend);
      logger.close();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    return allok;
  }

  private boolean send(SimpleProgressBar spg, ReadOnlyRecord adresat, ReadOnlyRecord mainRec, EMail email)
  {
    String messageField = "";
    this.messager.lastMail = adresat.getString(receiverField, "");
    this.messager.mess = "";

    email.setReceiver(adresat.getString(receiverField, ""));

    // An input stream is opened only when the FILE path exists, and it reads the path held in the
    // FILE control parameter.
    InputStream input = null;
    if (new File(mainRec.getString("FILE")).exists())
    {
      input = new FileInputStream(fldmgr.getRecordEditParamsManager().getOrCreateControlParam("FILE").getString());
    }
    spg.getTitleParam().set(Application.app.translate("EMAIL","Wysy\u0142anie maila do: ") + adresat.getString(receiverField, ""));

    String message = mainRec.getString(EMailConst.MESSAGE_FIELD, "");
    StringUtil su = new StringUtil(message);
    // Line breaks become CRLF, so "a\nb" is sent as "a\r\nb".
    message = su.stringReplace("\n", "\r\n");

    email.setContents(mainRec.getString("SUBJECT"),
        message,
        adresat.get(messageField),
        input,
        EMailConst.getExtension(mainRec.getString("FILE")),
        EMail.DEFAULT_CONTENT_TYPE);

    boolean send = false;

    // An empty receiver is never handed to EMailSender; it counts as a failure with a translated
    // no-address message. When a send fails, mess keeps the sender's abort message.
    if(!adresat.getString(receiverField, "").equals("") )
    {
      send = emailSender.send(email);

      if(!send)
        this.messager.mess = emailSender.getAbortMsg();
    }
    else
      this.messager.mess = Application.app.translate("EMAIL","Brak adresu mailowego");

    if(send)
      this.messager.incCorect();
    else
      this.messager.incBad();

    return send;
  }

  private void runAfterSendMail(ReadOnlyRecord adresat, ReadOnlyRecord mainRec, boolean send, boolean last, EMail email)
  {
    if (afterSendMail != null)
    {
      Record afterRec = new Record();
      afterRec.put("RECORD", adresat);
      afterRec.put(EMailConst.SUBJECT_FIELD, mainRec.getString(EMailConst.SUBJECT_FIELD));
      afterRec.put(EMailConst.MESSAGE_FIELD, mainRec.getString(EMailConst.MESSAGE_FIELD));
      afterRec.put("ATTACHMENTS", this.getAttachments());
      afterRec.put("DONE", new Boolean(send));
      afterRec.put("LAST", new Boolean(last));
      afterRec.put(EMailConst.EMAIL_FIELD, email);

      afterSendMail.setData(afterRec);
      afterSendMail.run();
    }
  }

  public boolean initParams()
  {
    Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
    tr = new TableGroupTransaction(tr);
    EMailAccessor accessor = new EMailAccessor(tr);
    this.account = accessor.getSenderAccount();
    tr.dispose();

    receiverField = propEngine.getSendParams().getString("ADRESAT_ID", "");

    // Returns false when the account has no outgoing server or the send parameters lack the
    // receiver-mail entry. The account and receiver field are set in either case.
    if (account.getOutServer().equals("") || propEngine.getSendParams().get(EMailConst.ADRESAT_MAIL_FIELD) == null)
      return false;

    return true;
  }

  public EMailMessager getMessager()
  {
    return messager;
  }

  private ReadOnlyArray getAttachments()
  {
    // Atachment field
    BrowserWindow bw = (BrowserWindow) fldmgr.getFieldControl(EMailConst.ATTACHMENT_FIELD);
    // Collects the FILE column of every row in the attachment browser's table. An empty table
    // gives an empty array, which EMail turns into no attachments.
    Table table = bw.getTable();

    Array attachFiles = new Array();
    table.setFirst();

    while (!table.isEof())
    {
      attachFiles.add(table.get().getString("FILE"));
      table.next();
    }

    return attachFiles;
  }
}

/*
 * Writes a plain-text report of one mailing run to a file under the application's local path. The
 * constructor creates any missing parent directories, opens the file and writes an introduction
 * with the date, time and user. The caller then writes the column header, one row per receiver,
 * any extra lines and the summary. Finally it calls close, which adds a footer and closes the
 * writer.
 */
package qline.email;

import qline.application.Application;
import qline.basics.Date;
import qline.basics.Time;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.OutputStreamWriter;

public class EMailLogger
{
  private OutputStreamWriter log;
  private String logfilename;
  /**
   * Width, in characters, of the padded address column shared by the header and every row.
   */
  private int mailFieldLen;

  public EMailLogger(String logfilename, int mailFieldLen)
  {
    this.logfilename = Application.app.getLocalPath()+logfilename;
    this.mailFieldLen = mailFieldLen;

    // Parent directories are created before the file is opened, so a nested path such as
    // logs/last_mailing.log can be written even when the folder does not yet exist.
    File flog = new File(this.logfilename);
    if (flog.hasParent())
    {
      flog = flog.getParent();
      flog.mkdirs();
    }

    log = new OutputStreamWriter(new FileOutputStream(this.logfilename, false));
    writeInv();
  }

  public void close()
  {
    log.writeString(new String("\r\n***********************************************\r\n***********************************************"));
    log.close();
  }

  public void writeLn(String name)
  {
    log.writeString(name+"\r\n");
  }

  public void writeInv()
  {
    log.writeString(new String("***********************************************\r\n"
        + "***********************************************\r\n"
        + Application.app.translate("EMAIL","Historia przebiegu wysy\u0142ania mailingu")+"\r\n"
        + Application.app.translate("EMAIL","Dzie\u0144: ") + Date.getCurrent().toString("YYYY-MM-DD")+"\r\n"
        + Application.app.translate("EMAIL","Godzina: ") + Time.getCurrentDST().toString("hh-mm-ss")+"\r\n"
        + Application.app.translate("EMAIL","U\u017cytkownik wykonuj\u0105cy mailing: ") + (Application.app.getUser()!=null?Application.app.getUser().getName():Application.app.translate("EMAIL","Nieznany"))+"\r\n\r\n\r\n"));
  }

  public void writeHeader()
  {
    // Formułowanie nagłówka
    String name = "ADRES E-MAIL";
    // The label is padded with spaces up to mailFieldLen. With the default width of 60, the
    // 12-character label gets 48 spaces, and the result and comment headings follow.
    StringBuffer paddedName = new StringBuffer(mailFieldLen);
    paddedName.replace(0, name.length(), name);

    for (int i = name.length(); i < paddedName.capacity(); i++)
      paddedName.append(' ');
    String tabHead = paddedName.toString() +" "+Application.app.translate("EMAIL","WYNIK")+"   "+Application.app.translate("EMAIL","KOMENTARZ")+"\r\n\r\n";
    log.writeString(tabHead);

    // The dash rule is as long as the whole header string, trailing line breaks included.
    StringBuffer tabLine = new StringBuffer(tabHead.length());
    for (int i = 0; i < tabHead.length(); i++)
      tabLine.append('-');
    log.writeString(tabLine.toString()+"\r\n");
  }

  public void writeRow(String name, boolean ok, String info)
  {
    StringBuffer paddedName = new StringBuffer(mailFieldLen);
    // A null address is logged as an empty but fully padded column.
    if (name == null)
      name = "";
    paddedName.replace(0, name.length(), name);

    for (int i = name.length(); i < paddedName.capacity(); i++)
      paddedName.append(' ');
    log.writeString(paddedName.toString());

    if (!ok)
      log.writeString(" "+Application.app.translate("EMAIL","B\u0141\u0104D    ")+info+"\r\n");
    else
      log.writeString(" "+Application.app.translate("EMAIL","SUKCES  ")+info+"\r\n");
  }

  public void writeSum(long correct, long failed, long all)
  {
    log.writeString("\r\n\r\n"+Application.app.translate("EMAIL","PODSUMOWANIE")+"\r\n");
    log.writeString("\r\n"+Application.app.translate("EMAIL","Wiadomo\u015bci do wys\u0142ania: ")+new Long(all));
    log.writeString("\r\n"+Application.app.translate("EMAIL","Wiadomo\u015bci wys\u0142ane poprawnie: ")+new Long(correct));
    log.writeString("\r\n"+Application.app.translate("EMAIL","Wiadomo\u015bci niewys\u0142anych (b\u0142\u0119dy): ")+new Long(failed));
  }

}

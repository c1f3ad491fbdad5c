/*
 * Writes a simple HTML file in one pass. The constructor opens the file and writes the opening
 * HTML tag. Callers then emit text, tables, rows and images. end writes the closing tag and closes
 * the stream, so it must be the last call. Text is written as given, and only writeString turns
 * newlines into BR tags.
 */
package qline.html;

import qline.application.Application;
import qline.basics.ReadOnlyArray;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.OutputStreamWriter;
import qline.io.Writer;

public class HTMLWriter {

  private Writer out;

  public static final String TERM_STRING = "\r\n";

  public HTMLWriter(String filename) {
    File f = new File(filename);
    out = new OutputStreamWriter(new BufferedOutputStream(f.openOutputStream(false)));
    out.writeString("<HTML>");
  }

  /**
   * Each '\n' becomes "<BR>", and every other character, including '<' and '&', is copied
   * unchanged. "a\nb" is written as "a<BR>b".
   */
  public void writeString(String s) {
    String n = new String();
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '\n')
        n += "<BR>";
      else
        n += s.charAt(i);
    }
    out.writeString(n);
  }

  /**
   * Appends CRLF without any BR conversion, so the line break only affects the HTML source.
   */
  public void writeStringln(String s) {
    out.writeString(s + TERM_STRING);
  }

  public void openTable(int width) {
    // A width of -1 gives a plain bordered table. Any other value is written as the table's WIDTH
    // attribute.
    if (width == -1)
      out.writeString("<TABLE BORDER>");
    else
      out.writeString("<TABLE BORDER CELLSPACING=1 CELLPADDING=1 WIDTH=" + width + ">");
  }

  public void closeTable() {
    out.writeString("</TABLE>");
  }

  public void writeImage(String url) {
    out.writeString("<IMG SRC=\"" + url + "\">");
  }

  public void writeImage(String url, int xsize, int ysize) {
    out.writeString("<IMG SRC=\"" + url + "\" WIDTH=" + xsize + " HEIGHT=" + ysize + ">");
  }

  /**
   * Emits one cell. A proc size other than -1 becomes a percent width, and right alignment sets
   * the paragraph's ALIGN. A non-null font type wraps the text in that tag, so "B" gives
   * "<B>s</B>".
   */
  public void writeTableData(String s, TableAttribObject obj) {
    out.writeString("<TD");
    if (obj.getProcSize() != -1)
      out.writeString(" WIDTH=\"" + obj.getProcSize() + "%\"");
    out.writeString("><p");
    if (obj.getRightAllign())
      out.writeString(" ALIGN=\"RIGHT\">");
    else
      out.writeString(">");

    if (obj.getFontType() != null)
      out.writeString("<" + obj.getFontType() + ">");
    out.writeString(s);
    if (obj.getFontType() != null)
      out.writeString("</" + obj.getFontType() + ">");

    out.writeString("</p></TD>");
    out.writeString(HTMLWriter.TERM_STRING);
  }

  /**
   * attribs is read by the same index as stringArray, so it needs at least as many entries, each a
   * TableAttribObject.
   */
  public void writeRow(ReadOnlyArray stringArray, ReadOnlyArray attribs) {
    out.writeString("<TR>");
    for (int i = 0; i < stringArray.getSize(); i++) {
      writeTableData(stringArray.getString(i), (TableAttribObject) attribs.get(i));
    }
    out.writeString("</TR>");
  }

  public void end() {
    out.writeString("</HTML>");
    out.close();
  }

  /**
   * Goes through writeString, so any newline in the translated footer text also becomes a BR tag.
   */
  public void writeQBS() {
    writeString("<CENTER>");
    writeString("<TABLE><TR><TD width=0%>");
    writeString("<TD width=100%><P align=center>");
    writeString("<br><br><hr><FONT size=3>" + Application.app.translate("QLINE",
        "Wydruk opracowany za pomocą oprogramowania firmy") + " <A HREF=\"http://www.vendor.example\"><i>Vendor - http://www.vendor.example </i></A></FONT>");
    writeString("</P>");
    writeString("</TABLE>");
    writeString("</CENTER>");
  }

}

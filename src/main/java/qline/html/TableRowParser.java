/*
 * Builds one row of a shared table element. It starts a new row and skips an opening tr, then lets
 * a cell parser consume each td or th until an end tag is met; any other tag or text is skipped.
 */
package qline.html;

public class TableRowParser extends Parser {
  private TableElement table;

  public TableRowParser(Parser parent, HtmlBreaker hb, TableElement table) {
    super(parent, hb);
    this.table = table;
    table.newRow();
    if (hb.isTag() && hb.getTag().getName().equals("tr")) {
      hb.next();
    }
    for (;;) {
      if (hb.isTag()) {
        if (isEndTag()) {
          // A tr counts as the end of this row but is left unread, so the table parser starts the
          // next row from it.
          if (isMyEndTag() && !hb.getTag().getName().equals("tr")) {
            hb.next();
          }
          break;
        }
        Tag tag = hb.getTag();
        String name = tag.getName();
        if (name.equals("td") || name.equals("th")) {
          new TableCellParser(this, hb, table);
        } else {
          hb.next();
        }
      } else { // to musi byc tekst bo to przeciez juz nie moze byc element
        hb.next();
      }
    }
  }

  protected boolean isMyEndTag() {
    Tag tag = hb.getTag();
    if (tag == HtmlBreaker.END_TAG) {
      return true;
    }
    String name = tag.getName();
    if (name.equals("/tr") || name.equals("tr")) {
      return true;
    }
    return false;
  }

  public Element getElement() {
    return null;
  }
}

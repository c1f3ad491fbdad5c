package qline.html;

/**
 * Parses a <table> into a TableElement, reading layout attributes from the opening tag and handing
 * each row to a TableRowParser.
 */
public class TableParser extends Parser {
  private TableElement table;

  public TableParser(Parser parent, HtmlBreaker hb) {
    super(parent, hb);
    table = new TableElement();
    if (hb.isTag()) {
      Tag tag = hb.getTag();
      if (tag.getName().equals("table")) {
        String s;
        s = tag.getValue("border");
        if (s != null) {
          // A border value that is not a decimal number is ignored.
          try {
            table.setBorderSize(Integer.valueOf(s, 10));
          } catch (NumberFormatException e) {
          }
        } else if (tag.getAttributes().getFields().find("border") != -1) {
          table.setBorderSize(1);
        }
        s = tag.getValue("cellpadding");
        if (s != null) {
          try {
            table.setCellPadding(Integer.valueOf(s, 10));
          } catch (NumberFormatException e) {
          }
        }
        s = tag.getValue("cellspacing");
        if (s != null) {
          try {
            table.setCellSpacing(Integer.valueOf(s, 10));
          } catch (NumberFormatException e) {
          }
        }
        s = tag.getValue("bgcolor");
        if (s != null) {
          // Everything up to and including '#' is dropped, so "#ff8000" is parsed as hex 0xFF8000.
          // Non-hex text is ignored.
          if (s.indexOf('#') != -1) {
            s = s.substring(s.indexOf('#') + 1);
          }
          try {
            table.setBgColor(Integer.valueOf(s, 16));
          } catch (NumberFormatException e) {
          }
        }
        s = tag.getValue("align");
        if (s != null) {
          String val = tag.getValue("align");
          if (val != null) {
            // Matching ignores case. TableView centers the table for 3 and right-aligns it for 2.
            // Any other value keeps the default.
            val = val.toLowerCase();
            if (val.equals("center")) {
              table.setAlign(3);
            } else if (val.equals("right")) {
              table.setAlign(2);
            }
          }
        }
      }
    }
    for (;;) {
      if (hb.isTag()) {
        if (isEndTag()) {
          // Only "/table" or the END_TAG sentinel is consumed. Any other end tag stays for the
          // enclosing parser, but the table is closed in both cases.
          if (isMyEndTag()) {
            hb.next();
          }
          table.endTable();
          break;
        }
        Tag tag = hb.getTag();
        // gdy jestem w <tr>, <td> lub <th> to to moj podelement jest nastepny
        // <tr>. Jak natrafie na poczatek <td> lub <th> to robie <tr>, <td>
        String name = tag.getName();
        if (name.equals("tr")) {
          new TableRowParser(this, hb, table);
        } else {
          // A cell with no <tr> before it still gets its own row parser, which opens a row around
          // it.
          if (name.equals("td") || name.equals("th")) {
            new TableRowParser(this, hb, table);
          } else {
            hb.next();
          }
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
    return name.equals("/table");
  }

  /**
   * Row and cell tags never end the table, whatever the parent's rule says.
   */
  public boolean isEndTag() {
    Tag tag = hb.getTag();
    String name = tag.getName();
    if (name.equals("tr") || name.equals("td") || name.equals("th")) {
      return false;
    }
    return super.isEndTag();
  }

  public Element getElement() {
    return table;
  }
}

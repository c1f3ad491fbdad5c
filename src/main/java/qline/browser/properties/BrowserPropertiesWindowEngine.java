/*
 * Connects a browser's properties to its properties window through a helper database table named
 * BROWSER_COLUMNS_PROPERTIES. The constructor writes one row per layout column, and the window
 * edits those rows plus the header record from buildPropertiesRecord. rebuildPropertiesManager
 * converts both back into the manager's forms and calls its rebuild. dispose deletes the table, so
 * it must come after the last read. Each method opens, accepts and disposes a transaction of its
 * own.
 */
package qline.browser.properties;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.Transaction;
import qline.scm.Color;

class BrowserPropertiesWindowEngine
{
  /** Pole z zakładki dla domyślnego tytułu */
  static final String FIELD_DEFAULT_TITLE = "DEFAULT_TITLE";
  
  private BrowserPropertiesManager propertiesManager;
  private BrowserProperties properties;
  
  public BrowserPropertiesWindowEngine(BrowserPropertiesManager propertiesManager)
  {
    this.propertiesManager = propertiesManager;
    this.properties = propertiesManager.getProperties();
    buildLayoutTable();
  }
  
  /** Uzupełnia tabelę pomocniczą z opcjami Layout */
  private void buildLayoutTable()
  {
    Transaction tr = Application.app.getBaseTabDefBlock("BROWSER_COLUMNS_PROPERTIES")
      .getBaseNode().createTransaction();
    Table table = tr.openTable("BROWSER_COLUMNS_PROPERTIES", "ID");
    TabDefinitionBlock tabDef = propertiesManager.getBrowserTabDefBlock().getTabDefinitionBlock();
    // Rows are added in layout order, which rebuildPropertiesManager depends on when it matches
    // rows to columns by position.
    for (int i = 0; i < propertiesManager.getLayout().getColumnsCount(); i++)
    {
      ColumnInfo column = propertiesManager.getLayout().getColumnInfo(i);
      ConfigTableLine line = tabDef.getTableLine(column.getId());
      ConfigTableFieldNAME nameObj = (ConfigTableFieldNAME)line.getColumnOrDefault("NAME");
      Record r = table.newRecord();
      // The colour is stored as a hex string, and rebuildPropertiesManager parses it back into an
      // RGB int.
      r.put("BgColor", column.getBackgroundColor().toHexString());
      r.put("Id", column.getId());
      r.put("Len", column.getVisibleLength());
      // DefaultName always comes from the tab definition's NAME, while Name holds the column's
      // current, possibly edited name.
      r.put("DefaultName", nameObj.getName());        // domyślna nazwa from tabdef
      r.put("Name", column.getName());                 // w tabeli może być zapisana nazwa edytowana
      // Stores the index into ColumnInfo.FONT_NAMES_ARRAY rather than the name: "Arial" gives 1,
      // and a font not in the list gives -1.
      r.put("FontName", column.findFontIndex());
      r.put("FontStyle", column.getFontStyle());
      r.put("Vis", column.isVisible() ? 1 : 0);
      table.add(r);
    }
    table.dispose();
    tr.acceptTransaction();
    tr.dispose();
  }
  
  /**
   * Tworzy rekord z opcjami dla okna właściwości
   */
  public ReadOnlyRecord buildPropertiesRecord()
  {
    Record rec = new Record();
    rec.put(FIELD_DEFAULT_TITLE, propertiesManager.getBrowserTabDefBlock().getTabDefinitionBlock()
        .getHeaderStringEntry("TITLE", BrowserTabDefBlock.DEFAULT_TITLE));
    rec.put("TITLE", properties.getTitle());
    // A missing header entry defaults to "BIG". NONE maps to 0, SMALL to 1 and any other string to
    // 2, so an unknown stored value comes back from rebuildPropertiesManager as BIG.
    String toolbarType = (String)properties.getHeaderEntry("TOOLBAR_TYPE", "BIG");
    // właściwość przechowywana jako string, a w formatce zmienna Int
    rec.put("TOOLBAR_TYPE", 
        toolbarType.equals("NONE") ? 0 :
        toolbarType.equals("SMALL") ? 1 : 2);
    rec.put("ORDERSBAR", properties.hasOrderBar() ? 1 : 0);
    rec.put("VERT_CURSORS", properties.hasVertCursors() ? 1 : 0);
    rec.put("VERT_ROWS_COUNT", properties.getVertRowsCount());
    rec.put("VERT_MOVE_MATIC", properties.getVertMoveMatic());
    rec.put("ROW_HEIGHT", properties.getRowHeight());
    return rec;
  }
  
  /** Wywoływane po zamknięciu okna */
  public void dispose()
  {
    // usuń tabelę pomocniczą z danymi layout z bazy danych
    Transaction tr = Application.app.getBaseTabDefBlock("BROWSER_COLUMNS_PROPERTIES")
      .getBaseNode().createTransaction();
    Table table = tr.openTable("BROWSER_COLUMNS_PROPERTIES", "ID");
    table.deleteTable();
    table.dispose();
    tr.acceptTransaction();
    tr.dispose();    
  }
  
  /** Korekta propertiesManagera
   * @param rec zmienione właściwości lub null jeśli rezygnacja z rekompilowania
   */
  public void rebuildPropertiesManager(ReadOnlyRecord rec)
  {
    Record propertiesRec = null;
    Array layoutArr = null;
    
    // A null rec means the window was cancelled. Both propertiesRec and layoutArr stay null, but
    // rebuild is still called with the recent record.
    if (rec != null)
    {
      propertiesRec = new Record();
      propertiesRec.put("TITLE", rec.get("TITLE"));
      int toolbarType = rec.getInt("TOOLBAR_TYPE");
      // This reverses buildPropertiesRecord's mapping, and any value other than 0 or 1 becomes
      // "BIG".
      propertiesRec.put("TOOLBAR_TYPE", toolbarType == 0 ? "NONE" :
          toolbarType == 1 ? "SMALL" : "BIG");
      // The flags go back as strings, and any nonzero value counts as "TRUE".
      propertiesRec.put("ORDERSBAR",
          rec.getInt("ORDERSBAR") == 0 ?
          "FALSE" : "TRUE");
      propertiesRec.put("VERT_CURSORS",
          rec.getInt("VERT_CURSORS") == 0 ?
          "FALSE" : "TRUE");
      propertiesRec.put("VERT_ROWS_COUNT",
          rec.getInt("VERT_ROWS_COUNT"));
      propertiesRec.put("VERT_MOVE_MATIC",
          rec.getInt("VERT_MOVE_MATIC"));
      propertiesRec.put("ROW_HEIGHT",
          rec.get("ROW_HEIGHT"));
      
      // przepisz z tabeli pomocniczej Array
      layoutArr = new Array();
      Transaction tr = Application.app.getBaseTabDefBlock("BROWSER_COLUMNS_PROPERTIES")
        .getBaseNode().createTransaction();
      Table table = tr.openTable("BROWSER_COLUMNS_PROPERTIES", "ID");
      table.setFirst();
      while (table.isCurrent())
      {
        Record columnRec = new Record(table.get());
        columnRec.put("BgColor", (new Color(
            columnRec.getString("BgColor"))).getRGB());
        // The stored font index is turned back into the font name. A font outside the list (-1)
        // stays the column's own; rows follow the layout's column order.
        int fontIndex = columnRec.getInt("FontName");
        // layoutArr.getSize() is the number of rows copied so far, which is the position of the
        // current row. For example, on the third row the size is 2, so an unlisted font falls back
        // to the name held by layout column 2.
        columnRec.put("FontName", fontIndex < 0 ?
            propertiesManager.getLayout().getColumnInfo(layoutArr.getSize()).getFontName() :
            ColumnInfo.FONT_NAMES_ARRAY[fontIndex]);
        layoutArr.add(columnRec);
        table.next();
      }
      table.dispose();
      tr.acceptTransaction();
      tr.dispose();
    }
    // The recent record is passed on both paths, so a cancel also rebuilds the manager, with null
    // for the changed parts.
    propertiesManager.rebuild(propertiesManager.getRecentRec(), propertiesRec, layoutArr);
  }
  
  /** Zwraca true, jeśli istnieje przynajmniej jedna kolumna widoczna
   * (w tabeli pomocniczej)
   */
  public boolean hasVisibleColumn()
  {
    boolean hasVisibleColumn = false;
    Transaction tr = Application.app.getBaseTabDefBlock("BROWSER_COLUMNS_PROPERTIES")
      .getBaseNode().createTransaction();
    Table table = tr.openTable("BROWSER_COLUMNS_PROPERTIES", "ID");
    table.setFirst();
    while (table.isCurrent())
    {
      ReadOnlyRecord columnRec = table.get();
      // A row without Vis counts as visible. The scan stops at the first visible row, and an empty
      // table yields false.
      if (columnRec.getInt("Vis", 1) == 1)
      {
        hasVisibleColumn = true;
        break;
      }
      table.next();
    }
    table.dispose();
    tr.acceptTransaction();
    tr.dispose();    
    return hasVisibleColumn;
  }
  
}

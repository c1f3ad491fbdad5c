package qline.browser.properties;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.database.Table;
import qline.recordedit.RecordEditParamsManager;
import qline.recordedit.RecordEditWindow;

/** Zarządzenie eventami okna properties */
public class BrowserPropertiesWindowEventManager
{
  /**
   * A field named X + "_Edit" mirrors column X of the helper table; for example, "BgColor_Edit"
   * mirrors "BgColor".
   */
  private static final String FIELD_SUFFIX = "_Edit";
  private static final String FIELD_BACKGROUND_COLOR = "BgColor"+FIELD_SUFFIX;
  private static final String FIELD_VISIBLE = "Vis"+FIELD_SUFFIX;
  
  /**
   * Links the columns grid with the form's "*_Edit" fields. _change writes the edit fields into
   * the current row, and _refresh loads the current row into them. The canChange and canRefresh
   * flags stop each handler from setting off the other.
   */
  private final MethodProc changeProc = new MethodProc(this, "_change");
  private final MethodProc refreshProc = new MethodProc(this, "_refresh");
  
  private RecordEditWindow recEdit;    
  
  private Array fieldsChange = new Array();
  
  /** Pokazuje, czy aktywny jest moduł
   * @see _refresh
   */
  private boolean canRefresh;
  /** Pokazuje, czy aktywny jest moduł
   * @see _change
   */
  private boolean canChange;
  
  public BrowserPropertiesWindowEventManager(RecordEditWindow recEdit)
  {
    this.recEdit = recEdit;
    ReadOnlyArray arr = recEdit.getFieldControlManager().getRecordEditTabDefBlock().getTabDefinitionBlock().getAllTableFields();
    for (int i = 0; i < arr.getSize(); i++)
    {
      String s = arr.getString(i);
      // Edit fields are collected only here. Fields added to the form later are not mirrored.
      if (s.endsWith(FIELD_SUFFIX))
      {
        fieldsChange.add(s);
      }
    }
    
    // ustawia odpowiednie przepinki na obsługę zarządzenia zmianami parametrów
    BrowserWindow bwColumns =
      (BrowserWindow)recEdit.getFieldControlManager().getFieldControl(
        "BROWSER_COLUMNS_PROPERTIES");
    // A cursor move in the columns grid reloads the edit fields.
    bwColumns.setChangePosProc(refreshProc);
    // modyfikacja parametrów
    RecordEditParamsManager rePm = recEdit.getFieldControlManager().getRecordEditParamsManager();
    canRefresh = true;
    canChange = true;
    // dopisz do listy callbacków procedurę _change()
    for (int i = 0; i < fieldsChange.getSize(); i++)
    {
      rePm.getOrCreateRecordParam(fieldsChange.getString(i)).addChangeProc(changeProc);
    }
    // BgColor_Edit is also watched through its control param, not only its record param.
    rePm.getOrCreateControlParam(FIELD_BACKGROUND_COLOR).addChangeProc(changeProc);
  }
  
  /** Event: wywoływane po zmianie dla aktywnego wiersza wejściowego
   * na edytowanym oknie, uaktualnia tabelę w bazie danych okna Layout
   */
  public void _change()
  {
    if (!canChange) return;
    
    BrowserWindow bwColumns =
      (BrowserWindow)recEdit.getFieldControlManager().getFieldControl(
        "BROWSER_COLUMNS_PROPERTIES");
    Table t = bwColumns.getTable();
    // With no current row, such as an empty table, nothing is written.
    if (!t.isCurrent()) return;
    // zmodyfikowany rekord
    Record r = new Record(t.get());
    // pobranie ze zmodyfikowanych parametrów i uaktualnienie rekordu w tabeli
    RecordEditParamsManager rePm = recEdit.getFieldControlManager().getRecordEditParamsManager();
    // Refresh is blocked only while the record is built. It is enabled again before tryModify, so
    // a refresh caused by the modification still runs.
    canRefresh = false;
    
    for (int i = 0; i < fieldsChange.getSize(); i++)
    {
      String fieldIdEdit = fieldsChange.getString(i);
      // Strips the suffix; for example, "Len_Edit" (8 chars) minus 5 gives "Len".
      String fieldId = fieldIdEdit.substring(0, fieldIdEdit.length()-FIELD_SUFFIX.length());
      r.put(fieldId, rePm.getOrCreateControlParam(fieldIdEdit).get());
    }
    canRefresh = true;      
    t.tryModify(r);
    // The columns browser has its own transaction: accepting it makes the change visible to the
    // engine, which reads and empties the table in transactions of its own.
    bwColumns.doRefresh(true);
  }
  
  /** Event: wywoływane po zmianie aktywnego wiersza wejściowego
   * na oknie bazowym lub na obserwowanym (edytowanym), uaktualnia
   * pola edycyjne okna
   * (@see _change())
   */
  public void _refresh()
  {
    if (!canRefresh) return;
    
    BrowserWindow bwColumns =
      (BrowserWindow)recEdit.getFieldControlManager().getFieldControl(
        "BROWSER_COLUMNS_PROPERTIES");
    Table t = bwColumns.getTable();
    if (!t.isCurrent()) return;
    // aktualny rekord
    ReadOnlyRecord r = t.get();
    // ustawienie parametrów edycyjnych z aktualnego rekordu
    RecordEditParamsManager rePm = recEdit.getFieldControlManager().getRecordEditParamsManager();
    // set() fires the change callbacks, so _change is blocked while the params are loaded. Without
    // this, the row would be written back from params only partly updated.
    canChange = false;
    for (int i = 0; i < fieldsChange.getSize(); i++)
    {
      String fieldIdEdit = fieldsChange.getString(i);
      String fieldId = fieldIdEdit.substring(0, fieldIdEdit.length()-FIELD_SUFFIX.length());
      rePm.getOrCreateControlParam(fieldIdEdit).set(r.get(fieldId));
    }
    canChange = true;
  }
}

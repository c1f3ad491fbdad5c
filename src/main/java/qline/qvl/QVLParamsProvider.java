/*
 * Fills the parameter record handed to a QVL program from the window it was started from and, when
 * asked, from a record edit dialog shown to the user. A browser window contributes its current
 * row, its parent relation row and its table, while a record edit window contributes only its
 * current record. The dialog's result is stored for reuse and added under its own key. fillParams
 * is the entry point and returns false when the dialog step yields no record.
 */
package qline.qvl;

import qline.application.Application;
import qline.basics.AutFunString;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.qtenberg.QtConst;
import qline.qvl.eo.EO_Record;
import qline.qvl.eo.EO_Table;
import qline.qvl.eo.QVLObjectTranslator;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

/**
 * Klasa odpowiedzialna za ustalanie parametrów wywołania programu QVL.
 */
public class QVLParamsProvider {
  
  /**
   * Keys under which the values are put into the params record.
   */
  private static final String RECED = "recEd";
  private static final String CURRENT = "current";
  private static final String PARENT = "parent";
  private static final String ENTRYTAB = "entryTable";

  private static void fillFromBrowser(Record params, BrowserWindow browser) {
    // The parent entry is added only when the browser has parent relation data. Its value comes
    // from that parent's current edited record.
    if (browser.getParentRelationData() != null)
      params.put(PARENT, QVLObjectTranslator.translateRecord(browser.getParentRelationData()
          .getFieldControlManager().getRecordEditRecordManager().getCurrentRecord(), browser
          .getParentRelationData().getTabDefinitionBlock().getName()));
    // A copy of the current row is used, or an empty Record when the table has no current row.
    Record current = browser.getTable().isCurrent() ? new Record(browser.getTable().get())
        : new Record();
    params.put(CURRENT, QVLObjectTranslator.translateRecord(current, browser
        .getBrowserTabDefBlock().getTabName()));
    // The entry table wraps the result of createRawCopy on the browser's table source for the
    // current transaction and is named by its base table.
    TableSource source = browser.getTableSource().createRawCopy(QtConst.getTransaction());
    EO_Table entryTab = new EO_Table(new AutFunString(source.getTabDefinitionBlock()
        .getBaseTableName()));
    entryTab.init(source);
    params.put(ENTRYTAB, entryTab);
  }

  private static void fillFromRecEdit(Record params, RecordEditWindow recEd) {
    params.put(CURRENT, QVLObjectTranslator.translateRecord(recEd.getRecordManager().getCurrentRecord(), recEd
        .getFieldControlManager().getRecordEditTabDefBlock().getName()));
  }

  private static EO_Record getRecEdParams(String recEdName, ModalParent mp) {
    // An unknown record edit name shows an error box and cancels with null.
    if (Application.app.getTabDefinitionBlock(recEdName) == null) {
      Application.app.messageBox(mp, Application.app.translate("QLINE", "B\u0142\u0105d"), Application.app
          .translate("QLINE", "Nie znaleziono definicji recEdita: " + recEdName),
          MessageWindow.STYLE_OK);
      return null;
    }
    ReadOnlyRecord start = Application.app.getParamsEngine().getSystemRecord(recEdName, true);
    // Status is RecordEditWindow.EDIT_STATUS_MODIFY when a saved system record exists. Otherwise it is RecordEditWindow.EDIT_STATUS_INSERT, starting from an empty
    // Record.
    int status = RecordEditWindow.EDIT_STATUS_INSERT;
    if (start != null) {
      status = RecordEditWindow.EDIT_STATUS_MODIFY;
    }
    if (start == null) {
      start = new Record();
    }
    // The stored system record seeds the dialog. When the dialog returns a record, that record
    // replaces the stored one for the next call; a null result returns null.
    ReadOnlyRecord r = RecordEditWindow.runRecordEdit(null, mp, recEdName, start, status);
    if (r != null) {
      Application.app.getParamsEngine().putSystemRecord(recEdName, r, true);
    }
    if (r == null) {
      return null;
    }
    return QVLObjectTranslator.translateRecord(r, recEdName);
  }

  /**
   * Wypełnia rekord parametrów wywołania programu QVL
   * 
   * @param params
   *          - wypełniany rekord
   * @param recEdName
   *          - nazwa recEdita, jaki ma podnieść QVL, o ile taki ma
   * @param parentWindow
   *          - bieżące okno macierzyste QVL
   * @param mp
   *          - parent modalny dla podnoszonego okna recEdita
   * @return - czy wypelnianie parametrow skonczone jako udane (false anuluje
   *         wywolanie programu QVL)
   */
  public static boolean fillParams(Record params, String recEdName, Window parentWindow,
      ModalParent mp) {
    // Windows of other types, or no window, add nothing here.
    if (parentWindow != null) {
      if (parentWindow instanceof BrowserWindow) {
        fillFromBrowser(params, (BrowserWindow) parentWindow);
      } else if (parentWindow instanceof RecordEditWindow) {
        fillFromRecEdit(params, (RecordEditWindow) parentWindow);
      }
    }
    if (recEdName != null) {
      EO_Record recEdParams = getRecEdParams(recEdName, mp);
      if (recEdParams == null)
        return false;
      params.put(RECED, recEdParams);
    }
    return true;
  }

}

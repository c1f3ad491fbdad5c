/*
 * Completes or checks a typed prefix against rows of a related table for a fast vocabulary field
 * control. Each doSuffle call builds a narrowed table from the record being edited. It then tries
 * each search field whose toggle button is on, in list order, and disposes the table before
 * returning. The first field whose searched row matches wins: its value is returned and, when
 * notification is asked, passed with its record to the control through suffled. The control must
 * be set before any suffle or validate call, since doSuffle calls it whatever the input.
 */
package qline.recordedit.fieldcontrol;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.Triplet;
import qline.browser.narrower.Narrower;
import qline.config.TabDefinitionBlock;
import qline.database.BaseAbortException;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.win.bricks.PushButton;
import qline.win.bricks.Suffler;

public class FastVocSuffler implements Suffler {
  /**
   * Receives results and supplies the search field list; null until set by the three-argument
   * constructor or setFastVocFieldControl.
   */
  private FastVocFieldControl vocFast;
  private String fieldId;
  private FieldControlManager fCtrlMgr;
  private Table table;
  private Transaction trans;
  /**
   * True when buildTable created trans itself, so disposeTable disposes it too; otherwise the
   * transaction belongs to the tab definition block.
   */
  private boolean ownTrans;

  public FastVocSuffler(String fieldId, FieldControlManager fCtrlMgr) {
    this(fieldId, fCtrlMgr, null);
  }

  public FastVocSuffler(String fieldId, FieldControlManager fCtrlMgr, FastVocFieldControl vocFast) {
    this.fCtrlMgr = fCtrlMgr;
    this.fieldId = fieldId;
    if (vocFast != null) setFastVocFieldControl(vocFast);
  }

  /**
   * Rebuilt on each call from the current record, so the narrowing follows the parent record. The
   * triplet gives the narrower, the tab definition block of the foreign table and whether a
   * separate transaction is needed.
   */
  private void buildTable() {
    FinalRecord parentRec = fCtrlMgr.getRecordEditRecordManager().getCurrentRecord().makeFinal();
    RecordEditTabDefBlock rtdb = fCtrlMgr.getRecordEditTabDefBlock();
    Triplet triplet = rtdb.getForeignNarrowerAndBrowserBase(fieldId, parentRec);
    Narrower narrow = (Narrower) triplet.getA();
    ownTrans = ((Boolean) triplet.getC()).booleanValue();
    trans = rtdb.getTransaction();
    TabDefinitionBlock tdb = (TabDefinitionBlock) triplet.getB();
    String tableName = tdb.getBaseTableName();
    // When asked for, a fresh transaction from the foreign table's base node replaces the block's
    // one.
    if (ownTrans) trans = Application.app.getBaseTabDefBlock(tableName).getBaseNode().createTransaction();
    Table baseTable = trans.openTable(tableName, narrow.getAnyTableOrder(tableName));
    table = narrow.makeTable(baseTable);
  }

  /**
   * Pairs with buildTable; doSuffle calls it on every return path after a build.
   */
  private void disposeTable() {
    table.dispose();
    if (ownTrans) trans.dispose();
  }

  public void setFastVocFieldControl(FastVocFieldControl vocFast) {
    this.vocFast = vocFast;
  }

  /**
   * Orders the table by the child field, searches for the prefix and reads the current row. In
   * completion mode a value counts when it starts with the prefix ignoring case, so "ab" matches
   * "Abc". In validation mode only a case-insensitive exact match counts, so "ab" matches "AB" but
   * not "abc". Gives value and record as a Pair, or null on abort, no current row or no match.
   */
  private Pair suffleForField(String childFieldId, String prefix, boolean validation) {
    Array order = new Array();
    order.add(childFieldId);
    table.setOrder(order);
    try {
      table.search(prefix);
    } catch (BaseAbortException ex) {
      return null;
    }
    if (!table.isCurrent()) return null;
    FinalRecord rec = table.get();
    String result = rec.getString(childFieldId);
    if (!validation) {
      if (!result.toLowerCase().startsWith(prefix.toLowerCase())) return null;
      if (result.length() < prefix.length()) return null;
      return new Pair(result, rec);
    }
    if (result.length() == prefix.length() && result.toLowerCase().equals(prefix.toLowerCase())) return new Pair(result, rec);
    return null;
  }

  private String doSuffle(String prefix, boolean validation, boolean notify) {
    // Empty or null input tells the control an empty field id and no record, even when notify is
    // false, and never opens the table.
    if (prefix == null || prefix.equals("")) {
      vocFast.suffled("", null);
      return null;
    }
    buildTable();
    Array fields = vocFast.getSearchFieldsSpec();
    for (int i = 0; i < fields.getSize(); i++) {
      Pair p = (Pair) fields.get(i);
      String childFieldId = (String) p.getLeft();
      Param on = ((PushButton) p.getRight()).getParam();
      // Fields whose button parameter is not 1 are skipped.
      if (on.getInt() == 1) {
        Pair suffle = suffleForField(childFieldId, prefix, validation);
        if (suffle != null) {
          if (notify) vocFast.suffled(childFieldId, (FinalRecord) suffle.getRight());
          disposeTable();
          return (String) suffle.getLeft();
        }
      }
    }
    // No field matched: the control gets a null field id and record.
    if (notify) vocFast.suffled(null, null);
    disposeTable();
    return null;
  }

  public void validateOnFieldChange(String value) {
    doSuffle(value, true, true);
  }

  /**
   * Leaving the field with text that has no exact match empties the edit control without a suffled
   * notice; empty text also returns null here, so it is emptied after the empty-id notice.
   */
  public void validateOnFieldOut(String value) {
    if (doSuffle(value, true, false) == null) vocFast.makeEdiCtrlEmpty();
  }

  /**
   * Completion: returns the first matching value, or null.
   */
  public String suffle(String prefix) {
    return doSuffle(prefix, false, true);
  }

}

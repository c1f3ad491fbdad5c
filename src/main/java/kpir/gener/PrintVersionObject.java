/*
 * Finds which version of a print scheme applies, a version being a scheme row identified by print
 * code and version date. Each method opens the scheme table in PCODE then VERSIONDATE order,
 * positions on a row and disposes the table before returning, except openPositionTable, which
 * hands its open table to the caller to dispose. The key record from getSearchRec links a version
 * to its head row and to its position rows.
 */
package kpir.gener;

import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;

public class PrintVersionObject {
  private Date date;
  private String printCode;
  private static final Array SEARCH_ORDER = Array.createArray(KpirConsts.FLD_GEN_SCHEME_PCODE,
      KpirConsts.FLD_GEN_SCHEME_VERSIONDATE);

  public static PrintVersionObject getCurrentPrintVersion(String printCode, Transaction tr) {
    return getMatchingPrintVersion(KpirConsts.getCurrentPeriod().getDateFrom(), printCode, tr);
  }

  /**
   * Narrows to one print code and searches its version dates by day number; on an inexact match
   * the cursor steps back one row, so the result is the row before the search position. An empty
   * code range or falling off the range gives null.
   */
  public static PrintVersionObject getMatchingPrintVersion(Date d, String printCode, Transaction tr) {
    Table t = tr.openTable(KpirConsts.BASE_ACC_GEN_SCHEME, SEARCH_ORDER);
    t = new NarrowTable(t, printCode);
    t.setFirst();
    if (!t.isCurrent()) {
      t.dispose();
      return null;
    }
    if (!t.search(new Long(d.getDayNumber()))) {
      t.prev();
    }
    if (!t.isCurrent()) {
      t.dispose();
      return null;
    }
    ReadOnlyRecord rec = t.get();
    t.dispose();
    return new PrintVersionObject(rec);
  }

  public PrintVersionObject(ReadOnlyRecord r) {
    date = new Date(r.getLong(KpirConsts.FLD_GEN_SCHEME_VERSIONDATE));
    printCode = r.getString(KpirConsts.FLD_GEN_SCHEME_PCODE);
  }

  /**
   * Seeks this version's exact key and moves back one row in PCODE, VERSIONDATE order; null when
   * there is no earlier row.
   */
  public PrintVersionObject getPreviousPrintVersion(Transaction tr) {
    Table t = tr.openTable(KpirConsts.BASE_ACC_GEN_SCHEME, SEARCH_ORDER);
    t.search(getSearchRec(), SEARCH_ORDER.getSize());
    t.prev();
    if (!t.isCurrent()) {
      t.dispose();
      return null;
    }
    ReadOnlyRecord rec = t.get();
    t.dispose();
    return new PrintVersionObject(rec);
  }

  public ReadOnlyArray getSearchOrder() {
    return SEARCH_ORDER;
  }

  public String getPrintCode() {
    return printCode;
  }

  public Date getVersionDate() {
    return date;
  }

  /**
   * Full two-field key; getSearchRecord below holds only the print code.
   */
  public FinalRecord getSearchRec() {
    Record rec = new Record();
    rec.put(KpirConsts.FLD_GEN_SCHEME_PCODE, printCode);
    rec.put(KpirConsts.FLD_GEN_SCHEME_VERSIONDATE, date.getDayNumber());
    return rec.makeFinal();
  }

  public FinalRecord getSearchRecord() {
    Record rec = new Record();
    rec.put(KpirConsts.FLD_GEN_SCHEME_PCODE, printCode);
    return rec.makeFinal();
  }

  /**
   * Returns the scheme row found by this version's full key.
   */
  public FinalRecord getHeadRecord(Transaction tr) {
    Table t = tr.openTable(KpirConsts.BASE_ACC_GEN_SCHEME, SEARCH_ORDER);
    t.search(getSearchRec(), SEARCH_ORDER.getSize());
    FinalRecord hr = t.get();
    t.dispose();
    return hr;
  }

  /**
   * Orders positions by print code, version date, position code and ID, then narrows on the first
   * two fields, so only this version's positions are visible, starting at the first; the caller
   * must dispose the table.
   */
  public Table openPositionTable(String basename, Transaction tr) {
    Table t = tr.openTable(basename, SEARCH_ORDER
        .append(KpirConsts.FLD_GEN_SCHEME_POS_CODE)
        .append("ID"));
    t = new NarrowTable(t, getSearchRec(), 2);
    t.setFirst();
    return t;
  }

  public String toString() {
    return "Wydruk o kodzie:" + printCode + " od dnia: " + date;
  }
}

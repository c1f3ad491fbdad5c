/*
 * Walks a table group by group, returning only the records of each group whose range fields fall
 * between the begin and end records. The table is ordered by the group fields followed by the
 * range fields, and _next uses searches keyed on a group's values plus the begin range to skip
 * records below the range and jumps past whatever lies above it. The iterator starts at its end,
 * so goBeg must be called before get returns records; next and get then move and read the same
 * table cursor.
 */
package qline.misc;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.TopBottomTable;

/**
 * Iterate through groups of the table.
 * Groups are defined by equality of
 * group fields. Range is defined be range fields,
 * the same for each group.
 */
public class GroupRangeIterator {
  private final Table fTable;
  private final FinalArray fGroupFields;
  private final FinalArray fRangeFields;
  /**
   * Only the range fields of the begin and end records are used, copied into each group's search
   * keys.
   */
  private final FinalRecord fBegRecord;
  private final FinalRecord fEndRecord;
  private final FinalArray fOrderFields;
  private final long fRecordCount;
  private boolean fIsEnd;

  public GroupRangeIterator(Table aTable, FinalArray aGroupFields,
      FinalArray aRangeFields,
      FinalRecord aBegRecord,
      FinalRecord aEndRecord) 
  {
    this(aTable, aGroupFields, aRangeFields, aBegRecord, aEndRecord, true);
  }
  public GroupRangeIterator(Table aTable, FinalArray aGroupFields,
      FinalArray aRangeFields,
      FinalRecord aBegRecord,
      FinalRecord aEndRecord,
      boolean countRecords) 
  {
    fTable = aTable;
    fGroupFields = aGroupFields;
    fRangeFields = aRangeFields;
    fBegRecord = aBegRecord;
    fEndRecord = aEndRecord;

    Array ofs = new Array(fGroupFields);
    aRangeFields.appendTo(ofs);
    fOrderFields = ofs.makeFinal();
    
    // The count runs before the order is set, since countRecords switches the table to range-field
    // order; setting the combined order afterward leaves the table ready for iteration.
    fRecordCount = countRecords ? countRecords() : 0;
    fTable.setOrder(fOrderFields);
    fIsEnd = true;
  }

  public void goBeg() {
    fTable.setBof();
    fIsEnd = false;
    next();
  }
  public void next() {
    if(isEnd())
      return;
    fIsEnd = !_next();
  }
  public boolean isEnd() {
    return fIsEnd;
  }
  public FinalRecord get() {
    return isEnd() ? null : fTable.get();
  }

  public long getRecordCount() {
    return fRecordCount;
  }

  private boolean _next() {
    FinalRecord prevrec;
    if(!fTable.isBof()) {
      // Not the first call
      prevrec = fTable.get();
      fTable.next();
    } else {
      // The first call
      fTable.next();
      if(!fTable.isCurrent()) return false;

      // On the first call the group of the first record is searched from its range start, skipping
      // its records that lie below the begin values.
      Record grpbegrec = createGroupBegRecord(fTable.get());
      fTable.search(grpbegrec);
      prevrec = grpbegrec.makeFinal();
    }

    // Search for newer other group:
    while(fTable.isCurrent()) {
      FinalRecord currec = fTable.get();
      // Only the leading group fields are compared, so any record of the same group continues the
      // scan.
      if(fTable.compare(prevrec, currec, fGroupFields.getSize()) == 0) {
        // Same group
        Record grpendrec = createGroupEndRecord(currec);
        // The comparison covers group and range fields; e.g. with range 10..20, a record with
        // range value 25 ends its group's part of the iteration.
        if(fTable.compare(currec, grpendrec, fOrderFields.getSize()) <= 0){
          // Record lies within the group range
          return true;
        } 
        // Jump to the group end:
        currec = jumpToGroupEnd(currec);
        if(currec == null) {
          return false;
        }
      }
      // Reached when the current record starts a different group, either by stepping past a group
      // or after jumping past one; the search again skips the new group's records below the begin
      // values.
      Record grpbegrec = createGroupBegRecord(currec);
      fTable.search(grpbegrec);
      prevrec = grpbegrec.makeFinal();
    }
    return false;
  }

  private final Record fPrintRecord = new Record();
  private void printRec(String msg,ReadOnlyRecord r) {
    r.copyTo(fOrderFields,fPrintRecord,fOrderFields);
    fPrintRecord.put("ID", r.get("ID"));
  }

  private Record createGroupBegRecord(ReadOnlyRecord currec) {
    Record rec = new Record();
    currec.copyTo(fGroupFields,rec,fGroupFields);
    fBegRecord.copyTo(fRangeFields,rec,fRangeFields);
    return rec;
  }

  private Record createGroupEndRecord(ReadOnlyRecord currec) {
    Record rec = new Record();
    currec.copyTo(fGroupFields,rec,fGroupFields);
    fEndRecord.copyTo(fRangeFields,rec,fRangeFields);
    return rec;
  }

  // Moves to the first record after the group of currec
  private FinalRecord jumpToGroupEnd(ReadOnlyRecord currec) {
    // Positions on the last record sharing currec's group fields, so the following next lands on
    // the first record of the next group.
    fTable.searchLast(currec, fGroupFields.getSize());
    fTable.next();
    if(fTable.isCurrent())
      return fTable.get();
    else
      return null;
  }

  private long countRecords() {
    fTable.setOrder(fRangeFields);
    // Counts records whose range fields lie between the begin and end records, across all groups
    // together.
    Table t = new TopBottomTable(fTable, fBegRecord, fEndRecord, true, true, fRangeFields.getSize());
    return t.getRecordCount(false);
  }
}

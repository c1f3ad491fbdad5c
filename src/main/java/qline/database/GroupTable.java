/*
 * Presents the wrapped table as one row per group, a group being consecutive records that share
 * the first groupFields.getSize() fields. get gathers a group into a buffer, summing sumFields and
 * counting countFields through the table definition's AutFunObject arithmetic. Navigation moves
 * over whole groups by first searching the wrapped table to the group's first or last record, then
 * stepping once. The buffer, the atTop flag and legalPos are state shared by oneForward,
 * oneBackward, search and setCounted. Modify, add and delete always throw.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.AutFunLong;
import qline.basics.AutFunObject;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;

public class GroupTable extends TunnelTable {

    protected FinalArray groupFields;
    protected FinalArray sumFields;
    protected FinalArray countFields;
    protected TabDefinitionBlock tabdef;
    
    /**
     * Set by findLegalRec once the wrapped cursor has been aligned to a group boundary; after
     * that, setLegal no longer realigns.
     */
    private boolean legalPos = false;
    
    /**
     * atTop is true when the wrapped cursor is on the group's first record and false when it is on
     * the last. buf holds the aggregated row of the current group, or null when it must be
     * rebuilt.
     */
    private boolean atTop;
    private Record buf;
    
    public GroupTable(Table t, FinalArray groupFields, FinalArray sumFields, TabDefinitionBlock tabdef) {
        // Without count fields, only sums are aggregated.
        this(t, groupFields, sumFields, new Array().makeFinal(), tabdef);
    }
    
    public GroupTable(Table t,
                      FinalArray groupFields,
                      FinalArray sumFields,
                      FinalArray countFields,
                      TabDefinitionBlock tabdef) {
        super(t);
        this.groupFields = groupFields;
        this.countFields = countFields;
        this.sumFields = sumFields;
        this.tabdef = tabdef;
    }
    
    /**
     * Returns the number of groups actually moved, with the same sign as count: moveBy(3) that
     * hits the end after one group leaves toGo at 2 and returns 3 - 2 = 1.
     */
    public int moveBy(int count) {
        setLegal();
        int toGo = count;
        while (Math.abs(toGo) > 0) {
            if (count > 0) {
                if (!oneForward()) {
                    return count - toGo;
                }
                toGo--;
                continue;
            }
            if (!oneBackward()) {
                return count - toGo;
            }
            toGo++;
        }
        return count;
    }
    
    private boolean oneForward() {
        buf = null;
        if (t.isEof()) {
            return false;
        }
        // On a group's first record, the cursor first searches to that group's last record (first
        // = false), so the following next() leaves the whole group.
        if (!t.isBof() && atTop) {
            findLegalRec(t.get(), false);
        }
        t.next();
        atTop = true;
        return true;
    }

    private boolean oneBackward() {
        buf = null;
        if (t.isBof()) {
            return false;
        }
        // Mirror of oneForward: from a group's last record, jump to its first record before
        // stepping back onto the previous group's last record.
        if (!t.isEof() && !atTop) {
            findLegalRec(t.get(), true);
        }
        t.prev();
        atTop = false;
        return true;
    }
    
    public void search(ReadOnlyRecord record, int length, boolean first) {
        buf = null;
        // The key is matched on length fields in the wrapped table; on success, atTop records
        // whether the first or last match was sought.
        findLegalRec(record, length, first);
    }

    public FinalRecord get() {
        setLegal();
        if (!t.isCurrent()) {
            t.get();
        }
        setCounted();
        return buf.makeFinal();
    }

    public void modify(ReadOnlyRecord r) {
        throw new BaseAbortException("modify on GroupByTable!");
    }

    public void add(ReadOnlyRecord r) {
        throw new BaseAbortException("add on GroupByTable!");
    }

    public void delete() {
        throw new BaseAbortException("delete on GroupByTable!");
    }

    private void setLegal() {
        if (legalPos) {
            return;
        }
        if (!isCurrent()) {
            return;
        }
        // Realigns the cursor to the first record of the group that holds the current wrapped
        // record.
        findLegalRec(t.get(), true);
    }

    private void findLegalRec(ReadOnlyRecord r, boolean first) {
        int len = groupFields.getSize();
        findLegalRec(r, len, first);
    }

    private void findLegalRec(ReadOnlyRecord r, int len, boolean first) {
        t.search(r, len, first);
        // If the search leaves no current record, atTop, buf and legalPos keep their earlier
        // values.
        if (!isCurrent()) {
            return;
        }
        atTop = first;
        buf = null;
        legalPos = true;
    }
    
    private void setCounted() {
        if (buf != null) {
            return;
        }
        // Walks the group away from the end that atTop marks. buf starts as a copy of the first
        // record with each count field set to 1, and later records are added until the next record
        // no longer shares the group prefix or the table runs out.
        while (t.isCurrent()) {
            if (buf == null) {
                buf = new Record(t.get());
                for (int i=0; i < countFields.getSize(); i++) {
                    String fieldId = countFields.getString(i);
                    buf.put(fieldId, new AutFunLong(1));
                }
            }
            else {
                addToBuf(t.get());
            }
            step(atTop);
            if (!t.isCurrent() || !t.isPrefix(buf, groupFields.getSize())) {
                break;
            }
        }
        // The walk stops one record past the group, so one step back returns to the group's far
        // end, and atTop flips to match. For a three-record group read from the top: r1, r2 and r3
        // are added, the cursor steps to r4, which does not match, steps back to r3, and atTop
        // becomes false.
        step(!atTop);
        atTop = !atTop;
    }
    
    private void step(boolean forw) {
        if (forw) {
            t.next();
        }
        else {
            t.prev();
        }
    }
    
    private void addToBuf(ReadOnlyRecord r) {
        // SUM()
        for (int i=0; i < sumFields.getSize(); i++) {
            String fieldId = sumFields.getString(i);
            // Both values are converted through the field's table line, added together, and stored
            // back in parameter form.
            AutFunObject sobj = tabdef.getTableLine(fieldId).getAutFunObject(buf.get(fieldId), true);
            AutFunObject aobj = tabdef.getTableLine(fieldId).getAutFunObject(r.get(fieldId), true);
            sobj = sobj.add(aobj);
            buf.put(fieldId, sobj.getObjectForParam());
        }
        // COUNT()
        for (int i=0; i < countFields.getSize(); i++) {
            String fieldId = countFields.getString(i);
            AutFunObject sobj = tabdef.getTableLine(fieldId).getAutFunObject(buf.get(fieldId), true);
            tabdef.getTableLine(fieldId).getAutFunObject(r.get(fieldId), true);
            // Each record adds 1, whatever its own value in the count field.
            sobj = sobj.add(new AutFunLong(1));
            buf.put(fieldId, sobj.getObjectForParam());
        }
    }
    
}

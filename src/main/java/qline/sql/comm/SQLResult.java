/*
 * In-memory result of one query. Rows are appended as FinalRecord objects and read back by index,
 * and column descriptions come from the shared SQLResultInfo. The status is set separately.
 */
package qline.sql.comm;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.sql.SQLFieldInfo;
import qline.sql.SQLResultInfo;

public class SQLResult {
    int this_row;

    /**
     * Equals the number of addRow calls; getAllRows uses it as its count.
     */
    int rowCount;

    Array rows;

    SQLResultInfo resultInfo;

    SQLConnection conn;

    String status;

    public SQLResult(final SQLConnection conn, final SQLResultInfo resultInfo) {
        this_row = -1;
        this.conn = conn;
        this.resultInfo = resultInfo;
        rows = new Array();
        rowCount = 0;
    }

    public SQLFieldInfo getFieldInfo(final int index) {
        return resultInfo.getFieldInfo(index);
    }

    public void addRow(final FinalRecord row) {
        rows.add(row);
        rowCount++;
    }

    public FinalRecord getRow(final int index) {
        return (FinalRecord) rows.get(index);
    }

    /**
     * Collects count consecutive rows starting at from; for example, from 2 with count 3 yields
     * rows 2, 3 and 4. A count of 0 or less gives an empty Array, and a range past the end fails
     * inside rows.get.
     */
    public Array getRows(final int from, final int count) {
        int count_ = count;
        final Array arr = new Array();

        for (int i = from; count_ > 0; count_--, i++) {
            arr.add(getRow(i));
        }
        return arr;
    }

    public Array getAllRows() {
        return getRows(0, getRowCount());
    }

    public int getColumnCount() {
        return resultInfo.getColumnCount();
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getStatus() {
        if (status == null) {
            // A status that was never set raises an Error, not an SQLException.
            throw new Error("sql: status niezainicjowany");
        }
        return status;
    }
}

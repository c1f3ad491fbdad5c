/*
 * Provides a table with no records whose cursor has only two positions, before the start and after
 * the end. Moving clamps the cursor between these two positions, and every search lands it after
 * the end. Reading or modifying throws, because no record is ever current. The order is kept only
 * to build record comparators.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/**
 * A table that has zero records. Search never gives true for moving to a record, thus the cursor will be
 * always bof or always eof.
 */

public class EmptyTable extends Table {

    /**
     * Defaults to the single field "ID"; setOrder replaces it with the final form of the given
     * array.
     */
    private FinalArray order = Array.createArray("ID").makeFinal();

    /**
     * The two state values double as cursor positions 0 and 1, so moveBy can add the count
     * directly and then clamp.
     */
    private static final int STATE_BOF = 0;
    private static final int STATE_EOF = 1;
    private int state = STATE_BOF;
    
    public void dispose() {
    }

    public void setOrder(ReadOnlyArray order) {
        this.order = order.makeFinal();
    }

    /**
     * Returns the steps actually taken after clamping: from STATE_BOF with count 5, state becomes
     * 5, is clamped to 1, and 1 is returned; count -3 from STATE_EOF returns -1.
     */
    public int moveBy(int count) {
        int oldState = state;
        state += count;
        if (state < 0) {
            state = 0;
        }
        if (state > 1) {
            state = 1;
        }
        return state - oldState;
    }

    public void setEof() {
        state = STATE_EOF;
    }

    public FinalRecord get() {
        throw new IllegalStateException();
    }
    
    public void modify(ReadOnlyRecord r) {
        throw new IllegalStateException();
    }

    public boolean isEof() {
        if (state == STATE_EOF) {
            return true;
        }
        return false;
    }

    public void setBof() {
        state = STATE_BOF;
    }
    
    public boolean isBof() {
        if (state == STATE_BOF) {
            return true;
        }
        return false;
    }

    public ReadOnlyArray getOrder() {
        return order;
    }

    public Record newRecord() {
        return new Record();
    }

    public Transaction getTransaction() {
        throw new UnsupportedOperationException("Method getTransaction() not available.");
    }

    public boolean isNull() {
        return false;
    }

    public void add(ReadOnlyRecord r) {
        Basic.error("ADD - not implemented in EmptyTable");
    }

    public void delete() {
        Basic.error("DELETE - not implemented in SingleRecordTable");
    }

    /**
     * Nothing can match, so the cursor goes after the end whatever key, length or direction is
     * given.
     */
    public void search(ReadOnlyRecord record, int length, boolean first) {
        setEof();
    }

    public Compare getRecordCompare() {
        return new DefaultRecordCompare(order);
    }

    /**
     * Compares only on the first length fields of the current order; e.g. with the default order
     * ["ID"] and length 1, only ID decides the result.
     */
    public int compare(ReadOnlyRecord l, ReadOnlyRecord r, int length) {
        Array arr = new Array();
        order.copyTo(arr, 0, 0, length);
        DefaultRecordCompare dc = new DefaultRecordCompare(arr.makeFinal());
        return dc.compare(l, r);
    }



}

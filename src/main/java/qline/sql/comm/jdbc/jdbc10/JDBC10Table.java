/*
 * Runs the table's reads and writes through cached JDBC prepared statements instead of literal SQL
 * text. Each prepare method forms a key such as update or moveRelNUp2, reuses the statement stored
 * under it or builds one from the fake record, whose columns all hold a ? marker so the generated
 * SQL carries placeholders, and makes it currPS; the fill methods then bind real values to
 * consecutive parameter positions. The _execute methods run currPS, so a prepare call must precede
 * them. setOrder drops the order-dependent move and block statements, and dispose closes all
 * cached ones.
 */
package qline.sql.comm.jdbc.jdbc10;

import com.cymerex.jdbc.DebugLevel;
import com.cymerex.jdbc.StatementFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.sql.SQLFieldInfo;
import qline.sql.SQLResultInfo;
import qline.sql.statement.SQLQuery;
import qline.sql.vendor.SQLParamsHolder;

/**
 * JDBC Table using prepared statements where possible. Provides common functionality,
 * manages statements caching and provides several low-level call wrappers.
 */
public class JDBC10Table extends JDBC10UnpreparedTable {

    private final static String PREFIX_MOVE = "move";
    private final static String PREFIX_BLOCK = "block";

    /**
     * Maps a statement key to its PreparedStatement; a key is present once prepareStatement has
     * run for it, even if the stored value is null.
     */
    protected Record prepStatements;
    protected PreparedStatement currPS;
    private DebugLevel debugLevel;
    /**
     * Every main column mapped to the same ? string, built once; value2String recognises that
     * string by reference and emits it unquoted, so SQL generated from this record has a
     * placeholder for each column use.
     */
    protected final ReadOnlyRecord fake;

    private final static String MSG_UNIMPL = "Unimplemented";

    public JDBC10Table(JDBC10Transaction trans, SQLQuery sqlQuery) {
        super(trans, sqlQuery);
        prepStatements = new Record();
        debugLevel = (DebugLevel) PARAMS_HOLDER.getParamRecord(SQLParamsHolder.RECORD_ROOT).get("debugLevelObj");
        fake = createFakeRecord();
    }

    private ReadOnlyRecord createFakeRecord() {
        Record fake = new Record();
        int count = mainResultInfo.getColumnCount();
        for (int i = 0; i < count; i++) {
            fake.put(mainResultInfo.getFieldInfo(i).getName(), "?");
        }
        return fake.makeFinal();
    }

    protected final void prepareString(String sql) {
        super.prepareString(sql);
        // Entering literal text mode clears the prepared statement, and prepareStatement clears
        // currString in turn, so only one of the two is current at a time.
        currPS = null;
    }

    /**
     * A new statement is built only when the key has none stored and sql is non-null, passing the
     * polished text and debug level to StatementFactory; an existing entry is reused and sql is
     * ignored.
     */
    protected final void prepareStatement(String key, String sql) {
        PreparedStatement ps = (PreparedStatement) prepStatements.get(key);
        if (ps == null) {
            if (sql != null) {
                try {
                    ps = StatementFactory.getStatement(conn, polish(sql), debugLevel);
                } catch (SQLException e) {
                    e.printStackTrace();
                    throw new qline.sql.SQLException(e.getMessage());
                }
            }
            prepStatements.put(key, ps);
        }
        currString = null;
        currPS = ps;
    }

    private void closeStatement(String key) {
        PreparedStatement ps = (PreparedStatement) prepStatements.get(key);
        try {
            if (ps != null) ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
        prepStatements.removeField(key);
    }

    /**
     * Returns true when the key was prepared earlier and makes its statement current; on false the
     * caller must generate SQL and call prepareStatement.
     */
    protected final boolean tryPrepareStatement(String key) {
        boolean hasOne = prepStatements.hasField(key);
        if (hasOne) prepareStatement(key, null);
        return hasOne;
    }

    private boolean tryCloseStatement(String key) {
        boolean hasOne = prepStatements.hasField(key);
        if (hasOne) closeStatement(key);
        return hasOne;
    }

    private void closeAllStatements() {
        ReadOnlyArray fields = prepStatements.getFields();
        int count = fields.getSize();
        for (int i = 0; i < count; i++) {
            closeStatement(fields.getString(i));
        }
    }

    /**
     * Only keys starting with move or block are closed; update, insert, delete, lock, count and
     * the value statements survive an order change.
     */
    private void closeOrderDependentStatements() {
        ReadOnlyArray fields = prepStatements.getFields();
        int count = fields.getSize();
        for (int i = 0; i < count; i++) {
            String name = fields.getString(i);
            if (name.startsWith(PREFIX_MOVE) || name.startsWith(PREFIX_BLOCK)) {
                closeStatement(name);
            }
        }
    }

    public void dispose() {
        closeAllStatements();
        super.dispose();
    }

    /**
     * The superclass takes the new order first; the move and block statements then go, so their
     * next prepare rebuilds the SQL for the new order.
     */
    public void setOrder(ReadOnlyArray fields) {
        super.setOrder(fields);
        closeOrderDependentStatements();
    }

    protected final String value2String(Object value, SQLFieldInfo fi) {
        // the placeholder marker of the fake record is identified by reference
        if (value == "?")
            return "?";
        else
            return _value2String(value, fi);
    }

    /**
     * Looks up the field by name in r, converts it through VALUE_TRANSLATOR and binds it with
     * setObject; not final, so a subclass can bind types differently.
     */
    protected void _fillStatementField(ReadOnlyRecord r, SQLFieldInfo fi, int psId) throws SQLException {
        Object val = r.get(fi.getName());
        val = VALUE_TRANSLATOR.getSQLValue(val, fi);
        currPS.setObject(psId, val);
    }

    protected final void _fillStatementField(long value, int psId) throws SQLException {
        currPS.setLong(psId, value);
    }

    protected final void fillStatementField(ReadOnlyRecord r, SQLFieldInfo fi, int psId) {
        try {
            _fillStatementField(r, fi, psId);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

    protected final void fillStatementField(long value, int psId) {
        try {
            _fillStatementField(value, psId);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

    /**
     * Binds the first count fields of ri from r at psId, psId+1 and so on, and returns the next
     * free position: count 3 from psId 1 fills 1 to 3 and returns 4.
     */
    protected final int fillStatementSingle(ReadOnlyRecord r, SQLResultInfo ri, int count, int psId) {
        for (int i = 0; i < count; i++) {
            fillStatementField(r, ri.getFieldInfo(i), psId++);
        }
        return psId;
    }

    /**
     * Binds each of the first count-1 fields twice and the last once, 2*count-1 positions in all;
     * with count 3 from psId 1, field 0 goes to 1 and 2, field 1 to 3 and 4, field 2 to 5, and 6
     * is returned, while count 0 binds nothing and returns psId.
     */
    protected final int fillStatementDouble(ReadOnlyRecord r, SQLResultInfo ri, int count, int psId) {
        for (int i = 0; i < count - 1; i++) {
            for (int j = 0; j < 2; j++) {
                fillStatementField(r, ri.getFieldInfo(i), psId++);
            }
        }
        if (count > 0) {
            fillStatementField(r, ri.getFieldInfo(count - 1), psId++);
        }
        return psId;
    }

    protected final void fillStatementField(ReadOnlyRecord r, SQLFieldInfo fi) {
        fillStatementField(r, fi, 1);
    }

    protected final void fillStatementField(long value) {
        fillStatementField(value, 1);
    }

    protected final int fillStatementSingle(ReadOnlyRecord r, SQLResultInfo ri, int count) {
        return fillStatementSingle(r, ri, count, 1);
    }

    protected final int fillStatementDouble(ReadOnlyRecord r, SQLResultInfo ri, int count) {
        return fillStatementDouble(r, ri, count, 1);
    }

    protected final int fillStatementSingle(ReadOnlyRecord r, SQLResultInfo ri) {
        return fillStatementSingle(r, ri, ri.getColumnCount());
    }

    /**
     * Identifies thisRec, the current row: only its id field when useId() holds, otherwise every
     * main column in order, starting at psId.
     */
    protected final void fillStatementCurrent(int psId) {
        if (useId())
            fillStatementField(thisRec, FIELD_INFO_ID, psId);
        else
            fillStatementSingle(thisRec, mainResultInfo, mainResultInfo.getColumnCount(), psId);
    }

    protected final void fillStatementCurrent() {
        fillStatementCurrent(1);
    }

    /**
     * New values take positions 1 to n, where n is the main column count, and the current row is
     * matched from n+1; with 4 columns, identification starts at 5.
     */
    protected final void prepareUpdateUpdate(ReadOnlyRecord r) {
        final String key = "update";
        if (!tryPrepareStatement(key)) prepareStatement(key, createStringUpdate(fake));
        int result = fillStatementSingle(r, mainResultInfo);
        fillStatementCurrent(result);
    }

    protected final void prepareUpdateInsert(ReadOnlyRecord r) {
        final String key = "insert";
        if (!tryPrepareStatement(key)) prepareStatement(key, createStringInsert(fake));
        fillStatementSingle(r, mainResultInfo);
    }

    /**
     * Binds thisRec from position 1, not r, so the row affected is the current one; the lock
     * statement below works the same way.
     */
    protected final void prepareUpdateDelete(ReadOnlyRecord r) {
        final String key = "delete";
        if (!tryPrepareStatement(key)) prepareStatement(key, createStringDelete(fake));
        fillStatementCurrent();
    }

    protected final void prepareUpdateLock(ReadOnlyRecord r) {
        final String key = "lock";
        if (!tryPrepareStatement(key)) prepareStatement(key, createStringLock(fake));
        fillStatementCurrent();
    }

    protected final void prepareQueryNextVal(String name) {
        throw new qline.sql.SQLException(MSG_UNIMPL);
    }

    protected final void prepareQuerySetVal(String name, long value) {
        throw new qline.sql.SQLException(MSG_UNIMPL);
    }

    protected final void prepareQueryNextVal() {
        final String key = "nextVal";
        if (!tryPrepareStatement(key)) prepareStatement(key, createStringNextVal(mainTableName));
    }

    /**
     * The cached SQL is generated with -1 as the value; the actual value is then bound at position
     * 1 on each call.
     */
    protected final void prepareQuerySetVal(long value) {
        final String key = "setVal";
        if (!tryPrepareStatement(key)) prepareStatement(key, createStringSetVal(mainTableName, -1L));
        fillStatementField(value);
    }

    protected final void prepareQueryCount() {
        final String key = "count";
        if (!tryPrepareStatement(key)) prepareStatement(key, createStringCount());
    }

    // copies the record, padding the fields from fromIndex on with their maximum possible values
    private ReadOnlyRecord suplementWithMaxValues(ReadOnlyRecord record, SQLResultInfo ri, int fromIndex) {
        Record newRec = new Record(record);
        for (int i = fromIndex; i < orderResultInfo.getColumnCount(); i++) {
            SQLFieldInfo fi = ri.getFieldInfo(i);
            String name = fi.getName();
            Object val = VALUE_TRANSLATOR.getMaxValue(fi);
            newRec.put(name, val);
        }
        return newRec.makeFinal();
    }

    /**
     * The key encodes each choice that shapes the SQL: Abs or Rel, N when equals is false, Up or
     * Down, and searchLength, so a backward relative non-equal search over 2 fields gives
     * moveRelNUp2. count is bound last: at position 1 for an absolute move, else after the
     * 2*searchLength-1 key values, at 4 when searchLength is 2.
     */
    protected final void prepareQueryMove(int count, boolean backward, ReadOnlyRecord record, int searchLength, boolean equals) {
        final String key = new StringBuilder(PREFIX_MOVE).append(record == null ? "Abs" : "Rel").append(equals ? "" : "N").append(backward ? "Up" : "Down").append(searchLength).toString();
        if (!tryPrepareStatement(key)) {
            String sql = createStringMove(-1, backward, (record == null) ? null : fake, searchLength, equals);
            prepareStatement(key, sql);
        }
        int result = (record == null) ? 1 : fillStatementDouble(record, orderResultInfo, searchLength);
        fillStatementField(count, result);
    }

    /**
     * The key is blockGetPrefix or blockDelPrefix plus searchLength; the first searchLength order
     * fields of prefix are bound once each from position 1.
     */
    protected final void prepareQueryBlock(boolean delete, ReadOnlyRecord prefix, int searchLength) {
        final String key = new StringBuilder(PREFIX_BLOCK).append(delete ? "Del" : "Get").append("Prefix").append(searchLength).toString();
        if (!tryPrepareStatement(key)) {
            String sql = createStringBlock(delete, fake, searchLength);
            prepareStatement(key, sql);
        }
        fillStatementSingle(prefix, orderResultInfo, searchLength);
    }

    /**
     * from fills 2*searchLength-1 positions and to continues right after it; with searchLength 2,
     * from takes 1 to 3 and to takes 4 to 6.
     */
    protected final void prepareQueryBlock(boolean delete, ReadOnlyRecord from, ReadOnlyRecord to, int searchLength) {
        final String key = new StringBuilder(PREFIX_BLOCK).append(delete ? "Del" : "Get").append("Edges").append(searchLength).toString();
        if (!tryPrepareStatement(key)) {
            String sql = createStringBlock(delete, fake, fake, searchLength);
            prepareStatement(key, sql);
        }
        int result = fillStatementDouble(from, orderResultInfo, searchLength);
        fillStatementDouble(to, orderResultInfo, searchLength, result);
    }

    /**
     * On failure, handle prints the statement unless debug logging already showed it, then the
     * trace prints and a qline.sql.SQLException with the message is thrown.
     */
    protected final void executeUpdate(PreparedStatement ps) {
        try {
            ps.executeUpdate();
        } catch (SQLException e) {
            handle(e);
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

    /**
     * The ResultSet is closed in finally, also when processing throws; a SQLException from the
     * query, the processing or the close takes the same handle-and-rethrow path.
     */
    protected final long executeQueryLong(PreparedStatement ps, String id) {
        try {
            ResultSet rs = ps.executeQuery();
            try {
                return processResultLong(rs, id);
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            handle(e);
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

    protected final Array executeQueryArray(PreparedStatement ps) {
        try {
            ResultSet rs = ps.executeQuery();
            try {
                return processResultArray(rs);
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            handle(e);
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

    protected final Array executeQueryArray(PreparedStatement ps, int count, boolean backward) {
        try {
            ResultSet rs = ps.executeQuery();
            try {
                return processResultArray(rs, count, backward);
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            handle(e);
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

    protected final int executeQueryMove(PreparedStatement ps, int count, boolean backward) {
        try {
            ResultSet rs = ps.executeQuery();
            try {
                return processResultMove(rs, count, backward);
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            handle(e);
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

    protected final void _executeUpdate() {
        // Nothing is executed when currPS is null, which is the case after prepareString or for a
        // key cached without SQL.
        if (currPS == null) return;
        executeUpdate(currPS);
    }

    protected final long _executeQueryLong(String id) {
        return executeQueryLong(currPS, id);
    }

    protected final Array _executeQueryArray() {
        return executeQueryArray(currPS);
    }

    /**
     * changeLimit is applied to currPS with count before the query runs, and the rows are then
     * read with the same count and direction.
     */
    protected final Array _executeQueryArray(int count, boolean backward) {
        changeLimit(currPS, count);
        return executeQueryArray(currPS, count, backward);
    }

    protected final int _executeQueryMove(int count, boolean backward) {
        changeLimit(currPS, count);
        return executeQueryMove(currPS, count, backward);
    }

    protected final void log() {
        if (debug && (currPS != null)) {
            System.out.println(currPS + ";");
            System.out.println();
        }
    }

    protected final void handle(SQLException e) {
        if (!debug) // and not yet displayed
            System.out.println(currPS + ";");
    }

}

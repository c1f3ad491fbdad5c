/*
 * Base transaction for SQL back ends. Table opens go through _openTable, which first drops
 * requested field names the base table definition does not know, then builds an SQLQuery and opens
 * it. Accepting or refusing closes the transaction once; any second accept or refuse throws
 * SQLException, and isDisposed reports that closed flag.
 */
package qline.sql.comm;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;
import qline.sql.SQLException;
import qline.sql.statement.SQLQuery;

public abstract class SQLTransaction extends Transaction {

    private final static String MSG_CLOSED = "Transaction already accepted/refused";

    protected boolean closed = false;

    /**
     * Keeps only the names found in a new record of the table's base definition, in their given
     * order; for example, (ID, NAME, TMP) with no TMP field gives (ID, NAME). A null list is
     * returned as null. The table must have a base definition, or getNewRecord is called on null.
     */
    protected static final ReadOnlyArray removeExtraFields(
            final ReadOnlyArray fields,
            final String tableName) {
        if (fields == null) {
            return null;
        }
        final Array neededFields = new Array();
        final Record baseFields = new Record(
                Application.app.getBaseTabDefBlock(tableName).getNewRecord());
        for (int i = 0; i < fields.getSize(); i++) {
            String id = fields.getString(i);
            if (baseFields.hasField(id)) {
                neededFields.add(id);
            }
        }
        return neededFields.makeFinal();
    }

    public Table __openTable(
            final String tableName,
            final ReadOnlyArray orderFields,
            final ReadOnlyArray lookups,
            final ReadOnlyArray fields) {
        // Skips field filtering, so the field list reaches SQLQuery exactly as passed.
        return openTable(new SQLQuery(tableName, orderFields, lookups, fields));
    }

    @Override
    public Table _openTable(
            final String tableName,
            final ReadOnlyArray orderFields,
            final ReadOnlyArray lookups,
            final ReadOnlyArray fields) {
        final ReadOnlyArray neededFields = removeExtraFields(fields,
                tableName);
        return __openTable(tableName, orderFields, lookups, neededFields);
    }

    @Override
    public void refuseTransaction() {
        // The check comes before delegating, so a repeated call never reaches the superclass.
        // closed is set only after super returns, so if refusing throws, the transaction stays
        // open.
        if (closed) {
            throw new SQLException(MSG_CLOSED);
        }
        super.refuseTransaction();
        closed = true;
    }

    @Override
    public void acceptTransaction() {
        // Same rule as refusing: one close per transaction, and the flag is set only after the
        // superclass accepts without throwing.
        if (closed) {
            throw new SQLException(MSG_CLOSED);
        }
        super.acceptTransaction();
        closed = true;
    }

    @Override
    public boolean isDisposed() {
        return closed;
    }
}

/*
 * Base database node for SQL back ends. The constructor runs a fixed order: initConstsFirst picks
 * the parameter holder, and initConstsSecond reads the transaction isolation from it. Then the
 * subclass's init runs with params, and setConnectionProperties runs with their Connection
 * sub-record. Narrowed tables are returned as SQLNarrowTable, and checkAndSetAutoInc moves a named
 * sequence past a given id.
 */
package qline.sql.comm;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.database.BaseNode;
import qline.database.ServerFileCreator;
import qline.database.Table;
import qline.database.Transaction;
import qline.sql.SQLException;
import qline.sql.vendor.SQLParamsHolder;

public abstract class SQLNode extends BaseNode {
    public static final String PARAM_RECORD_CONNECTION = "Connection";

    /**
     * Subclasses may override initConstsFirst to supply another holder; initConstsSecond is final
     * and reads from whichever holder was set.
     */
    protected SQLParamsHolder PARAMS_HOLDER;

    protected int transIsolation;

    protected abstract void init(ReadOnlyRecord params);

    protected abstract void setConnectionProperties(ReadOnlyRecord params);

    public SQLNode(final int basenode, final ServerFileCreator sfc,
            final ReadOnlyRecord params) {
        super(basenode, sfc);

        initConsts();

        // These hooks run inside the superclass constructor, before the subclass's own field
        // initializers.
        init(params);

        setConnectionProperties(params.getRecord(PARAM_RECORD_CONNECTION));
    }

    private void initConsts() {
        initConstsFirst();
        initConstsSecond();
    }

    protected void initConstsFirst() {
        PARAMS_HOLDER = SQLParamsHolder.INSTANCE;
    }

    protected final void initConstsSecond() {
        transIsolation = PARAMS_HOLDER.getParamRecord(SQLParamsHolder.RECORD_ROOT).getInt(
                "transIsolationInt");
    }

    @Override
    public Table getNarrowTable(final Table table,
            final FinalRecord narrowRecord, final int narrowLength) {
        return new SQLNarrowTable(table, narrowRecord, narrowLength);
    }

    @Override
    public void checkAndSetAutoInc(String name, long value) {
        final Transaction trans = createTransaction();
        Table table;
        // Names without a base table definition are opened as SELECTION ordered by SELID; all
        // others are opened under their own name ordered by ID.
        if (Application.app.getBaseTabDefBlock(name) == null) {
            table = trans.openTable("SELECTION",
                    Array.createArray("SELID").makeFinal());
        } else {
            table = trans.openTable(name,
                    Array.createArray("ID").makeFinal());
        }
        // Descends to the innermost child, which must be an SQLTable or the cast fails.
        while (table.hasChild()) {
            table = table.getChild();
        }
        final SQLTable sqlTable = (SQLTable) table;
        // Example: value 41 becomes 42. If nextVal returns 30, the sequence is set to 42, and any
        // other result from setVal throws. If nextVal returns 50, nothing is set. nextVal itself
        // advances the sequence.
        value++;
        if (value > sqlTable.nextVal(name)) {
            if (sqlTable.setVal(name, value) != value) {
                throw new SQLException("SQL error");
            }
        }
        // Disposal and accept happen only when no exception was thrown above.
        table.dispose();
        trans.acceptTransaction();
    }
}

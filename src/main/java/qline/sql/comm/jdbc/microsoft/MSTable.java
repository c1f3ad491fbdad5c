/*
 * Adapts the JDBC 2.0 table to SQL Server. initConstsFirst installs the Microsoft parameter holder
 * and translators. Records are inserted with a placeholder ID of -1, which _nextVal also returns,
 * and the ID field is removed before the base insert.
 */
package qline.sql.comm.jdbc.microsoft;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.sql.SQLException;
import qline.sql.comm.jdbc.jdbc20.JDBC20Table;
import qline.sql.statement.SQLQuery;
import qline.sql.vendor.SQLParamsHolder;
import qline.sql.vendor.microsoft.MSParamsHolder;
import qline.sql.vendor.microsoft.MSTypeTranslator;
import qline.sql.vendor.microsoft.MSValueTranslator;

public class MSTable extends JDBC20Table {

	private static final long FAKE_ID = -1;
	
	protected String DELIM_LEFT = "[";
	protected String DELIM_RIGHT = "]";
	
	public MSTable(MSTransaction trans, SQLQuery sqlQuery) {
		super(trans, sqlQuery);
	}

	protected final void initConstsFirst() {
		PARAMS_HOLDER = MSParamsHolder.INSTANCE;
		TYPE_TRANSLATOR = MSTypeTranslator.INSTANCE;
		VALUE_TRANSLATOR = new MSValueTranslator();
	}

	protected final void initConstsCommon() {
		// Both debug flags are read from the root record of the parameter holder, so PARAMS_HOLDER
		// must already be set, as initConstsFirst does.
		debug = PARAMS_HOLDER.getParamRecord(SQLParamsHolder.RECORD_ROOT).getBoolean("debug");
		debugIndexes = PARAMS_HOLDER.getParamRecord(SQLParamsHolder.RECORD_ROOT).getBoolean("debugIndexes");

		DELIM_LEFT = "[";
		DELIM_RIGHT = "]";
	}

	// only the placeholder ID is accepted; the ID field is dropped before inserting
	@Override
	protected final void _add(ReadOnlyRecord r) {
		// A record with ID 5 fails here, while one with ID -1 passes and reaches the base insert
		// without its ID field.
		if (r.getLong("ID") != FAKE_ID) throw new SQLException("incorrect ID");
		Record rec = new Record(r);
		rec.removeField("ID");
		super._add(rec.makeFinal());
	}

	protected final long _nextVal() {
		return FAKE_ID;
	}
}

/*
 * Adapts the JDBC 2.0 table to Oracle. Fields of type -2 are moved between ASCII text and bytes in
 * both directions, and truncation may keep storage. Sequences, named by adding _SEQUENCE to the
 * given name, supply and reset values. Move queries get a FIRST_ROWS hint, and locking the current
 * row runs the base lock and then _lockCurrent.
 */
package qline.sql.comm.jdbc.oracle;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;
import qline.sql.SQLFieldInfo;
import qline.sql.comm.jdbc.jdbc20.JDBC20Table;
import qline.sql.statement.SQLQuery;
import qline.sql.vendor.SQLParamsHolder;
import qline.sql.vendor.oracle.OracleParamsHolder;
import qline.sql.vendor.oracle.OracleTypeTranslator;
import qline.sql.vendor.oracle.OracleValueTranslator;

public class OracleTable extends JDBC20Table {
	
	private static final CharToByteConverter CONVERTER_CHAR_TO_BYTE = CharToByteConverter.getInstance("ASCII");
	private static final ByteToCharConverter CONVERTER_BYTE_TO_CHAR = ByteToCharConverter.getInstance("ASCII");
	
	public OracleTable(OracleTransaction trans, SQLQuery sqlQuery) {
		super(trans, sqlQuery);
	}

	protected final void initConstsFirst() {
		PARAMS_HOLDER = OracleParamsHolder.INSTANCE;
		TYPE_TRANSLATOR = OracleTypeTranslator.INSTANCE;
		VALUE_TRANSLATOR = new OracleValueTranslator();
	}

	// fields of type -2 are read as bytes and converted to ASCII text
	@Override
	protected final void getField(ResultSet rs, Record r, SQLFieldInfo fi, int rsId) throws SQLException {
		switch (fi.getType()) {
			case -2 :
				r.put(fi.getName(), CONVERTER_BYTE_TO_CHAR.getString(rs.getBytes(rsId)));
				return;
			default:
				super.getField(rs, r, fi, rsId);
		}
	}

	protected final void _fillStatementField(ReadOnlyRecord r, SQLFieldInfo fi, int psId) throws SQLException {
		switch (fi.getType()) {
			case -2 :
				// This is the inverse of getField: the text value is turned into ASCII bytes
				// before being bound to the statement.
				currPS.setBytes(psId, CONVERTER_CHAR_TO_BYTE.getBytes(r.getString(fi.getName())));
				return;
			default:
				super._fillStatementField(r, fi, psId);
		}
	}

	@Override
	protected final String createStringTruncate(String tableName) {
		String retVal = super.createStringTruncate(tableName);
		// The suffix is added unless the dropStorage flag is set, so by default the truncate
		// statement keeps the table's allocated space.
		if (!PARAMS_HOLDER.getParamRecord(SQLParamsHolder.RECORD_ROOT).getBoolean("dropStorage")) {
			retVal += " REUSE STORAGE";
		}
		return retVal;
	}

	@Override
	protected final String createStringNextVal(String name) {
		// For the name ORDERS this gives "SELECT ORDERS_SEQUENCE.NEXTVAL FROM DUAL".
		return "SELECT "+name+"_SEQUENCE.NEXTVAL FROM DUAL";
	}

	@Override
	protected final SQLQuery createQueryMove(int count, boolean backward, ReadOnlyRecord record, int orderSize, boolean equals) {
		SQLQuery q = super.createQueryMove(count, backward, record, orderSize, equals);
		// The hint uses the absolute count, so a count of -10 gives FIRST_ROWS(10).
		return q.addHint("FIRST_ROWS("+Math.abs(count)+")");
	}

	@Override
	protected final void lockCurrent() {
		super.lockCurrent();
		_lockCurrent();
	}

	@Override
	protected final long setVal(String name, long value) {
		String seq = name + "_SEQUENCE";
		// The sequence is dropped and recreated to start at value, with MAXVALUE equal to
		// Long.MAX_VALUE. The first NEXTVAL on a new sequence returns its START WITH value, so
		// setVal("ORDERS", 100) returns 100.
		executeUpdate("DROP SEQUENCE "+seq);
		executeUpdate(
				"CREATE SEQUENCE "+seq+
				" MINVALUE 0 MAXVALUE 9223372036854775807"+
				" START WITH "+value
			);
		return nextVal(name);
	}
}

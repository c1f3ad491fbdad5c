/*
 * Provides a PostgreSQL table over a PostgresTransaction and an SQLQuery. It installs the Postgres
 * params holder and type translator and a fresh value translator, and it wraps the inherited
 * row-lock steps in a statement timeout.
 */
package qline.sql.comm.jdbc.postgresql;

import qline.sql.comm.jdbc.jdbc20.JDBC20Table;
import qline.sql.statement.SQLQuery;
import qline.sql.vendor.postgresql.PostgresParamsHolder;
import qline.sql.vendor.postgresql.PostgresTypeTranslator;
import qline.sql.vendor.postgresql.PostgresValueTranslator;

public class PostgresTable extends JDBC20Table {

	public PostgresTable(PostgresTransaction trans, SQLQuery sqlQuery) {
		super(trans, sqlQuery);
	}

	@Override
	protected final void initConstsFirst() {
		PARAMS_HOLDER = PostgresParamsHolder.INSTANCE;
		TYPE_TRANSLATOR = PostgresTypeTranslator.INSTANCE;
		VALUE_TRANSLATOR = new PostgresValueTranslator();
	}

	@Override
	protected final void lockCurrent() {
		super.lockCurrent();
		// The timeout is set only after super.lockCurrent has run, so the lock step itself is not
		// limited; statements are then cancelled after 3000 ms (3 s).
		executeUpdate("SET STATEMENT_TIMEOUT TO 3000");
	}

	@Override
	protected final void unlockCurrent() {
		// Setting 0 removes the limit in PostgreSQL, and this happens before the inherited unlock
		// runs.
		executeUpdate("SET STATEMENT_TIMEOUT TO 0");
		super.unlockCurrent();
	}
}

/*
 * Runs an SQL string through the current transaction's query engine. It wraps the result table
 * with the engine's table definition.
 */
package qline.qvl.eo;

import qline.basics.AutFunString;
import qline.database.Table;
import qline.qtenberg.QtConst;
import qline.sqlengine.SQLQueryEngine;

public class EO_SqlEngine {

	public EO_SqlEngine() {
	}

	public EO_Table qtg_sql(AutFunString eo_sql) {
		String sql = eo_sql.toString();
		SQLQueryEngine sqle = QtConst.getTransaction().getBaseNode().getSQLQueryEngine();
		// Binds the engine to the current transaction before evaluate is called.
		sqle.init(QtConst.getTransaction());
		Table t = sqle.evaluate(sql);
		EO_Table eot = new EO_Table();
		eot.init(sqle.getTabDefinitionBlock(), t);
		return eot;
	}
}

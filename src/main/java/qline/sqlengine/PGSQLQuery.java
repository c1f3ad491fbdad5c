/*
 * Runs a query as one SQL statement over a PostgreSQL transaction rather than scanning records
 * itself. evaluate parses the text and builds the destination definition. It then hands the first
 * FROM table, the ORDER BY fields and the destination field list to a PostgresTable, which is
 * returned inside a BufferedTable.
 */
package qline.sqlengine;

import qline.config.TabDefinitionBlock;
import qline.database.BufferedTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.sql.comm.jdbc.postgresql.PostgresTable;
import qline.sql.comm.jdbc.postgresql.PostgresTransaction;
import qline.sql.statement.SQLQuery;

public class PGSQLQuery extends SQLQueryEngine {

    public void init( Transaction tr ) {
        // Node type 3 picks the destination's base node; sourceTr must be a PostgresTransaction
        // for the cast in evaluate.
        super.init( tr, 3 );
    }

    public Table evaluate( String query ) {
        SEPSQLQueryBuilder queryB = new SEPSQLQueryBuilder( query );
        openTables(queryB.from, queryB.select);

        getTabDefinitionBloc( queryB.from );
        createDestOrders( queryB.orderBy, queryB.groupBy );
        createDestTable( queryB.select );
        // The field list exists only after createDestTable has run, which is why this query is
        // built after it.
        SQLQuery q = new SQLQuery( queryB.from.get( 0 ).getIdent(), queryB.orderBy, null, destTdb.getAllTableFields() );
        Table ret = new PostgresTable( (PostgresTransaction)sourceTr, q );

        closeTables();

        ret = new BufferedTable( ret, 600 );
        return ret;
    }

    public TabDefinitionBlock getTabDefinitionBlock() {
        return destTdb;
    }
}

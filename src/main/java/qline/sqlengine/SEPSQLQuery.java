/*
 * Evaluates a query by scanning one source table record by record and copying matching rows into
 * an in-memory destination table. The WHERE tree is split into top-level conditions, and these set
 * three things: the source order, a low limit used to seek the first candidate record, and high
 * limits that end the scan early. Every scanned record is still checked against the full WHERE
 * tree before its selected fields are copied into a new destination row. Sums, counts and grouping
 * are applied afterwards by wrapping the filled table in a GroupTable.
 */
package qline.sqlengine;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.Record;
import qline.config.Evaluator;
import qline.config.TabDefinitionBlock;
import qline.database.GroupTable;
import qline.database.MemoryTransaction;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;

public class SEPSQLQuery extends SQLQueryEngine {
    /**
     * Static, so all instances share it, and filled only by init; evalOrders needs init to have
     * run first.
     */
    private static final HashTable operTable = new HashTable();

    /**
     * Top-level WHERE conditions from selectANDCond; setLowHighLimes draws the two limit lists
     * from it, and all three are reset on each evaluate.
     */
    private Array whereANDCond = new Array();
    private Array lowLimesCond = new Array();
    private Array highLimesCond = new Array();

    private SelectExpArray select;
    private FromExpArray from;
    private AutFunTree where;
    private Array orderBy;
    private Array groupBy;
    private Array sum;
    private Array count;

    public void init( Transaction tr ) {
        super.init( tr );
        // priority of condition operators when building the search order
        operTable.put( new Integer( 22 ), 6 );
        operTable.put( new Integer( 27 ), 5 );
        operTable.put( new Integer( 25 ), 4 );
        operTable.put( new Integer( 26 ), 3 );
        operTable.put( new Integer( 24 ), 2 );
        operTable.put( new Integer( 23 ), 1 );
    }

    public TabDefinitionBlock getTabDefinitionBlock() {
        return destTdb;
    }

    public Table evaluate( String query ) {
        if( initialized == false ) Basic.error( "SQLQuery not initialized" );
        SEPSQLQueryBuilder queryB = new SEPSQLQueryBuilder( query );
        select = queryB.select;
        from = queryB.from;
        where = queryB.where;
        orderBy = queryB.orderBy;
        groupBy = queryB.groupBy;
        sum = queryB.sum;
        count = queryB.count;
        whereANDCond = new Array();
        lowLimesCond = new Array();
        highLimesCond = new Array();
        // Order matters: evalOrders and setLowHighLimes read whereANDCond, and evalOrders sets the
        // order of the first FROM table that openTables then uses.
        selectANDCond( where );
        evalOrders();
        setLowHighLimes();
        // Source definitions must be loaded before createDestTable, which reads them to define
        // destination fields and to expand *.
        getTabDefinitionBloc( from );

        openTables( from, select );
        createDestOrders( orderBy, groupBy );
        createDestTable( select );
        Array o = new Array();
        o.add( "ID" );
        destTdb.reverifyBlock( Application.app.getConfigHolder(), Application.app.getConfigHolder().getTabHolder() );
        // The destination is a memory table opened by ID and filled only by evaluateQuery.
        destTable = ( (MemoryTransaction)destTr ).openTable( destTdb, o );
        evaluateQuery();
        closeTables();
        Table ret = destTable;
        // Grouping wraps the filled table; ORDER BY, when present, is set last and replaces the
        // GROUP BY order.
        if( sum.getSize() > 0 || groupBy.getSize() > 0 || count.getSize() > 0 ) {
            ret = new GroupTable( destTable, groupBy.makeFinal(), sum.makeFinal(), count.makeFinal(), destTdb );
            ret.setOrder( groupBy );
        }
        if( orderBy.getSize() > 0 )
            ret.setOrder( orderBy );
        return ret;
    }

    private void evaluateQuery() {
        // Exactly one source table is supported; zero or several stop with an error.
        if( sourceTdb.getSize() == 0 ) Basic.error( "brak tabeli zrodłowej" );
        if( sourceTdb.getSize() > 1 ) Basic.error( "nie obsługiwana wiecej niz 1 baza zródłowa" );
        Table s = (Table)sourceTables.get( 0 );
        TabDefinitionBlock tdb = (TabDefinitionBlock)sourceTdb.get( 0 );

        // From the first record the cursor is moved by a search on the low-limit fields, so
        // records before that key are never scanned.
        s.setFirst();
        AutFunEvaluator eval = new AutFunEvaluator( tdb, null );
        if( lowLimesCond != null ) {
            Record findRec = generateFindRec( lowLimesCond, eval );
            s.search( findRec );
        }
        while( !s.isEof() ) {
            FinalRecord sr = s.get();
            eval.setRecord( sr );
            // The scan ends at the first record that fails a high limit, which relies on the
            // source arriving sorted by the condition fields as evalOrders asks.
            if( !evalLimesCond( highLimesCond, eval ) )
                break;
            if( evalCond( where, eval ) ) {
                Record r = new Record();
                // Each destination row gets a fresh ID from a new destination record before the
                // selected fields are copied into it.
                Object id = destTable.newRecord().get( "ID" );
                r.put( "ID", id );
                for( int i = 0; i < select.getSize(); i++ ) {
                    select.get( i ).evaluate( sr, r );
                }
                destTable.add( r );
            }
            s.next();
        }
    }

    /**
     * Builds a search key from limit conditions: the left side gives the field name and the right
     * side is evaluated and unwrapped from AutFunObject; a condition whose left side is not a
     * String adds nothing.
     */
    private Record generateFindRec( Array limesCond, Evaluator eval ) {
        Record ret = new Record();
        for( int i = 0; i < limesCond.getSize(); i++ ) {
            AutFunTree node = (AutFunTree)limesCond.get( i );
            Object ident = node.getLeft().getValue();
            Object value = node.getRight().evalTree( eval );
            if( value instanceof AutFunObject )
                value = ( (AutFunObject)value ).getObjectForParam();
            if( ident != null & ident instanceof String ) {
                ret.put( (String)ident, value );
            }
        }
        return ret;
    }

    /**
     * Flattens the WHERE tree: a node with operator 20 is split into both children recursively, a
     * node with operator 21 is dropped, and any other node is kept as one condition. For A op20 (B
     * op20 C) the result is A, B, C.
     */
    private void selectANDCond( AutFunTree tree ) {
        if( tree != null ) {
            int oper = tree.getOperator();
            if( oper == 20 ) {
                selectANDCond( (AutFunTree)tree.getLeft() );
                selectANDCond( (AutFunTree)tree.getRight() );
            } else {
                if( oper != 21 ) whereANDCond.add( tree );
            }
        }
    }

    /**
     * Builds the first FROM table's order from the condition fields, highest operTable priority
     * first, keeping only the first condition seen for each field. A new field goes before the
     * first entry whose priority is not higher than its own. Example: field X under operator 23
     * (priority 1), then field Y under 22 (priority 6), gives [Y, X].
     */
    private void evalOrders() {
        Array order = new Array();
        Array oper = new Array();
        for( int i = 0; i < whereANDCond.getSize(); i++ ) {
            AutFunTree node = (AutFunTree)whereANDCond.get( i );
            Object ident = node.getLeft().getValue();
            if( ident != null & ident instanceof String ) {
                if( order.find( ident ) < 0 ) {
                    boolean last = true;
                    for( int j = 0; j < oper.getSize(); j++ ) {
                        if( operTable.getInt( new Integer( node.getOperator() ) ) >= operTable.getInt( new Integer( oper.getInt( j ) ) ) ) {
                            oper.insert( j, new Integer( node.getOperator() ) );
                            order.insert( j, ident );
                            last = false;
                            break;
                        }
                    }
                    if( last ) {
                        oper.add( node.getOperator() );
                        order.add( ident );
                    }
                }
            }
        }
        from.get( 0 ).setOrder( order );
    }

    /**
     * Operators 22, 25 and 27 give low limits, 23 gives none and any other operator gives a high
     * limit; 22 alone lands in both lists.
     */
    private void setLowHighLimes() {
        for( int i = 0; i < whereANDCond.getSize(); i++ ) {
            AutFunTree node = (AutFunTree)whereANDCond.get( i );
            int oper = node.getOperator();
            boolean low = oper == 22 | oper == 25 | oper == 27;
            if( low )
                lowLimesCond.add( node );
            else if( oper != 23 )
                highLimesCond.add( node );
            if( oper == 22 )
                highLimesCond.add( node );
        }
    }

    /**
     * True when every condition in the list evaluates to true, stopping at the first false one; an
     * empty list gives true, so it never ends the scan.
     */
    private boolean evalLimesCond( Array cond, Evaluator eval ) {
        boolean ret = true;
        if( cond.getSize() > 0 )
            ret = true;
        for( int i = 0; ret & i < cond.getSize(); i++ ) {
            AutFunBool b = (AutFunBool)((AutFunTree)cond.get( i )).evalTree( eval );
            ret = ret & b.booleanValue();
        }
        return ret;
    }
    /**
     * A missing WHERE accepts every record; otherwise the tree must evaluate to an AutFunBool.
     */
    private boolean evalCond( AutFunTree tree, Evaluator eval ) {
        if( tree == null ) return true;
        Object ret = tree.evalTree( eval );
        AutFunBool b = (AutFunBool)ret;
        return b.booleanValue();
    }
}

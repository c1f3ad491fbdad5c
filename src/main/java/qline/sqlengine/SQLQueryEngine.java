/*
 * Base for query engines: it holds the source tables and their definitions and builds the
 * definition of a temporary destination table named SQLQUERY_TMP_TABLE. Subclasses call init once.
 * On each evaluate they load source definitions, open the source tables, build the destination
 * orders and then the destination header and fields, and close the source tables when done. init
 * sets up destTdb, tableFields and allorderArray, and createDestLineDef adds field lines to the
 * latter two.
 */
package qline.sqlengine;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.ConfigBrowserActionLines;
import qline.config.ConfigOrderObject;
import qline.config.ConfigTableFieldID;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.ConfigTableObject;
import qline.config.OrdersHolder;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.Transaction;

public abstract class SQLQueryEngine
{
	static final String DEST_TAB_NAME = "SQLQUERY_TMP_TABLE";

	/**
	 * Parallel lists in FROM order, filled by openTables and getTabDefinitionBloc, so the same
	 * index names the same table.
	 */
	protected Array sourceTables = new Array();
	protected Array sourceTdb = new Array();

	// evaluate members
	protected Array destOrders = new Array();
	protected Record tableFields;
	protected Array allorderArray;
	protected Transaction destTr;
	protected Transaction sourceTr;
	protected Table destTable;
	/**
	 * Number of FROM tables, set by both openTables and getTabDefinitionBloc; closeTables disposes
	 * that many.
	 */
	protected int tablesNo = 0;

	protected TabDefinitionBlock destTdb;

	// state
	protected boolean initialized = false;

	public void init( Transaction tr )
	{
		init( tr, 1 );
	}

	/**
	 * nodeType picks the base node whose transaction holds the destination; the one-argument init
	 * uses 1.
	 */
	protected void init( Transaction tr, int nodeType )
	{
		sourceTr = tr;
		destTdb = new TabDefinitionBlock( "QLINE", DEST_TAB_NAME );
		destTr = Application.app.getBaseNodeManager().getBaseNode( nodeType ).createTransaction();
		tableFields = (Record)destTdb.getTableFields();
		allorderArray = (Array)destTdb.getAllTableFields();
		initialized = true;
	}

	public abstract Table evaluate( String query );

	public abstract TabDefinitionBlock getTabDefinitionBlock();

	/**
	 * Both engines call createDestOrders before this, so destOrders is already filled when stored
	 * under ORDERS.
	 */
	protected void createDestTable( SelectExpArray select )
	{
		Record header = (Record)destTdb.getHeaderRec();
		header.put( "TITLE",
				   Application.app.translateConfig( "QLINE", DEST_TAB_NAME, "_HEADER_", "TITLE",
					"Wynik zapytania" ) );
		header.put( "BASE", DEST_TAB_NAME );
		header.put( "BASETYPE", "MEMORY" );
		header.put( "TOOLBAR_TYPE", "NONE" );
		header.put( "BROWSER_TYPE", "STANDARD" );
		ConfigBrowserActionLines alines = new ConfigBrowserActionLines( "STANDARD" );
		alines.addActionOrSet( "READ_SET", true );
		header.put( "BROWSER_ACTIONS", alines );
		header.put( "ORDERS", destOrders );
		createDestLineDef( select );
	}

	/**
	 * The first field is ID, with length 8 and type 2. Every other selected field takes its
	 * definition from the first source table that has it, under its destination name. A field
	 * missing from all source tables gets no definition, and a field already defined, such as ID,
	 * keeps its first one.
	 */
	protected void createDestLineDef( SelectExpArray select )
	{
		// ID always comes first with a fixed definition, ahead of any selected field.
		Record r = new Record();
		ConfigTableObject cto = new ConfigTableFieldID( "ID" );
		r.put( "ID", cto );
		cto = new ConfigTableFieldLEN( 8 );
		r.put( "LEN", cto );
		cto = new ConfigTableFieldTYPE( 2 );
		r.put( "TYPE", cto );
		cto = new ConfigTableFieldNAME( "Id" );
		r.put( "NAME", cto );

		ConfigTableLine tabLine = new ConfigTableLine( r );
		tableFields.put( tabLine.getId(), tabLine );
		allorderArray.add( tabLine.getId() );
		// select can grow inside this loop when * is expanded, so getSize is read again each pass
		// and the appended items are handled later. Example: select A, * over a table of ID, A, B
		// defines ID, then A, expands * into ID, A, B, skips ID and A as already defined, and
		// defines B.
		for( int i = 0; i < select.getSize(); i++ )
		{
			for( int j = 0; j < sourceTdb.getSize(); j++ )
			{
				TabDefinitionBlock tdb = (TabDefinitionBlock)sourceTdb.get( j );
				// "*" adds a plain SelectExp for each field name of the table, so each field gets its
				// definition below and the row copy fills them all, ID included.
				if( select.get( i ).getIdent().equals( "*" ) )
				{
					ReadOnlyArray starFields = tdb.getAllTableFields();
					for( int k = 0; k < starFields.getSize(); k++ )
					{
						select.add( new SelectExp( starFields.getString( k ) ) );
					}
					// Only the first source table is expanded for *.
					break;
				}
				ConfigTableLine ctl = tdb.getTableLine( select.get( i ).getIdent() );
				// The field is not in this table, so the next source table is tried.
				if( ctl == null ) continue;
				// Already defined: the first definition is kept and the search stops.
				if( tableFields.hasField( select.get( i ).getDestIdent() ) ) break;

				r = new Record();
				cto = new ConfigTableFieldID( select.get( i ).getDestIdent() );
				if( cto != null ) r.put( "ID", cto );
				// Each column comes from the source line through getColumnOrDefault and is left
				// out when that gives null.
				cto = ctl.getColumnOrDefault( "LEN" );
				if( cto != null ) r.put( "LEN", cto );
				cto = ctl.getColumnOrDefault( "TYPE" );
				if( cto != null ) r.put( "TYPE", cto );
				cto = ctl.getColumnOrDefault( "MASK" );
				if( cto != null ) r.put( "MASK", cto );
				cto = ctl.getColumnOrDefault( "NAME" );
				if( cto != null ) r.put( "NAME", cto );
				tabLine = new ConfigTableLine( r );
				tableFields.put( tabLine.getId(), tabLine );
				allorderArray.add( tabLine.getId() );
				break;
			}
		}
	}

	/**
	 * Adds three orders in turn: by ID, by the ORDER BY fields and by the GROUP BY fields; the
	 * last two may have empty field lists.
	 */
	protected void createDestOrders( Array orderBy, Array groupBy )
	{
		ConfigOrderObject coo = new ConfigOrderObject( "ID", "Id", new FinalArray( new String[]
			{
				   "ID"
		   }
		 ), Boolean.TRUE, Boolean.TRUE );
		destOrders.add( coo );
		coo = new ConfigOrderObject( "ORDER_BY", "Order By", orderBy.makeFinal(),
					   Boolean.TRUE, Boolean.FALSE );
		destOrders.add( coo );
		coo = new ConfigOrderObject( "GROUP_BY", "Group By", groupBy.makeFinal(),
					   Boolean.TRUE, Boolean.FALSE );
		destOrders.add( coo );
	}

	/**
	 * fields starts as the selected source fields; with optimisation only those plus the order
	 * fields are requested, otherwise the table is opened without a field list. When no configured
	 * order is found, ID is appended to the requested order if absent, so [NAME] becomes [NAME,
	 * ID].
	 */
	protected void openTables( FromExpArray from, SelectExpArray select )
	{
		Array fields = new Array( select.getSelectSourceFields() );
		tablesNo = from.getSize();
		for( int i = 0; i < tablesNo; i++ )
		{
			OrdersHolder ordh = Application.app.getConfigHolder().getOrdersHolder();
			// When the holder returns any order ids for this table and requested order, the fields
			// of the first id replace the requested order.
			FinalArray ordId = ordh.getTableOrderIds( from.get( i ).getIdent(), from.get( i ).getOrder() );
			if( ordId.getSize() > 0 )
			{
				FinalArray ord = ordh.getTableOrderFields( from.get( i ).getIdent(), ordId.getString( 0 ) );
				from.get( i ).setOrder( ord );
			}
			else if( from.get( i ).getOrder().find( "ID" ) < 0 )
			{
				Array a = new Array( from.get( i ).getOrder() );
				a.add( "ID" );
				from.get( i ).setOrder( a );
			}
			// zapewniam ze wszystkie pola order sa w tablicy fields
            ReadOnlyArray ordrob =  from.get( i ).getOrder();
            ordrob.appendTo(fields);
			Table t = null;
			if( select.withOptimalization() )
				t = sourceTr.openTable( from.get( i ).getIdent(), from.get( i ).getOrder(), null, fields );
			else t = sourceTr.openTable( from.get( i ).getIdent(), from.get( i ).getOrder(), null );
			// Stored in FROM order, matching the indexes of sourceTdb.
			sourceTables.add( t );
		}
	}

	protected void closeTables()
	{
		for( int i = 0; i < tablesNo; i++ )
		{
			( (Table)sourceTables.get( i ) ).dispose();
		}
	}

	/**
	 * Loads each FROM table's definition from the application by table name, in FROM order.
	 */
	protected void getTabDefinitionBloc( FromExpArray from )
	{
		tablesNo = from.getSize();
		for( int i = 0; i < tablesNo; i++ )
		{
			TabDefinitionBlock t = Application.app.getTabDefinitionBlock( from.get( i ).getIdent() );
			sourceTdb.add( t );
		}
	}
}

/*
 * Parses a query string into the parts the engines read: select items, FROM tables, a WHERE
 * expression tree and the ORDER BY, GROUP BY, SUM and COUNT field lists. The constructor reads
 * tokens until type 9 and dispatches on each clause keyword to a reader that consumes that
 * clause's items. Clauses may come in any order; an unknown keyword is an error. The fields are
 * package-visible so the engines read them directly after construction.
 */
package qline.sqlengine;

import qline.basics.Array;
import qline.basics.Basic;
import qline.config.BasicTokenizer;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;
import qline.recordedit.AutFunTree;

public class SEPSQLQueryBuilder implements TreeBuilder
{
	SelectExpArray select  = new SelectExpArray();
	FromExpArray from = new FromExpArray();
	Array orderBy = new Array();
	Array groupBy = new Array();
	Array sum = new Array();
	Array count = new Array();
	/**
	 * Stays null without a WHERE clause; a second WHERE replaces the first, while the list clauses
	 * append.
	 */
	AutFunTree where;

	public SEPSQLQueryBuilder( String query )
	{
		Tokenizer leks = new BasicTokenizer( query );
		while( leks.getType() != 9 )
		{
			String ident = leks.testIdent();
			if( ident.equals( "SELECT" ) ) readSelect( leks );
			else if( ident.equals( "FROM" ) ) readFrom( leks );
			else if( ident.equals( "WHERE" ) ) readWhere( leks );
			else if( ident.equals( "ORDER" ) ) readOrderBy( leks );
			else if( ident.equals( "GROUP" ) ) readGroupBy( leks );
			else Basic.error( "Incorect SQL expresion: "+ ident +" in "+ query );
		}
	}

	/**
	 * Keeps a clause keyword that follows an item from being read as that item's alias; matching
	 * is case-sensitive.
	 */
	private boolean isKeyWord( String ident )
	{
		if( ident.equals( "SELECT" ) |
			ident.equals( "FROM" ) |
			ident.equals( "WHERE" ) |
			ident.equals( "ORDER" ) |
			ident.equals( "GROUP" ) ) return true;
		else return false;
	}

	/**
	 * Items are separated by type 11 tokens; each one is the type 21 token, read as *, or
	 * SUM(field), COUNT(field) or a plain field, optionally followed by an alias. Example:
	 * SUM(AMT) TOTAL gives a SUM item from AMT named TOTAL and adds TOTAL to sum; without the
	 * alias its name is SUM(AMT).
	 */
	private void readSelect( Tokenizer leks )
	{
		while( leks.getType() == 8 | leks.getType() == 21 )
		{
			String ident;
			String as;
			int func;

			if( leks.getType() == 21 )
			{
				leks.test( 21 );
				ident = "*";
				as = ident;
				func = SelectExp.SQLFUNCTION_NONE;
			}
			else
			{
				if( leks.getValue().equals( "SUM" ) )
				{
					leks.testIdent( "SUM" );
					leks.test( 18 );
					ident = leks.testIdent();
					leks.test( 19 );
					as = "SUM(" + ident + ")";
					func = SelectExp.SQLFUNCTION_SUM;
				}
				else if( leks.getValue().equals( "COUNT" ) )
				{
					leks.testIdent( "COUNT" );
					leks.test( 18 );
					ident = leks.testIdent();
					leks.test( 19 );
					as = "COUNT(" + ident + ")";
					func = SelectExp.SQLFUNCTION_COUNT;
				}
				else
				{
					ident = leks.testIdent();
					as = ident;
					func = SelectExp.SQLFUNCTION_NONE;
				}
			}
			if( leks.getType() == 8 )
			{
				if( !isKeyWord( leks.getValue().toString() ) ) as = leks.testIdent();
			}
			select.add( new SelectExp( func, ident, as ) );
			// sum and count hold destination names, which SEPSQLQuery passes on to GroupTable.
			if( func == SelectExp.SQLFUNCTION_SUM ) sum.add( as );
			if( func == SelectExp.SQLFUNCTION_COUNT ) count.add( as );
			if( leks.getType() == 11 ) leks.test( 11 );
			else break;
		}
	}

	private void readFrom( Tokenizer leks )
	{
		while( leks.getType() == 8 )
		{
			String ident = leks.testIdent();
			String as = ident;
			if( leks.getType() == 8 )
			{
				if( !isKeyWord( leks.getValue().toString() ) ) as = leks.testIdent();
			}
			// Each table gets FromExp's default ID order here.
			from.add( new FromExp( ident, as ) );
			if( leks.getType() == 11 ) leks.test( 11 );
			else break;
		}
	}

	/**
	 * The constructor has already consumed ORDER; BY must follow, then field names separated by
	 * type 11 tokens.
	 */
	private void readOrderBy( Tokenizer leks )
	{
		leks.testIdent( "BY" );
		while( leks.getType() == 8 )
		{
			String ident = leks.testIdent();
			orderBy.add( ident );
			if( leks.getType() == 11 ) leks.test( 11 );
			else break;
		}
	}

	private void readGroupBy( Tokenizer leks )
	{
		leks.testIdent( "BY" );
		while( leks.getType() == 8 )
		{
			String ident = leks.testIdent();
			groupBy.add( ident );
			if( leks.getType() == 11 ) leks.test( 11 );
			else break;
		}
	}

	private void readWhere( Tokenizer leks )
	{
		where = new AutFunTree( ConfigExpressionTree.buildExpressionTree( leks, this ) );
	}

	/**
	 * Lets the expression parser resolve identifiers inside WHERE as table-field references.
	 */
	public ConfigExpressionTree buildIdentifier( String id, Tokenizer ps )
	{
		return ConfigTableFieldAUTFUN.buildIdentifier( id, ps, this );
	}
}

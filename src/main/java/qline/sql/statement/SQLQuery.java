package qline.sql.statement;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.LookupInfo;
import qline.database.LookupKeyField;
import qline.sql.SQLException;
import qline.sql.vendor.SQLValueTranslator;

/**
 * Holds pieces of a SQL query. But actually it does not know anything about
 * syntax of SQL language. Just fragment and union (implode) ...
 * <p>
 * Vendor specifics are provided by derived classes replacing
 * VALUE_TRANSLATOR and the identifier delimiters.
 */
public class SQLQuery implements Cloneable 
{
    /**
     * DELIM_LEFT and DELIM_RIGHT are used for delimiting tokens (i.e. table and field names).
     */
    protected SQLValueTranslator VALUE_TRANSLATOR;
    protected String DELIM_LEFT;
    protected String DELIM_RIGHT;
    /**
     * Keeps query statement without any enclosing tags &lt;sql&gt;...&lt;/sql&gt;
     * as <key, value> pairs, where keys are "SELECT", "FROM", "WHERE", "ORDER BY"...
     */
    ReadOnlyRecord clauses = FinalRecord.ZERO;
    /** 
     * Order by which we make a point query
     */
    ReadOnlyArray positionConds = FinalArray.ZERO;
    ReadOnlyArray narrowOrder = FinalArray.ZERO;
    ReadOnlyRecord narrowRecord = FinalRecord.ZERO;
    /**
     * When we make a query over a many-to-one relationship we change list of fields
     * included in the query, so we want to keep field id's included in the query 
     */
	Record flds = new Record();
    /**
     * needs to be called before anything else: 
     * it may affect initConstsCommon() on derived classes
     */
    protected void initConstsSpecific()
    {
        // Derived classes replace this. It runs before initConstsCommon so that the common step
        // can depend on it.
        VALUE_TRANSLATOR = new SQLValueTranslator();
    }
    protected void initConstsCommon()
    { 
        // Double quotes are the standard SQL identifier delimiters. Vendor classes may replace
        // them.
        DELIM_LEFT = "\"";
        DELIM_RIGHT = "\"";
    }
    protected void initConsts()
    {
        initConstsSpecific();
        initConstsCommon(); 
    }
    /**
     * Encloses an identifier in DELIM_LEFT and DELIM_RIGHT, doubling any
     * DELIM_RIGHT occurring inside the identifier
     * @param ident
     * @return
     */
    protected final String delimit(final String ident)
    {
        String body = ident;
        // A delimiter inside the name is doubled, so a"b becomes "a""b".
        if (body != null && DELIM_RIGHT != null && DELIM_RIGHT.length() > 0)
            body = body.replace(DELIM_RIGHT, DELIM_RIGHT + DELIM_RIGHT);
        return DELIM_LEFT + body + DELIM_RIGHT;
    }
    /**
     * @param orderFields should be read with respect to overriding.
     */
    public SQLQuery(final String tableName, final ReadOnlyArray orderFields, 
            final ReadOnlyArray lookups, final ReadOnlyArray fields)
    {
        // Runs before the clone below, so the clone and every delimit() call see the translator
        // and delimiters that derived classes install.
        initConsts();
        SQLQuery query = createQuery();
        ReadOnlyArray ffields = fields;
        if(ffields == null)
            ffields = Application.app.getConfigHolder().
                getBaseTableHolder().getFields(tableName);
        int baseid = 0; // this id is for base table
        // The main table is always aliased db0, and baseid moves on to 1, so lookups get db1, db2
        // and so on. The IS NULL and equality conditions in suplementClause hard-code db0 and rely
        // on this.
        final String mainTable = "db" + baseid++;
        query = query.addFrom(tableName + " " + mainTable);
        /*
         * Lookups are added first, even before SELECT of plain fields,
         * so that their destination fields are known and skipped below.
         */
        query = addLookups(query, tableName, mainTable, lookups, baseid);
		for (int i = 0; i < ffields.getSize(); i++)	{
			final String fld = ffields.getString(i);
			// Fields already selected as lookup destinations are skipped. flds is filled by
			// addLookups above, so lookups must be added first.
			if (flds.get(fld, null) != null)
				continue;
			boolean isSum = fld.startsWith("SUM(");
			// "SUM(amount)" gives alias amount and the select item SUM(db0."amount") AS "amount".
			String alias = isSum ? fld.substring(4, fld.length() - 1) : fld;
            String qualFld = mainTable + "." + delimit(alias);
            if(isSum)
				qualFld = "SUM(" + qualFld + ")";
            query = query.addSelect(qualFld + " AS " + delimit(alias));
		}
        if(orderFields != null)
        {
            final String ordby = array2String(orderFields);
            query = query.changeOrder(ordby);
        }
        // Only the clauses of the built copy are kept. Position and narrow conditions stay at
        // their empty defaults.
        clauses = query.getClauses();
    }
    /**
     * Generates a lookup SELECT query 
     * like 
     * '(SELECT masters.name FROM masters WHERE (masters.id_mas = db0.id_mas)) AS qres_master'
     * @param vocTable the table alias (as mentioned in FROM|WHERE close)
     * @param srcFld
     * @param dstFld
     * @param _f
     * @param _w
     * @return
     */
    protected String createLookupSelect(final String vocTable, final String srcFld, final String dstFld, final String _f, final String _w)
    {
        return "(SELECT " + delimit(srcFld) + " FROM " + _f + " WHERE " + _w + ") AS " + delimit(dstFld);
    }
	/**
	 * Generates a lookup FROM query 
	 * like (for example) 'masters db1'
	 * @param ltable
	 * @param vocTable
	 * @return
	 */
	private String createLookupFrom(final String ltable, final String vocTable)
	{
		return ltable + ' ' + vocTable;
	}
    /**
     * Generates a part of a lookup query like 
     * " (db1.id_mas = db0.id_mas)"
     * @param mainTable
     *            (i.e. db0)
     * @param vocTable
     *            (i.e. db1)
     * @param lsearch
     *            list of LookupKeyFields
     * @return
     */
    protected String createLookupWhere(final String mainTable, final String vocTable, final ReadOnlyArray lsearch)
    {
		String _w = "";
		// This will be for "search params" (parent field and search field ids)
		for (int j = 0; j < lsearch.getSize(); j++) {
			final LookupKeyField lkf = (LookupKeyField) lsearch.get(j);
			final String pf = lkf.getParentField();
            final String sf = lkf.getSearchFieldId();
			final Object val = lkf.getValue();
			if (j > 0) {
                _w = _w + " AND ";
			}
			// A fixed value is compared as a quoted literal. Without one, the search field is
			// joined to the main table's parent field, e.g. (db1."id_mas" = db0."id_mas"). Several
			// keys are joined with AND.
			if (val != null) {
				_w = _w
						+ "(" + vocTable + "." + delimit(sf) + " = '"
								+ VALUE_TRANSLATOR.getSQLValue(val)
								+ "')";
			} else {
                _w = _w + "(" + vocTable + "." + delimit(sf) + " = " + mainTable
                        + "." + delimit(pf) + ")";
			}
		}
        return _w;
    }
    /**
     * Hook for derived classes; leaves the query unchanged here
     * @param query
     * @param _f
     * @param _w
     * @return
     */
    protected SQLQuery addLookupFromAndWhere(SQLQuery query, String _f, String _w)
    {
        return query;
    }
    private SQLQuery addLookups(SQLQuery query, final String tableName, final String mainTable, 
            final ReadOnlyArray lookups, int baseid)
    {
		if (lookups != null) {
			String _f;
			String _w;
			// To each lookup corresponds FROM table and it's WHERE condition
			for (int i = 0; i < lookups.getSize(); i++) {
				final LookupInfo linfo = (LookupInfo) lookups.get(i);
                final String vocTable = "db" + baseid++;
				// FROM
                _f = createLookupFrom(linfo.getTableId(), vocTable);
				// WHERE
                _w = createLookupWhere(mainTable, vocTable, linfo.getSearchArray());
                // In this class the hook returns the query unchanged, so lookup tables appear only
                // inside the subselect's own FROM, never in the outer FROM.
                query = addLookupFromAndWhere(query, _f, _w);
				// SELECT destination
				final ReadOnlyArray lsrc = linfo.getSrcArray();
				final ReadOnlyArray ldst = linfo.getDstArray();
				for (int j = 0; j < lsrc.getSize(); j++) {
					final String srcFld = lsrc.getString(j);
					// ldst must hold at least as many entries as lsrc. Destination j takes the
					// value of source j.
					final String dstFld = ldst.getString(j);
                    final String _s = createLookupSelect(vocTable, srcFld, dstFld, _f, _w);
                    query = query.addSelect(_s);
                    // Only presence matters here. The check in the constructor tests for a
                    // non-null value.
                    flds.put(dstFld, 2401) ; 
				}
			}
            return query;
		}
        return query;
    }
    private ReadOnlyRecord getClauses() {
		return clauses;
	}
    private void setClauses(ReadOnlyRecord clauses) {
		this.clauses = clauses;
	}
    private ReadOnlyArray getPositionConds() {
        return this.positionConds;
    }
    private void setPositionConds(ReadOnlyArray positionConds) {
        this.positionConds = positionConds;
    }
    public ReadOnlyArray getNarrowOrder() {
        return this.narrowOrder;
    }
    private void setNarrowOrder(ReadOnlyArray narrowOrder) {
        this.narrowOrder = narrowOrder; 
    }
    public ReadOnlyRecord getNarrowRecord() {
        return this.narrowRecord;
    }
    private void setNarrowRecord(ReadOnlyRecord narrowRecord) {
        this.narrowRecord = narrowRecord;
	}
    
	public String getQuery() {
        return combine(clauses);
	}
    
	public void setQuery(final String query) {
        this.clauses = split(query);
	}
    
    public String toString()
    {
        return getQuery();
    }
    
    /* copying stuff */
	public Object clone() {
		// Object.clone() is shallow, so copies share flds and the position and narrow arrays and
		// records with the original. Only the clauses field is swapped afterwards.
		Object result = null;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			throw new SQLException(e.getMessage());
		}
		return result;
	}
    
	/** Duplicates <code>this</code> */
	private SQLQuery createQuery() {
		return (SQLQuery) clone();
	}
	
    /** 
	 * Duplicates <code>this</code> with the given <code>clauses</code>
	 */
	private SQLQuery createQuery(final ReadOnlyRecord clauses) {
		SQLQuery res = createQuery();
		res.setClauses(clauses);
		return res;
	}
    
    /** Valid query delimeters. */
    private String[]  delims = {"SELECT", "FROM", "WHERE", "GROUP BY", "HAVING", "ORDER BY", "LIMIT"};

    /** The same as <code>delims</code> but with space-kluttered.*/
    private String[] delimsS = {"SELECT ", " FROM ", " WHERE ", " GROUP BY ", " HAVING ", " ORDER BY ", " LIMIT "};
    /**
     * For suplementing of WHERE clause we need delim idx as parameter
	 */
    protected final static int DELIM_WHERE_ID = 2;
	/**
     * For suplementing of GROUP BY clause we need delim idx as parameter
     */
    protected final static int DELIM_GROUP_BY_ID = 3;
	/**
     * For suplementing of ORDER BY clause we need delim idx as parameter
     */
    protected final static int DELIM_ORDER_BY_ID = 5;
    /**
     * For suplementing of LIMIT clause we need delim idx as parameter
     */
    protected final static int DELIM_LIMIT_ID = 6;
    
    private final static String DELIM_HINT_BEG = "/*+ ";
    private final static String DELIM_HINT_END = " */ ";

    /**
     * Position of delim outside parentheses and quoted literals, or -1
     */
    private int indexOfTopLevel(final String query, final String delim) {
        int depth = 0;
        boolean quoted = false;
        for (int k = 0; k < query.length(); k++) {
            final char c = query.charAt(k);
            if (quoted && c == '\\')
                k++;
            else if (c == '\'')
                quoted = !quoted;
            else if (!quoted && c == '(')
                depth++;
            else if (!quoted && c == ')')
                depth--;
            else if (!quoted && depth == 0 && query.startsWith(delim, k))
                return k;
        }
        return -1;
    }

    /** 
	 * Answers with a record which contains clause name as key, and related
	 * body as a value.
	 */
	private Record split(final String query) {
		/* prepare reciever */
		Record rec = new Record();
		if (query == null)
			return rec;
		/* lookup all entered delimeters */
		for (int i = 0; i < delims.length; i++) {
			// Keywords are searched with surrounding spaces, so they only match as separate words.
			// "SELECT " has no leading space so that it matches at the start. The first occurrence
			// outside parentheses and quoted literals is used.
			int pos = indexOfTopLevel(query, delimsS[i]);
			if (pos != -1) {
				/* try build a substring and fill slot in record */
				int p2 = query.length();
				// A clause body ends at the next keyword found later in delims order, or at the
				// end of the text.
				for (int j = i+1; j < delims.length; j++) {
					int p3 = indexOfTopLevel(query, delimsS[j]);
                    if(p3 >= 0) {
                        p2 = p3;
                        break;
                    }
				}
                // "SELECT a FROM t WHERE x=1" splits into SELECT "a", FROM "t", WHERE "x=1".
                final String val = query.substring(pos + delimsS[i].length(), p2).trim();
				rec.put(delims[i], val);
			}
		}
		return rec;
	}
    
    /*********************************************************************************/

    /**
     * @param clause we operate over corresponding clause, passing to this method
     * @param index specifies which clause we work with (see constants defined above)
     * (might be WHERE/GROUP BY, ORDER BY, LIMIT)
     */
	private String suplementClause(String clause, final int index) {
		// Only WHERE is supplemented. Every other index returns the clause unchanged.
		switch (index) {
            case DELIM_WHERE_ID: {
                // narrowOrder & narrowRecord are about Update/Delete queries (to form WHERE clause right)
                {
                    final int count = narrowOrder.getSize();
                    String cond = "";
                    cond += "\n    (";
                    for (int i = 0; i < count; i++) {
                        if(i > 0) {
                            cond += "\n      AND";
                        }
        
                        final String fld = narrowOrder.getString(i);
                        final Object val = narrowRecord.get(fld);
                        // Null values use IS NULL, because "= NULL" never matches in SQL.
                        if(val == null)
                            cond += "\n        " + "db0" + '.' + delimit(fld) + " IS NULL";
                        else
                            cond += "\n        " + "db0" + '.' + delimit(fld) + " = '" + 
                            	VALUE_TRANSLATOR.getSQLValue(val) + "'";
                    }
                    cond += "\n    )";
                    // With no narrow fields the parenthesised condition is discarded. An empty
                    // WHERE then stays empty and is not emitted.
                    if(count > 0) {
                        if (clause.equals("")) {
                        	clause = cond;
                        } else {
                        	clause += "\n    AND" + cond;
                        }
                    }
                }
                break;
    		}
            default:
    	}
		return clause;
	}

    /**
     * Each clause statement begins from newline and 4 spaces
     */
    private String addClause(String query, final String clause, final int index) {
        /* make sure every keyword starts with good indentation and from new line */
        String oldQuery = query;
        // SELECT starts an empty string with two spaces. Every later clause starts on a new line
        // with three spaces, and the leading space of delimsS makes four.
        if(index == 0) // SELECT
        	oldQuery += "  ";
        else
        	oldQuery += "\n   ";
        final String clause2 = suplementClause(clause, index);
		/* generate keyword and keyword parameters */
		if (!clause2.equals("")) {
            query = oldQuery + delimsS[index] + clause2;
        }
        return query;
    }

    /**
     * @param query
     * @param rec
     * @param index
     *            ( note! SELECT is 0'th)
     * @return
     */
    protected String addClause(String query, final ReadOnlyRecord rec, final int index) {
		/* get clause, it is "" by default */
        final String clause = rec.getString(delims[index], "");
		switch(index) {
            case DELIM_WHERE_ID: // WHERE
			{
				// Each position condition produces a separate SELECT ... FROM ... WHERE part, and
				// the parts are joined by UNION. Two conditions c1 and c2 give WHERE (clause) AND
				// (c1) [GROUP BY] UNION SELECT ... FROM ... WHERE (clause) AND (c2). HAVING, ORDER
				// BY and LIMIT are emitted once, after the last part, by combine.
				final int count = positionConds.getSize();
				if (count == 0) {
                    query = addClause(query, clause, index);
                } else for (int i = 0; i < count; i++) {
					if (i > 0) {
                        // each further position condition becomes a UNION part
                        query = addClause(query, rec,
								DELIM_GROUP_BY_ID);
                        query += "\nUNION\n";
                        // Indexes 0 and 1 re-emit SELECT and FROM for the next union part.
                        for (int j = 0; j < 2; j++) {
                            query = addClause(query, rec, j);
                        }
                    }
                    String cond = "\n    (" + (String) positionConds.get(i) + "\n    )";
					if (!clause.equals("")) {
						cond = "\n    (" + clause + "\n    )"
								+ "\n    AND" + cond;
                    }
                    // This passes through suplementClause, so narrow conditions are ANDed into
                    // every union part.
                    query = addClause(query, cond, index);
				}
				break;
			}
            default:
                query = addClause(query, clause, index);
		}
        return query;
    }

	/** Implodes record as an array of strings to SQL query:
	 *  <pre>
		SELECT ...
        FROM ...
        WHERE ...
        GROUP BY ...
        HAVING ...
        ORDER BY ...
        LIMIT ...
	 *  </pre>
	 */
	protected String combine(final ReadOnlyRecord rec) {
		String res = "";
		// Clauses are emitted in delims order whatever order the record holds them in.
		for (int i = 0; i < delims.length; i++)	{
            res = addClause(res, rec, i);
        }
        return res;
    }

	/*****************************************************************/
	
	/** 
	 * <b>Change/append/rip-off operations...</b><p> 
	 * General call.
	 */ 
	private SQLQuery recXchng(final String key, final String val) {
		// Returns a copy with one clause replaced. An empty value makes that clause vanish from
		// getQuery().
		Record rec = new Record(clauses);
		rec.put(key, val);
		return createQuery(rec.makeFinal());
	}
	
	public SQLQuery addWhere(final String newW) {
		// Empty input returns this itself, not a copy.
		if (newW.equals(""))
			return this;
		Record rec = new Record(clauses);
		String oldW = rec.getString("WHERE", "");
		// Text without a leading newline gets the indentation used by the other generated
		// conditions.
		final String newW2 = newW.startsWith("\n") ? newW : ("\n      " + newW);
		if (!oldW.equals(""))
			oldW += "\n    AND" + "\n    (" + newW2 + "\n    )";
		else
			oldW = "\n    (" + newW2 + "\n    )";
		rec.put("WHERE", oldW);
		return createQuery(rec.makeFinal());
	}

	public SQLQuery addFrom(final String newF) {
		if (newF.equals(""))
			return this;
		Record rec = new Record(clauses);
		String oldF = rec.getString("FROM", "");
		if (!oldF.equals(""))
			oldF += ", " + newF;
		else
			oldF = newF;
		rec.put("FROM", oldF);
		return createQuery(rec.makeFinal());
	}
    
    public SQLQuery addFromLeftOuterJoin(final String newF) {
        if (newF.equals(""))
            return this;
        Record rec = new Record(clauses);
        String oldF = rec.getString("FROM", "");
        // Pieces are joined by a space, not a comma, so the caller passes the whole join text
        // including its ON condition.
        if (!oldF.equals(""))
            oldF += " " + newF;
        else
            oldF = newF;
        rec.put("FROM", oldF);
        return createQuery(rec.makeFinal());
    }

	public SQLQuery addSelect(final String newS) {
		if (newS.equals(""))
			return this;
		Record rec = new Record(clauses);
		String oldS = rec.getString("SELECT", "");
		if (!oldS.equals(""))
			oldS += ", " + newS;
		else
			oldS = newS;
		rec.put("SELECT", oldS);
		return createQuery(rec.makeFinal());
	}

	public SQLQuery addGroupBy(final String newG) {
		if (newG.equals(""))
			return this;
		Record rec = new Record(clauses);
		String oldS = rec.getString("GROUP BY", "");
		if (!oldS.equals(""))
			oldS += ", " + newG;
		else
			oldS = newG;
		rec.put("GROUP BY", oldS);
		return createQuery(rec.makeFinal());
	}
	
	/**
	 * We place new hints into 'SELECT' delimited region, i.e:<p>
	 * SELECT <hint> fld1, fld2... FROM tbl1, tbl2 WHERE ...<p>
	 */
	public SQLQuery addHint(final String newHint) {
		if (newHint.equals(""))
			return this;
		Record rec = new Record(clauses);
		String oldSel = rec.getString("SELECT", "");
		final int hintBeg = oldSel.indexOf(DELIM_HINT_BEG);
        final int hintEnd = oldSel.indexOf(DELIM_HINT_END);
        String oldHint = "";
        if(hintBeg != -1 && hintEnd != -1) {
			oldHint = oldSel.substring(hintBeg + DELIM_HINT_BEG.length(), hintEnd);
			oldSel = oldSel.substring(Math.min(hintEnd + DELIM_HINT_END.length(), oldSel.length()), oldSel.length());
        }
		if (!oldHint.equals(""))
			oldHint += " " + newHint;
		else
			oldHint = newHint;
		String newSel = DELIM_HINT_BEG + oldHint + DELIM_HINT_END + oldSel;
		rec.put("SELECT", newSel);
		return createQuery(rec.makeFinal());
	}
	
    /**
     * @param positionConds
     * @return
     */
    public SQLQuery setWherePosition(final ReadOnlyArray positionConds) {
        SQLQuery res = createQuery();
        res.setPositionConds(positionConds);
        return res;
    }
    /**
     * @param narrowOrder
     * @param narrowRecord
     * @return
     */
    public SQLQuery setWhereNarrow(final ReadOnlyArray narrowOrder, final ReadOnlyRecord narrowRecord) {
        SQLQuery res = createQuery();
        res.setNarrowOrder(narrowOrder);
        res.setNarrowRecord(narrowRecord);
        return res;
    }
    /**
     * @param newSel
     * @return
     */
    public SQLQuery changeSelect(final String newSel) {
        return recXchng("SELECT", newSel);
    }
    /**
     * @param newLim
     * @return
     */
    public SQLQuery changeLimit(final String newLim) {
        return recXchng("LIMIT", newLim);
    }
    /**
     * @param newOrd
     * @return
     */
    public SQLQuery changeOrder(final String newOrd) {
        return recXchng("ORDER BY", newOrd);
    }
	public SQLQuery changeWhere(final String newW) {
        return recXchng("WHERE", newW);
    }
    public SQLQuery changeFrom(final String newFrom) {
        return recXchng("FROM", newFrom);
    }
    /**
     * Splits a delimited list, stripping the delimiters around each item's name
     */
    private Array string2Array(String s, final String delim) {
        final int dlen = delim.length();
        Array arr = new Array();
        int len;
        while ((len = s.length()) > 0) {
            /* take string from the beginning to the first meting of dlen long */
            final int delimPos = s.indexOf(delim);
            final String item = delimPos != -1 ? s.substring(0, delimPos) : s;
            s = delimPos != -1 ? s.substring(delimPos + dlen) : "";
            // "name" DESC (as array2String writes it) keeps its DESC after the name
            final int desc = item.endsWith(" DESC") ? 5 : 0;
            arr.add(item.substring(1, item.length() - 1 - desc) + item.substring(item.length() - desc));
        }
        return arr;
    }
    private Array string2Array(final String s) {
        /* take string from the beginning to the first meting of ", " */
        return string2Array(s, ", ");
    }
    /**
     * @param arr
     * @param delim
     * @return
     */
    private String array2String(final ReadOnlyArray arr, final String delim) {
        String s = "";
        for (int i = 0; i < arr.getSize(); i++) {
            if (i > 0) {
                s += delim;
            }
            final String val = arr.getString(i);
            // The " DESC" suffix stays outside the delimiters, so "name DESC" gives "\"name\"
            // DESC". The check is pos > 0, so an item starting with " DESC" is delimited whole.
            final int pos = val.indexOf(" DESC");
            if (pos > 0) {
                s += delimit(val.substring(0, pos)) + " DESC";
            } else {
                s += delimit(val);
            }
        }
        return s;
    }
    private String array2String(final ReadOnlyArray arr)
    {
        return array2String(arr, ", ");
    }

    public Array getOrder()
    {
        final String ordby = clauses.getString("ORDER BY", "");
        return string2Array(ordby);
    }
    public String getGroupByString() {
        return suplementClause(clauses.getString("GROUP BY", ""), DELIM_GROUP_BY_ID);
    }
    public String getWhereString() {
        return suplementClause(clauses.getString("WHERE", ""), DELIM_WHERE_ID);
    }
    public String getLimitString() {
        return suplementClause(clauses.getString("LIMIT", ""), DELIM_LIMIT_ID);
    }
    /**
     * Takes the word following the first space, i.e. the alias in "table alias"
     */
    private String getTableAlias(final String s)
	{
		// "masters db1" gives db1. Without a space the whole trimmed string is returned as the
		// alias.
		int p = s.indexOf(" ");
		String ss = s;
		if(p >= 0)
			ss = ss.substring(p);
		ss = ss.trim();
        p = ss.indexOf(" ");
        if(p >= 0)
            ss = ss.substring(0, p);
		return ss.trim();
	}
    private String getTableName(final String s)
	{
		final int p = s.indexOf(" ");
		if(p >= 0)
			return s.substring(0, p).trim();
		return s.trim();
	}
	private String getMainTableFull()
	{
		final String frm = clauses.getString("FROM", "");
		// For "tbl db0, other db1" the main table part is "tbl db0". Without a comma the whole
		// FROM text is used, and only its first two words matter.
		int p = frm.indexOf(","); // "," should follow for usual syntax (otherwise it's a JOIN)
		if(p >= 0)
			return frm.substring(0, p).trim();
		return frm.trim();
	}
	public String getMainTableName() {
		return getTableName(getMainTableFull());
	}
	public String getMainTableAlias() {
		return getTableAlias(getMainTableFull());
	}

    public void setOrder(final ReadOnlyArray arr) {
        // An empty order is rejected. Unlike the change methods, this one modifies this query in
        // place.
        if(arr.getSize() == 0)
            throw new SQLException("Empty order");
        final String neword = array2String(arr);
        clauses = changeOrder(neword).getClauses();
    }
	public SQLQuery changeDirection() {
        final Record rec = new Record(clauses);
        Array ords = string2Array(rec.getString("ORDER BY", ""));
        for(int i = 0; i < ords.getSize(); i++)
        {
            String val = ords.getString(i);
            int pos = val.indexOf(" DESC");
            // Each item's direction is toggled: items with " DESC" lose it, and all others gain
            // it.
            if(pos > 0) {
                val = val.substring(0, pos);
            } else {
                val += " DESC";
            }
            ords.put(i, val);
        }
        rec.put("ORDER BY", array2String(ords));
        return createQuery(rec.makeFinal());
    }
    /**
     * @param newGroupBy
     * @return
     */
    public SQLQuery changeGroup(final String newGroupBy) {
        return recXchng("GROUP BY", newGroupBy);
    }
	
}

/*
 * Turns JDBC values into SQL-literal-like text: null becomes NULL, strings are quoted, and LOBs
 * become a placeholder showing their length. Subclasses can override the protected per-type
 * overloads, since format(Object) dispatches to them by runtime type.
 */
package com.cymerex.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.SQLException;

public abstract class SqlFormatter
{
    protected String format(Blob blob) throws SQLException
    {
        return "'<Blob length = " + blob.length() + ">'";
    }
    protected String format(Clob clob) throws SQLException
    {
        return "'<Clob length = " + clob.length() + ">'";
    }
    protected String format(Array array) throws SQLException
    {
        return array.getBaseTypeName();
    }
    protected String format(Ref ref) throws SQLException
    {
        return ref.getBaseTypeName();
    }
    protected String format(String string) throws SQLException
    {
        // A string whose content is exactly NULL is passed through unquoted, so it reads like the
        // null literal; "abc" becomes 'abc'.
        if (string.equals("NULL"))
            return string;
        else
            return "'" + string + "'";
    }

    public String format(Object o) throws SQLException
    {
        if (o == null)
            return "NULL";

        // The checks run in order, and anything unmatched falls back to toString.
        if (o instanceof Blob)
            return format((Blob)o);
        else if (o instanceof Clob)
            return format((Clob)o);
        else if (o instanceof Array)
            return format((Array)o);
        else if (o instanceof Ref)
            return format((Ref)o);
        else if (o instanceof String)
            return format((String)o);
        else
            return o.toString();
    }
}

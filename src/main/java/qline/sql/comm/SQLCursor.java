/*
 * Wraps a server-side cursor over one query text by sending DECLARE, FETCH, MOVE and CLOSE
 * statements on the given connection. start must run first, because it creates the cursor name
 * that every other call uses.
 */
package qline.sql.comm;

import qline.sql.SQLException;
import qline.sql.statement.SQLQuery;

public class SQLCursor
{
    String query;
    SQLConnection conn;
    String name;

    public SQLCursor(final SQLConnection conn, final String query)
    {
        this.query = query;
        this.conn = conn;
    }

    public SQLCursor(final SQLConnection conn, final SQLQuery sql_query)
    {
        this(conn, sql_query.getQuery());
    }

    public void start()
    {
        // The name comes from the connection's counter, for example curs3, so cursors on one
        // connection get distinct names.
        name = "curs" + conn.getUniq();
        conn.executeQuery("DECLARE " + name + " CURSOR FOR " + query);
    }

    public SQLResult getRow()
    {
        return getRows(1);
    }

    public SQLResult getRows(final int count)
    {
        // Each fetch returns a new SQLResult holding at most count rows.
        return conn.executeQuery(
                "FETCH " + count + " FROM " + name);
    }

    public void stop()
    {
        conn.executeQuery("CLOSE " + name);
    }

    public void move(final int count)
    {
        // Only forward moves of at least one row are allowed, so 0 is rejected as well.
        if (count <= 0) {
            throw new SQLException("sql: Can't move cursor backward");
        }
        conn.executeQuery("MOVE " + count + " IN " + name);
    }
}

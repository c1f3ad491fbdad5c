/*
 * Base class for a database connection. Subclasses open the connection, turn query text into
 * SQLResult objects, manage transactions and map driver type ids. The full constructor calls the
 * abstract openConnection right away, so an override runs before the subclass's own field
 * initializers. The class also hands out a per-connection counter for unique names, and can run a
 * stream of ';'-terminated statements.
 */
package qline.sql.comm;

import qline.io.IOException;
import qline.io.InputStream;
import qline.sql.statement.SQLQuery;

public abstract class SQLConnection
{
    protected String host;
    protected int port;
    protected String user;
    protected String password;
    protected String database;
    /**
     * Counter behind getUniq. It starts at 0, so the first value handed out is 1.
     */
    protected long uniq;

    public SQLConnection()
    {
        uniq = 0;
    }

    public SQLConnection(final String host, final int port, final String user,
            final String password, final String database)
    {
        this();
        openConnection(host, port, user, password, database);
    }

    public abstract void openConnection(final String host, final int port,
            final String user, final String password, final String database);

    public abstract SQLResult executeQuery(String query);

    public SQLResult executeQuery(final SQLQuery sql_query)
    {
        return executeQuery(sql_query.getQuery());
    }

    public abstract boolean isOpened();

    public abstract void beginTransaction();

    public abstract void commitTransaction();

    public abstract void rollbackTransaction();

    // Executes ';'-terminated queries until the stream ends
    public void runQueriesFromInputStream(final InputStream ins)
    {
        String query;
        try {
            while (true) {
                // Each read takes the text up to the next ';' (with 4096 as the reader's limit)
                // and trims it before running it.
                query = ins.readStringTerminated(4096, (byte) ';').trim();
                executeQuery(query);
            }
        } catch (final IOException e) {
            return;
        }
    }

    public String getHost()
    {
        return host;
    }

    public abstract int getSQLFieldType(final int typeId);

    public long getUniq()
    {
        // Pre-increment, so successive calls return 1, 2, 3 and so on.
        return ++uniq;
    }
}

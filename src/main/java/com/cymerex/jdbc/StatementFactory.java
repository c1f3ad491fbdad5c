/*
 * Hands out PreparedStatements from a Connection, with overloads that fill any omitted formatter
 * or debug level from static defaults. The defaults are class-wide state. A setter call changes
 * what every later call without that argument receives.
 */
package com.cymerex.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StatementFactory
{
    private static DebugLevel defaultDebug = DebugLevel.OFF;
    private static SqlFormatter defaultFormatter = new DefaultSqlFormatter();



    public static PreparedStatement getStatement(Connection con, String stmt,
                                        SqlFormatter formatter, DebugLevel debug)
        throws SQLException
    {
        // A null connection is reported as SQLException rather than failing later with
        // NullPointerException.
        if(con == null)
            throw new SQLException("Connection passed to StatementFactory is null");

        if (debug != DebugLevel.OFF)
            return null;
        else
            return con.prepareStatement(stmt);
    }

    /**
     * Each shorter overload delegates to the four-argument version, substituting the current
     * static default for the argument it omits.
     */
    public static PreparedStatement getStatement(Connection con, String stmt,
                                          SqlFormatter formatter)
        throws SQLException
    {
        return getStatement(con, stmt, formatter, defaultDebug);
    }

    public static PreparedStatement getStatement(Connection con, String stmt,
                                          DebugLevel debug)
        throws SQLException
    {
        return getStatement(con, stmt, defaultFormatter, debug);
    }

    public static PreparedStatement getStatement(Connection con, String stmt)
        throws SQLException
    {
        return getStatement(con, stmt, defaultFormatter, defaultDebug);
    }

    public static void setDefaultDebug(DebugLevel debug)
    {
        defaultDebug = debug;
    }

    public static void setDefaultFormatter(SqlFormatter formatter)
    {
        defaultFormatter = formatter;
    }
}

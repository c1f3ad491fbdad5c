/*
 * Integer codes that name SQL column kinds, kept as plain int constants.
 */
package qline.sql;

public class SQLTypes
{
    public static final int BIGINT = -5;
    public static final int DOUBLE = 8;
    public static final int MONEY = 9;
    public static final int NUMERIC = 2;
    public static final int CHAR = 1;
    public static final int BINARY = -2;
}

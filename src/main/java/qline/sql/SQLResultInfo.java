/*
 * Describes a query result's columns as a fixed-size array of SQLFieldInfo slots filled by index.
 * Columns can be looked up by position or by name.
 */
package qline.sql;

import qline.sql.comm.SQLConnection;

public class SQLResultInfo
{
    private SQLConnection conn;
    private int columnCount;

    private SQLFieldInfo[] fieldInfos;

    public SQLResultInfo(final SQLConnection conn, final int columnCount)
    {
        this.conn = conn;
        this.columnCount = columnCount;
        // Slots start as null. Every index below columnCount must be filled before any lookup by
        // name, because the scan calls getName on each slot it passes.
        fieldInfos = new SQLFieldInfo[columnCount];
    }

    public void setFieldInfo(final int index, final SQLFieldInfo fieldInfo)
    {
        fieldInfos[index] = fieldInfo;
    }

    public SQLFieldInfo getFieldInfo(final int index)
    {
        return fieldInfos[index];
    }

    /**
     * An unknown name returns null here instead of letting the SQLException propagate.
     */
    public SQLFieldInfo getFieldInfo(final String name)
    {
        try {
            return getFieldInfo(getFieldIndex(name));
        } catch (final SQLException e) {
            return null;
        }
    }

    /**
     * Linear scan in column order, so with duplicate names the first match wins. If no column
     * matches, it throws.
     */
    public int getFieldIndex(final String name)
    {
        for (int i = 0; i < columnCount; i++) {
            if (fieldInfos[i].getName().equals(name)) {
                return i;
            }
        }
        throw new SQLException("sql: Unknown column name " + name);
    }

    public String getFieldName(final int index)
    {
        return fieldInfos[index].getName();
    }

    public int getColumnCount()
    {
        return columnCount;
    }
}

/*
 * Holds the description of one result column: its name, length, raw driver type id, the connection
 * it came from and an optional comparison function name. Every value can be changed through its
 * setter. getSQLFieldType turns the raw type id into the connection's own field type code, so a
 * connection must be set before that call.
 */
package qline.sql;

import qline.sql.comm.SQLConnection;

public class SQLFieldInfo
{
    private String name;
    private int length;
    private int typeId;
    private SQLConnection conn;
    /**
     * Not set by the constructor, so it stays null until setCompFunName is called.
     */
    private String comp;

    public SQLFieldInfo(final SQLConnection conn, final String name,
            final int length, final int typeId)
    {
        this.name = name;
        this.length = length;
        this.typeId = typeId;
        this.conn = conn;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(final int length)
    {
        this.length = length;
    }

    public int getType()
    {
        return typeId;
    }

    public void setType(final int typeId)
    {
        this.typeId = typeId;
    }

    public SQLConnection getSQLConnection()
    {
        return conn;
    }

    public void setSQLConnection(final SQLConnection conn)
    {
        this.conn = conn;
    }

    public String getCompFunName()
    {
        return comp;
    }

    public void setCompFunName(final String comp)
    {
        this.comp = comp;
    }

    /**
     * Delegates the mapping to the stored connection; a null conn throws NullPointerException
     * here.
     */
    public int getSQLFieldType()
    {
        return conn.getSQLFieldType(typeId);
    }
}

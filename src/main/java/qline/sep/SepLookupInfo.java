/*
 * Wraps a LookupInfo that describes a lookup into another table, plus the SepTable opened on that
 * table. initLookup must run first: it opens the table ordered by the lookup's search fields.
 * After that, writeMyInfo sends the lookup's description over the client pipe, and getDstFieldInfo
 * resolves field metadata. close disposes the table and can be called more than once.
 */
package qline.sep;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.config.BaseTabDefBlock;
import qline.database.LookupInfo;
import qline.database.LookupKeyField;

public class SepLookupInfo
{
    private LookupInfo look;
    
    private String parentTable;

    private SepTable sepTable;

    /**
     * Tags sent ahead of each search-key piece, telling the receiver whether a field handle, an
     * encoded value or nothing follows.
     */
    private static final int KEYPIECE_FIELD = 0;
    private static final int KEYPIECE_VALUE = 1;
    private static final int KEYPIECE_NULL_VALUE = 2;

    public SepLookupInfo(LookupInfo look)
    {
        this.look = look;
    }

    public void initLookup(SepTransaction transaction, String parentTable)
    {
        this.parentTable = parentTable;

        // Builds the table's sort order from the search-field ids, in search-array order.
        Array order = new Array();
        for (int i = 0; i < look.getSearchArray().getSize(); i++)
        {
        	LookupKeyField key = (LookupKeyField)look.getSearchArray().get(i);
        	order.add(key.getSearchFieldId());
        }
        
        BaseTabDefBlock block = Application.app.getConfigHolder().getBaseTableHolder().getTableBlock(look.getTableId());
        sepTable = new SepTable(transaction, block.getTableId(), order, block.getNewRecord());
    }

    void writeMyInfo(SepClient client, RecordType recordType)
    {

        // Record type of the lookup table as the server describes it; it is used to encode
        // constant values and to find source field handles.
        TableInfo ti = client.tableBox.getTableInfo(look.getTableId());
        RecordType lookRt = ti.getRecordType();

        int myHandle = sepTable.getHandle();


        // The layout sent is: table handle, number of key pieces, each piece tagged with its
        // payload, then the count of source fields and their handles.
        client.getPipe().writeInt(myHandle);
        client.getPipe().writeInt(look.getSearchArray().getSize());

        for (int i = 0; i < look.getSearchArray().getSize(); i++)
        {
            LookupKeyField key = (LookupKeyField)look.getSearchArray().get(i);

            if (key.getParentField() != null)
            {
            	String field = key.getParentField();
                // Field handles are 1-based positions in the parent record's field names, so the
                // field at index 0 is sent as 1.
                int fldHandle = recordType.getFieldNames().find(field) + 1;
                client.getPipe().writeInt(KEYPIECE_FIELD);
                client.getPipe().writeInt(fldHandle);
            }
            else if (key.getValue() != null)
            {
                FieldInfo fld = lookRt.getFieldInfo(key.getSearchFieldId());
                // The buffer is exactly the field's declared size, and the field type encodes the
                // constant value into it.
                byte[] valuedata = new byte[fld.getSize()];
                fld.getType().put(valuedata, 0, fld.getSize(), key.getValue());

                client.getPipe().writeInt(KEYPIECE_VALUE);
                client.getPipe().writeData(valuedata);
            }
            else
            {
                client.getPipe().writeInt(KEYPIECE_NULL_VALUE);
            }
        }

        client.getPipe().writeInt(look.getSrcArray().getSize());

        for (int i = 0; i < look.getSrcArray().getSize(); i++)
        {
            // Each source field is sent by the handle it has in the lookup table's record type.
            int srchandle = lookRt.getFieldHandle(look.getSrcArray().getString(i));
            client.getPipe().writeInt(srchandle);
        }
    }


    public void close()
    {
        // The null check makes close safe before initLookup and on repeated calls.
        if (sepTable != null)
        {
            sepTable.dispose();
            sepTable = null;
        }
    }

    public void dispose()
    {
        close();
    }


    public FieldInfo getDstFieldInfo(String lookupField, SepClient sep)
    {
        // Destination and source arrays line up by position. With dst ["A","B"] and src ["X","Y"],
        // "B" gives i = 1, and the FieldInfo of "Y" in the lookup table is returned.
        int i = look.getDstArray().find(lookupField);
        SepClient client = sepTable.getSepTransaction().getSepClient();
        TableInfo ti = client.tableBox.getTableInfo(look.getTableId());
        RecordType rt = ti.getRecordType();
        return rt.getFieldInfo(look.getSrcArray().getString(i));
    }

	public ReadOnlyArray getDstArray()
	{
		return look.getDstArray();
	}
	
    public ReadOnlyArray getSearchArray()
    {
    	return look.getSearchArray();
    }

	public ReadOnlyArray getSrcArray()
	{
		return look.getSrcArray();
	}

}

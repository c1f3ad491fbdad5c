/*
 * Connects to a server through a SepClient, using the Host and Port parameters, and checks the
 * configured base tables against the server's table descriptions. openConnection creates the
 * client first, because initTables reads its tableBox. For each table block whose base type
 * matches this node, every configured field must exist on the server with the same type and
 * length, or SepError is thrown. Autoinc calls, transactions and query engines are then served
 * through this client.
 */
package qline.sep;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.ReadOnlyRecord;
import qline.config.BaseTabDefBlock;
import qline.config.BaseTableHolder;
import qline.database.BaseNode;
import qline.database.Transaction;
import qline.sqlengine.SEPSQLQuery;
import qline.sqlengine.SQLQueryEngine;

public class SepNode extends BaseNode
{
    private SepClient sepClient;

    private String userName; 



    private FinalRecord userParams;

    private BaseTableHolder baseh;

    private ReadOnlyRecord params;

    /**
     * Identifier of this base node, used to choose which configured tables belong to it.
     */
    private int basenode;

    public static String STRINGORDERLINE1 = "=\"!#$%&,.-/?0123456789A=a\u0104=\u0105B=bC=c\u0106=\u0107D=dE=e\u0118=\u0119F=fG=gH=hI=iJ=jK=kL=l\u0141=\u0142";
    public static String STRINGORDERLINE2 = "M=mN=n\u0143=\u0144O=o\u00D3=\u00F3P=pQ=qR=rS=s\u015A=\u015BT=tU=uV=vW=wX=xY=yZ=z\u0179=\u017A\u017B=\u017C";

    public SepNode(BaseTableHolder baseh, ReadOnlyRecord params, int basenode)
	{
		// The SepServerFileCreator is handed to the base node along with the node id.
		super(basenode, new SepServerFileCreator());

		this.baseh = baseh;
		this.params = params;
		this.basenode = basenode;
	}


	public void openConnection()
	{
		// Must come before initTables, which looks tables up in the client's tableBox.
		initSepClient();

		try
		{
			initTables(baseh.getBaseTables(), basenode);
		}
		catch(SepError e)
		{
			throw e;
		}

	}


	public void dispose()
    {
		// The field is cleared before the client is disposed, so getSepClient returns null from
		// then on.
		SepClient tmp = sepClient;
		sepClient = null;
		tmp.dispose();
    }


    private String getUserName() 
    {
    	return Application.app.getUserName();
    }
    



    public SepClient getSepClient() 
    {
        return sepClient;
    }

    
    public long getAutoinc(String name)
    {
        return sepClient.getAutoinc(name);
    }

    


    private void initSepClient() 
    {
        String host = params.getString("Host");
        // A missing Port parameter yields -1, which is passed on to SepClient.
        int port = params.getInt("Port",-1);
        sepClient = new SepClient(host, port);
    }


    private void initTables(qline.basics.HashTable baseTables, int basenode)
    {
        FinalArray t = baseTables.getValues();
        for (int i = 0; i < t.getSize(); i++)
        {
            BaseTabDefBlock block = (BaseTabDefBlock)t.get(i);
            // Only tables that belong to this base node are checked; the rest are skipped.
            if (block.isBaseType(basenode))
                initTable(block);
        }
    }


    private void initTable(BaseTabDefBlock block)
    {
        TableInfo septi = sepClient.tableBox.getTableInfo(block.getTableId());
        // A configured table that the server does not know about stops the connection with an
        // Error, not a SepError.
        if (septi == null)
            throw new Error("Nie znam tabeli " + block.getTableId());

        RecordType rt = septi.getRecordType();

        checkFieldTypes(block, rt);

        // The configured table id is attached to the server's record type only once every field
        // check has passed.
        septi.getRecordType().addClientData(block.getTableId());
    }


    private void checkFieldTypes(BaseTabDefBlock block, RecordType rt)
    {
        // Checks run in configured field order and stop at the first field that is missing, has a
        // different type or has a different length.
        int fc = block.getFieldCount();
        for (int i = 0; i < fc; i++)
        {
            FieldInfo sepfld = rt.tryGetFieldInfo(block.getFieldId(i));

            if (sepfld == null)
                throw new SepError("Brak pola ID:"+ block.getFieldId(i) + " TABLE:" + block.getTableId());
            if (sepfld.getConfigType() != block.getFieldType(i)) 
                throw new SepError("Niezgodny typ pola ID:"+ block.getFieldId(i) + " TABLE:" + block.getTableId());
            if (sepfld.getSize() != block.getFieldLen(i)) 
                throw new SepError("Niezgodna długość pola ID:"+ block.getFieldId(i) + " TABLE:" + block.getTableId());
        }
    }


	public void checkAndSetAutoInc(String name, long value)
	{
		sepClient.checkAndSetAutoinc(name, value);		
	}


	public Transaction createTransaction()
	{
		// Each call builds a new SepTransaction bound to this node.
		return new SepTransaction(this);
	}


	public SQLQueryEngine getSQLQueryEngine()
	{
        return new SEPSQLQuery();
	}
    
}

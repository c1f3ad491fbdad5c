/*
 * Writes the schema of one table by calling abstract hooks in a fixed order, so a subclass
 * supplies only the dialect-specific text. The order is: table header, body header, one body field
 * per column, body footer, then an indexes section with an optional sequence and an optional index
 * per configured order, and finally the table footer. Field names in each group are padded to the
 * longest name through the maxSize argument. When the "multibases" parameter record is enabled,
 * indexes of tables listed as shared bases get extra leading fields. The writer out is not
 * assigned here; closeFile closes it.
 */
package qline.database;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.config.BaseTabDefBlock;
import qline.config.ConfigOrderObject;
import qline.config.OrdersHolder;
import qline.io.Writer;

/**
 * Enthält die generelle Methode zum Writen einer Tabelle (Body, Indexes)
 * Die einzelnen Subklassen schreiben die speziellen Teile der DB-Dialekte
 */

public abstract class GenericServerFileCreator implements ServerFileCreator {

    protected Writer out;
    
    public final void closeFile() {
        out.close();
    }
    
    protected abstract void writeTableHeader(BaseTabDefBlock btdb);
    protected abstract void writeTableFoot();
    
    protected abstract void writeBodyHeader();
    protected abstract void writeBodyFoot();
    protected abstract void writeIndexesHeader();
    protected abstract void writeIndexesFoot();
    protected abstract void writeIndexHeader(String tableId, boolean unique, int position);
    protected abstract void writeIndexFoot();
    
    protected abstract void writeBodyField(BaseTabDefBlock btdb, int index, String fieldId, int maxSize, boolean first);
    protected abstract void writeIndexField(BaseTabDefBlock btdb, String fieldId, int maxSize, boolean first);
    protected abstract void writeSequence(String tableId);
    
    protected abstract boolean evalSequenceCreate(ConfigOrderObject coo);
    protected abstract boolean evalIndexCreate(ConfigOrderObject coo);
    
    public final void writeTable(BaseTabDefBlock btdb) {
        writeTableHeader(btdb);
        writeBodyHeader();
        // maxSize becomes the length of the longest field id: ids "ID", "NAME" and "CREATED" give
        // 7. With zero fields it stays 0 and no body fields are written.
        int maxSize=0;
        for (int i=0; i < btdb.getFieldCount(); i++) {
            maxSize = Math.max(maxSize, btdb.getFieldId(i).length());
        }
        for (int i=0; i < btdb.getFieldCount(); i++) {
            // The first flag is true only for index 0, so the dialect can tell the first field
            // apart from later ones.
            writeBodyField(btdb, 
                            i,
                            btdb.getFieldId(i),
                            maxSize,
                            i == 0);
        }
        writeBodyFoot();
        
        FinalRecord multiBasesParams = Application.app.getParamRecord("multibases");
        // Multi-base handling is on only when the parameter record exists and its "enabled" long
        // is exactly 1; a missing record or a missing key counts as off.
        boolean multiBasesEnabled = multiBasesParams != null && multiBasesParams.getLong("enabled", 0L) == 1L;
        
        ReadOnlyArray sharedBases = null;
        ReadOnlyArray narrowFields = null;
        
        if (multiBasesEnabled)
        {
        	sharedBases = multiBasesParams.getArray("sharedBases");
        	narrowFields = multiBasesParams.getArray("narrowFields");
        }
        
        writeIndexesHeader();
        OrdersHolder ordh = Application.app.getConfigHolder().getOrdersHolder();
        // Orders are visited in configured sequence, and the loop index i is passed as the index
        // position to writeIndexHeader, so orders that write no index still advance it.
        ReadOnlyArray orderIdsArr = ordh.getTableOrderIds(btdb.getTableId());
        for (int i=0; i < orderIdsArr.getSize(); i++) {
            String orderName = orderIdsArr.getString(i);
            ConfigOrderObject coo = ordh.getTableConfigOrderObject(btdb.getTableId(), orderName);
            // The dialect decides sequence and index creation separately for each order, so one
            // order can yield either, both or neither.
            if (evalSequenceCreate(coo)) {
                writeSequence(btdb.getTableId());
            }
            if (evalIndexCreate(coo)) {
                writeIndexHeader(btdb.getTableId(),
                                 coo.isUnique(),
                                 i);
                ReadOnlyArray fields = coo.getFields();
                // Orders whose first field is "ID" keep their fields. Otherwise, for shared-base
                // tables, the narrowFields are put in front: narrowFields ["BASE"] and order
                // fields ["NAME","DATE"] give ["BASE","NAME","DATE"].
                if (multiBasesEnabled && !fields.getString(0).equals("ID"))
                {
                	// only for tables listed in the shared bases
                	if (sharedBases.find(btdb.getTableId()) >= 0)
                	{
                		// inject "narrowfields" in front of orders
                		Array fields1 = new Array(narrowFields);
                		for (int k=0; k < fields.getSize(); k++)
                    	{
                    		fields1.add(fields.get(k));
                    	}
                		fields = fields1;
                	}
                }
                // Recomputed for each index from the possibly extended field list, so injected
                // narrow fields also count toward the padding.
                maxSize = 0;
                for (int k=0; k < fields.getSize(); k++) {
                    maxSize = Math.max(maxSize, fields.getString(k).length());
                }
                for (int j=0; j < fields.getSize(); j++) {
                    writeIndexField(btdb,
                                    fields.getString(j),
                                    maxSize,
                                    j == 0);
                }
                writeIndexFoot();
            }
        }
        writeIndexesFoot();
        writeTableFoot();
    }

}

/*
 * Exports the records of one configured table to a text file, driven by the settings in
 * export.cfg. It shows a wait window, opens the output file, finds the table definition, opens a
 * transaction on its base node, and reads the table through a BufferedTable wrapped in a
 * SelectionReadOnlyTable. An optional header line holds field names, and then each record with a
 * non-null SELECTED value becomes one CRLF-terminated line of separated values, padded when
 * EqualSpaces is Yes. Nested finally blocks release the table, the transaction, the writer and the
 * wait window from the inside out.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.StringUtil;
import qline.browser.BrowserTabDefBlock;
import qline.config.Config;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldTYPE;
import qline.config.TabDefinitionBlock;
import qline.database.BaseNode;
import qline.database.BufferedTable;
import qline.database.Selection;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.File;
import qline.io.OutputStreamWriter;
import qline.io.Writer;
import qline.qwindows.ModalInfoWindow;
import qline.scm.ModalParent;

public class KkwTextExporter {
  
  /**
   * Holds no state; all work happens in runKkwTextExporter.
   */
  public KkwTextExporter() {
  }
  
  /**
   * Only the exact string Yes turns on EqualSpaces or AddHeaderLine; any other value, including
   * yes, leaves the option off.
   */
  public void runKkwTextExporter(ModalParent mp) {
  
    // The window is hidden in the outermost finally, so it goes away even when the export fails at
    // any later step.
    ModalInfoWindow mw = Application.app.showModalInfo(mp,
    Application.app.translate("QLINE", "Proszę Czekać!"),
    Application.app.translate("QLINE", "Trwa!"));
    try {
  
    FinalRecord params = (FinalRecord)Config.read("export.cfg");
    
    File f = new File(params.getString("OutputFileName"));
    // From here on the writer is closed in the finally that pairs with the try below, so the file
    // is released on failure too.
    Writer out = new OutputStreamWriter(f.openOutputStream(false));
    try {
    
    String tableName = params.getString("TableName");
    String selTableName = params.getString("SelectionName");
    
    TabDefinitionBlock tabdef = 
      Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tableName);
  
    BaseNode baseNode = Application.app.getBaseTabDefBlock(
    tabdef.getBaseTableName()).getBaseNode();
    Transaction tr = baseNode.createTransaction();
    try {
  
    BrowserTabDefBlock defBlock = new BrowserTabDefBlock(tabdef);
    Selection selection = baseNode.openSelection(tr, selTableName);
    // The lookups depend only on whether the selection opened; they are passed straight to
    // openTable.
    ReadOnlyArray lookups = 
      defBlock.
        getColumnManager().
          getBrowserColumner().
            getLookups(selection != null,
                       null);
    
    Table t = tr.openTable(tableName,
                           params.getString("Order"),
                           lookups);
    // Each wrapper replaces t, so setFirst, the loop and the dispose in the finally all act on the
    // outer SelectionReadOnlyTable.
    t = new BufferedTable(t, 100);
    t = new SelectionReadOnlyTable(t, selTableName);
    try {
    t.setFirst();
    
    // The same ordered field list drives both the header and the rows, which keeps the columns
    // aligned.
    ReadOnlyArray fields = params.getArray("Fields");
    String separator = params.getString("Separator");
    boolean  doTrim = params.getString("EqualSpaces").equals("Yes");
    boolean  addHeader = params.getString("AddHeaderLine").equals("Yes");
  
  
    // Each header cell, including the last, is followed by the separator, and the line ends with
    // CRLF.
    if(addHeader)
    {
        for(int i=0; i<fields.getSize(); i++)
        {
            String fieldId = fields.getString(i);
            ConfigTableFieldNAME     ctnt =
              (ConfigTableFieldNAME)tabdef.getTableLine(fieldId).
              getColumnOrDefault("NAME");
            ConfigTableFieldTYPE     ctft =
              (ConfigTableFieldTYPE)tabdef.getTableLine(fieldId).
              getColumnOrDefault("TYPE");
            ConfigTableFieldLEN      ctlt =
              (ConfigTableFieldLEN)tabdef.getTableLine(fieldId).
              getColumnOrDefault("LEN");
            ConfigTableFieldMASK     ctmt =
              (ConfigTableFieldMASK)tabdef.getTableLine(fieldId).
              getColumnOrDefault("MASK");
            String s = "";
            // With no NAME column the cell stays empty, but it is still padded when a width
            // applies.
            if (ctnt != null)
            {
                s = ctnt.getName();            
            }  
            
            // Width rules, kept identical in the row loop below: type TYPE_STRING uses the field's LEN,
            // types TYPE_INT and TYPE_DOUBLE use 15 and are right-aligned, and masks MASK_DATE and MASK_TIME turn padding
            // off. -1 means no padding.
            int tolen = -1;
            boolean rl = false;
            if (ctft.getType() == ConfigTableFieldTYPE.TYPE_STRING)
            {
                tolen = (int)ctlt.getValue();
            }
            if (ctft.getType() == ConfigTableFieldTYPE.TYPE_DOUBLE)
            {
                tolen = 15;
                rl = true;
            }
            if (ctft.getType() == ConfigTableFieldTYPE.TYPE_INT)
            {
                tolen = 15;
                rl = true;
            }
            if (ctmt != null)
            {
                if ((ctmt.getMask() == ConfigTableFieldMASK.MASK_DATE) ||
                (ctmt.getMask() == ConfigTableFieldMASK.MASK_TIME))
                {
                    tolen = -1;
                }    
            } 
        
            StringUtil util = new StringUtil(s);
            if ((tolen != -1) && (doTrim))
            {
                // Header cells are always left-justified to the width.
                s = util.justifyLeftToLength(tolen);
            }
  
            s+=separator;         
            out.writeString(s);
        }
        out.writeString("\r\n");
    }
  
    while(t.isCurrent())
    {
        FinalRecord rec = t.get();
        // Records whose SELECTED value is null are skipped, but the cursor still advances below.
        if (rec.get("SELECTED") != null) {
            for(int i=0; i<fields.getSize(); i++)
            {
                String fieldId = fields.getString(i);
                // The table definition formats the raw field value, so each value is written
                // exactly as it is displayed.
                String s = tabdef.getStringRepresentation(rec.get(fieldId),
                                                      fieldId);
                ConfigTableFieldTYPE     ctft =
                  (ConfigTableFieldTYPE)tabdef.getTableLine(fieldId).
                  getColumnOrDefault("TYPE");
                ConfigTableFieldLEN      ctlt =
                  (ConfigTableFieldLEN)tabdef.getTableLine(fieldId).
                  getColumnOrDefault("LEN");
                ConfigTableFieldMASK     ctmt =
                  (ConfigTableFieldMASK)tabdef.getTableLine(fieldId).
                  getColumnOrDefault("MASK");
                        
                int tolen = -1;
                boolean rl = false;
               
                // These are separate ifs, and the mask check runs last; for example, a TYPE_STRING
                // field with LEN 10 and MASK_DATE ends with tolen -1 and is written unpadded.
                if (ctft.getType() == ConfigTableFieldTYPE.TYPE_STRING)
                {
                  tolen = (int)ctlt.getValue();
                }
                if (ctft.getType() == ConfigTableFieldTYPE.TYPE_DOUBLE)
                {
                    tolen = 15;
                    rl = true;
                }
                if (ctft.getType() == ConfigTableFieldTYPE.TYPE_INT)
                {
                    tolen = 15;
                    rl = true;
                }
                if (ctmt != null)
                {
                    if ((ctmt.getMask() == ConfigTableFieldMASK.MASK_DATE) ||
                    (ctmt.getMask() == ConfigTableFieldMASK.MASK_TIME))
                    {
                      tolen = -1;
                    }    
                } 
            
                StringUtil util = new StringUtil(s);
                if ((tolen != -1) && (doTrim))
                {
                    // Example: with LEN 6 a type TYPE_STRING value "ab" is padded on the right to 6
                    // characters; a type TYPE_INT value "12" is padded on the left to 15.
                    if(!rl) s = util.justifyLeftToLength(tolen);
                    else s = util.justifyRightToLength(tolen);
                }
  
                // Every value, including the last one in a row, gets a trailing separator.
                s+=separator;         
                out.writeString(s);
            }
            out.writeString("\r\n");
        }
        
        // The cursor advances outside the SELECTED test, so unselected records cannot stall the
        // loop.
        t.next();
    }      
    
    // The table and transaction are released before the writer is closed.
    } finally {
    t.dispose();
    }
    } finally {
    tr.dispose();
    }
    } finally {
    out.close();
    }
    } finally {
    Application.app.hideModalInfo(mw);
    }
    
  }
}

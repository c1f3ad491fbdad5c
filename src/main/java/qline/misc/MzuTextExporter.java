/*
 * Exports every table listed under one export id in export.cfg, writing one text file per table.
 * Settings are layered: the export record inherits from the global record, and each table record
 * inherits from that merged export record. For each table it opens a transaction and the table
 * with its lookups, optionally restricts the reads to a selection, and writes each record as
 * separated field values. Newlines inside values become <BR>, padding applies when EqualSpaces is
 * Yes, and a progress bar counts records. A finally block releases the writer, table, selection
 * and transaction for each table.
 */
package qline.misc;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.browser.BrowserTabDefBlock;
import qline.config.Config;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldTYPE;
import qline.config.TabDefinitionBlock;
import qline.database.BaseNode;
import qline.database.BufferedTable;
import qline.database.Selection;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.BufferedOutputStream;
import qline.io.CharToByteConverter;
import qline.io.File;
import qline.io.OutputStreamWriter;
import qline.io.Writer;
import qline.scm.ModalParent;

public class MzuTextExporter 
{
    /**
     * The parameter names that the three-argument inheritParams takes from the parent.
     */
    private static final String[] fieldnames = new String[]{"Separator",
                                                      "EqualSpaces",
                                                      "AddHeaderLine",
                                                      "SelectedOnly",
                                                      "Path",
                                                      "Charset"};
    
    /**
     * Copies the parent's value only for the listed fields that are null in kid, and keeps kid's
     * other entries as they are.
     */
    private static FinalRecord inheritParams(FinalRecord kid, FinalRecord parent, String[] fields) {
        Record dst = new Record(kid);
        for(int i=0; i<fields.length; i++)
            if(dst.getString(fields[i]) == null) dst.put(fields[i], parent.getString(fields[i]));
        return new FinalRecord(dst);
    }
    
    /**
     * Starts from a copy of the parent and copies kid's entries over it, so a key present in both
     * takes the kid's value.
     */
    private static FinalRecord inheritParams(FinalRecord kid, FinalRecord parent) {
        Record dst = new Record(parent);
        kid.copyTo(dst);
        return new FinalRecord(dst);
    }
    
    
    public static void runTextExporter(ModalParent mp, String exportID)
    {
        // FIXME: należałoby po wyjątkach rekurencyjnie zwolnić wszystkie
        // obiekty.
        FinalRecord globParams = (FinalRecord)Config.read("export.cfg");
        // The export id selects a sub-record of the global configuration; an unknown id raises an
        // Error that names it.
        FinalRecord expParams = globParams.getFinalRecord(exportID);
        if(expParams == null) throw new Error("Nieznany exportID: " + exportID);
        expParams = inheritParams(expParams, globParams);
        ReadOnlyArray tables = expParams.getArray("Tables");
        if(tables == null) throw new Error("Brak konfiguracji tabeli w exportID = " + exportID);
        System.out.println("Exportuje " + tables.getSize() + " tabel");
        for(int tIndex=0; tIndex<tables.getSize(); tIndex++) {
            // The table record inherits from the already merged export record, so precedence runs
            // table, then export, then global.
            FinalRecord params = inheritParams(tables.getFinalRecord(tIndex), expParams);
            boolean equalSpaces = params.getString("EqualSpaces").equals("Yes");
            boolean addHeader = params.getString("AddHeaderLine").equals("Yes");
            boolean selectedOnly = params.getString("SelectedOnly").equals("Yes");
            String charset = params.getString("Charset");
            String tableName = params.getString("TableName");
            String selTableName = params.getString("SelectionName");
            // Without SelectionName, the table name is used as the selection name; without
            // OutputFileName, the file is named after the table with .txt.
            if(selTableName == null) selTableName = tableName;
            String fileName = params.getString("OutputFileName");
            if(fileName == null) fileName = tableName + ".txt";
            String pathName = params.getString("Path");
            // Path is prepended with no separator added, so Path out/ and table ORD give
            // out/ORD.txt.
            if((pathName != null) && (pathName.length() > 0))
                fileName = pathName + fileName;
            File f = new File(fileName);
            // Characters are encoded with the configured Charset through CharToByteConverter and
            // buffered before reaching the file.
            Writer out = 
                new OutputStreamWriter(
                    new BufferedOutputStream(
                        f.openOutputStream(false)),
                    CharToByteConverter.getInstance(charset));
                    
            TabDefinitionBlock tabdef = 
                Application.app.getConfigHolder().
                getTabHolder().getTabDefinitionBlock(tableName);
            BaseNode baseNode = Application.app.getBaseTabDefBlock(
                tabdef.getBaseTableName()).getBaseNode();
            
            Transaction tr = baseNode.createTransaction();
            
            BrowserTabDefBlock defBlock = new BrowserTabDefBlock(tabdef);
            Selection selection = baseNode.openSelection(tr, selTableName);
            // The lookups depend only on whether the selection opened.
            ReadOnlyArray sepLookups = 
                defBlock.getColumnManager().getBrowserColumner().getLookups(
                    selection != null, null);
            
            String order = params.getString("Order");
            
            Table t = tr.openTable(tableName, order, sepLookups);
            try {
            
            t = new BufferedTable(t, 100);
            // Only with SelectedOnly is the table read through SelectionReadOnlyTable under the
            // selection name; otherwise the buffered table is read as is.
            if(selectedOnly) t = new SelectionReadOnlyTable(t, selTableName);
            
            t.setFirst();
            
            ReadOnlyArray fields = params.getArray("Fields");
            // When Fields is missing, every field of the table definition is exported.
            if(fields == null) fields = tabdef.getAllTableFields(); 
            
            String separator = params.getString("Separator");
            
            if(addHeader)
              throw new Error("Add header unimplemented");
               
            System.out.println("Trwa export tabeli "+tableName+" do pliku "+fileName); 
            // The bar's total is the record count of the wrapped table, and the loop reports a
            // 1-based record counter.
            SimpleProgressBar pb = new SimpleProgressBar(mp,
                "Trwa export tabeli "+tableName+" do pliku "+fileName, 
                t.getRecordCount(),
                false);
            pb.run();
            int actRec = 0;
            // Moves back to the first record right before the loop, after the count has been
            // taken.
            t.setFirst();
            while(t.isCurrent())
            {
                actRec++;
                pb.set(actRec);
                FinalRecord rec = t.get();
                for(int i=0; i<fields.getSize(); i++)
                {
                    String fieldId = fields.getString(i);
                    String s = tabdef.getStringRepresentation(
                    rec.get(fieldId),
                    fieldId);
                    
                    // Keeps multi-line values on one output line; for example, a\nb becomes
                    // a<BR>b.
                    s = new StringUtil(s).stringReplace("\n", "<BR>");
  
                    // Unlike the KKW exporter, no mask check is made here, so date and time fields
                    // of these types are padded as well.
                    if (equalSpaces)
                    {
                        ConfigTableFieldTYPE     ctft =
                          (ConfigTableFieldTYPE)tabdef.getTableLine(fieldId).
                          getColumnOrDefault("TYPE");
                        ConfigTableFieldLEN      ctlt =
                          (ConfigTableFieldLEN)tabdef.getTableLine(fieldId).
                          getColumnOrDefault("LEN");
                        ConfigTableFieldMASK     ctmt =
                          (ConfigTableFieldMASK)tabdef.getTableLine(fieldId).
                          getColumnOrDefault("MASK");
                        
                        StringUtil su = new StringUtil(s); 
                        // Type TYPE_STRING is left-justified to its LEN, types TYPE_INT and TYPE_DOUBLE right-justified to
                        // 15; other types keep their text unpadded.
                        switch(ctft.getType()) {
                            case ConfigTableFieldTYPE.TYPE_STRING:
                                s = su.justifyLeftToLength((int)ctlt.getValue());
                                break;
                            case ConfigTableFieldTYPE.TYPE_INT:
                            case ConfigTableFieldTYPE.TYPE_DOUBLE:
                                s = su.justifyRightToLength(15);
                                break;
                        }
                    }
                    // Every value, including the last, is followed by the separator, and each
                    // record ends with CRLF.
                    s += separator;         
                    out.writeString(s);
                }
                out.writeString("\r\n");
                t.next();
            }
            pb.stop();
            } finally {
            
            // Releases the writer, the table, the selection if one opened, and the transaction, in
            // that order, for each table.
            out.close();
            t.dispose();
            if(selection != null) selection.dispose();
            tr.dispose();        
            }
        }
    }
}

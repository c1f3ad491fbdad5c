/*
 * Writes technical documentation of the table definitions to an HTML file as one table per
 * definition, then tells the user where the file is. The no-argument run opens the file and passes
 * the writer on. The writer overload picks which definitions to document, and the per-definition
 * overload writes each one's heading and field rows. State passes between them only through the
 * shared Writer, so output order follows the sorted table names.
 */
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ProcessCommunicator;
import qline.basics.StringCompare;
import qline.config.BaseTabDefBlock;
import qline.config.ConfigTableFieldHELP;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.menu.DefaultMenuActionFunction;
import qline.qwindows.WinProcessCommunicator;

public class DocMaker extends DefaultMenuActionFunction
{
    @Override
    public void run()
    {
        ProcessCommunicator pcomm = new WinProcessCommunicator(mp);
        // The path is relative, so the file lands under a podr folder of the process's working
        // directory.
        File f = new File("podr/doc_techn.html");
        Writer w = null;
        try {
            w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(f)));
            run(w);
            w.close();
        }
        catch(IOException ioe) {
            // Any write failure surfaces as an unchecked exception, so the success message below
            // is reached only when every write and the close have succeeded.
            throw new RuntimeException(ioe);
        }
        pcomm.showMessage("Stworzono dokumentację w pliku "+f);
    }

    public void run(Writer w) throws IOException
    {
        // Table names are sorted so the generated document lists definitions in a stable,
        // alphabetical order.
        Array tableNames = new Array(Application.app.getConfigHolder().getBaseTableHolder().getBaseTables().getKeys());
        tableNames.sort(StringCompare.JAVAINSTANCE);
        // Several base tables can share one TabDefinitionBlock; this set keeps each definition to
        // a single section, keyed by its name.
        HashSet<String> seenBases = new HashSet<String>();
        for(int i = 0; i < tableNames.getSize(); i++) {
            BaseTabDefBlock btdb = Application.app.getConfigHolder().getBaseTableHolder().getTableBlock(tableNames.getString(i));
            // Only tables with no base node, or whose base node has the same type as the
            // application's default node, are documented.
            if(btdb.getBaseNode() == null || btdb.getBaseNode().getType() == Application.app.getDefaultBaseNode().getType()) {
                if(!seenBases.contains(btdb.getTabDefinitionBlock().getName())) {
                    seenBases.add(btdb.getTabDefinitionBlock().getName());
                    run(w,btdb.getTabDefinitionBlock());
                }
            }
        }
    }

    public void run(Writer w, TabDefinitionBlock tabDef) throws IOException
    {
        // The heading combines the definition name with its TITLE header entry, which falls back
        // to an empty string.
        w.write("<h4>"+tabDef.getName()+" - "+tabDef.getHeaderStringEntry("TITLE", "")+"</h4>\n");
        w.write("<table border=\"1\">\n");
        w.write("<tr><th>ID pola</th><th>Typ</th><th>Długość</th><th>Nazwa</th><th>Opis</th></tr>\n");
        for(int i=0; i < tabDef.getAllTableFields().getSize();i++) {
            String id = tabDef.getAllTableFields().getString(i);
            ConfigTableLine ctl = tabDef.getTableLine(id);
            w.write("<tr>");
            w.write("<td>"+ id +"</td>");
            // TYPE and LEN are cast without a null check, so every field line is expected to carry
            // both columns.
            w.write("<td>"+ConfigTableFieldTYPE.getStrType(((ConfigTableFieldTYPE)ctl.getColumn("TYPE")).getType())+"</td>");
            w.write("<td>"+((ConfigTableFieldLEN)ctl.getColumn("LEN")).getValue()+"</td>");
            // NAME and HELP come through getColumnOrDefault and can be null; a null yields an
            // empty cell, so every row keeps all five columns.
            ConfigTableFieldNAME name = (ConfigTableFieldNAME)ctl.getColumnOrDefault("NAME");
            if(name != null) {
                w.write("<td>"+name.getName()+"</td>");
            }
            else {
                w.write("<td></td>");
            }
            ConfigTableFieldHELP help = (ConfigTableFieldHELP)ctl.getColumnOrDefault("HELP");
            if(help != null) {
                w.write("<td>"+help.getText()+"</td>");
            }
            else {
                w.write("<td></td>");
            }
            w.write("</tr>\n");
        }
        w.write("</table>\n");
    }
}

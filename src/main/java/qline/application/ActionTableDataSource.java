/*
 * Serves a browsed table as an action data source. The constructor takes a raw copy of the source.
 * openSelectionTable opens the copy and wraps it read-only under the base table's name;
 * disposeSelectionTable closes it. get reads the live source's current record. Field ids come from
 * the global tab definition of the base table, but field names come from the source's own
 * definition block.
 */
package qline.application;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.browser.TableSource;
import qline.config.ConfigTableFieldNAME;
import qline.config.TabDefinitionBlock;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;

/** Diffuzuje dane z tabeli. Dane są asocjowane, ma dostęp do rekordu, jak również do ich surowej
asocjacji ze wskazaną tabelą fizyczną. */
public class ActionTableDataSource implements ActionDataSource
{
    /** tableSource, z którego korzysta. */
    protected TableSource tableSource;
    /** Kopia surowa tablicy (bez GUI). */
    protected TableSource copy;

    /** Konstruktor. */
    public ActionTableDataSource(TableSource tableSource)
    {
        // A null source is allowed: openSelectionTable and get then return null and
        // disposeSelectionTable does nothing.
        if (tableSource != null)
        {
            this.tableSource = tableSource;
            // Taken once here; selections are read from this copy, not from the table on screen.
            copy = tableSource.createRawCopy();
        }
        else
        {
            this.tableSource = null;
            copy = null;
        }
    }

    public void disposeSelectionTable() 
    {
        if (copy != null) copy.disposeTable();
    }

    /** Oferuje kursor wybranych danych. */
    public Table openSelectionTable()
    {
        if (copy == null) return null;
        // Each open should be paired with disposeSelectionTable, which closes the copy's table.
        copy.openTable();
        return new SelectionReadOnlyTable(copy.getTable(), copy.getTabDefinitionBlock().getBaseTableName());
    }

    public ReadOnlyRecord get()
    {
        if (tableSource == null) return null;

        Table t = tableSource.getTable();
        // Returns null when there is no table or the cursor is not on a record.
        if (t != null && t.isCurrent())
        {
            return t.get();
        }
        return null;
    }

    public String getSaveContext()
    {
        return tableSource.getTabDefinitionBlock().getBaseTableName();
    }
    
    public ReadOnlyArray getFields()
    {
        String tabName = tableSource.getTabDefinitionBlock().getBaseTableName();
        // Looks up the base table's definition in the global tab holder. ActionTabDataSource
        // overrides this to use the tab's own name.
        TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tabName);
        return tabdef.getAllTableFields();
    }
    
    public ReadOnlyArray getFieldNames()
    {
        Array arr = new Array();
        ReadOnlyArray headers=getFields();
        for (int i=0; i<headers.getSize(); i++)
        {
            // The NAME column of each field line is cast to ConfigTableFieldNAME.
            ConfigTableFieldNAME name = (ConfigTableFieldNAME)tableSource.getTabDefinitionBlock().getTableLine(headers.getString(i)).getColumns().get("NAME");
            arr.add(name.getName());
        }
        return arr;
    }
}

package qline.application;

import qline.basics.ReadOnlyArray;
import qline.browser.TableSource;
import qline.config.TabDefinitionBlock;

/** Diffuzuje dane z tabeli, lecz nie z TableSource, tylko z TabHolder.
Tzn. definicja tabeli jest asocjowana. */
public class ActionTabDataSource extends ActionTableDataSource
{
    public ActionTabDataSource(TableSource tableSource)
    {
        super(tableSource);
    }
    
    public String getSaveContext()
    {
        // Uses the tab definition name rather than the base table name. getFields then looks up
        // that definition in the TabHolder by this name.
        return tableSource.getTabDefinitionBlock().getName();
    }

    public ReadOnlyArray getFields()
    {
        String tabName = getSaveContext();
        TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tabName);
        return tabdef.getAllTableFields();
    }
}

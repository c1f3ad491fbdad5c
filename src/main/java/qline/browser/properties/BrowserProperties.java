/*
 * Answers browser display settings by looking first in a per-browser properties record, then in
 * the tab definition header, then at a fixed default. A null record is replaced by
 * FinalRecord.ZERO, so lookups never run on null, and getSaveRecord hands that same record back
 * for storing.
 */
package qline.browser.properties;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserTabDefBlock;
import qline.config.TabDefinitionBlock;

public class BrowserProperties {
static final String
    FIELD_TITLE = "TITLE",
    FIELD_TOOLBAR_TYPE = "TOOLBAR_TYPE",
    FIELD_ORDERS_BAR = "ORDERSBAR",
    FIELD_VERT_CURSORS = "VERT_CURSORS",
    FIELD_VERT_ROWS_COUNT = "VERT_ROWS_COUNT",
    FIELD_VERT_MOVE_MATIC = "VERT_MOVE_MATIC",
    FIELD_ROW_HEIGHT = "ROW_HEIGHT"
    ;
private ReadOnlyRecord propertiesRec;
private TabDefinitionBlock tabDef;


public BrowserProperties(BrowserTabDefBlock btdf,ReadOnlyRecord propertiesRec)
{
    tabDef = btdf.getTabDefinitionBlock();
    if(propertiesRec == null) propertiesRec = FinalRecord.ZERO;
    this.propertiesRec = propertiesRec;
}
public int getRowHeight()
{
    return propertiesRec.getInt(FIELD_ROW_HEIGHT,Application.app.getFontEngine().getStdFont().getSize());
}
public String getTitle()
{
    return (String)getHeaderEntry(FIELD_TITLE,BrowserTabDefBlock.DEFAULT_TITLE);
}
public String getToolbarType()
{
    return (String)getHeaderEntry(FIELD_TOOLBAR_TYPE,"BIG");
}
/**
 * Only the exact string TRUE counts, so any other value, lower case included, reads as false; a
 * non-String value fails the cast.
 */
public boolean hasOrderBar()
{
    return ((String)getHeaderEntry(FIELD_ORDERS_BAR,"FALSE")).equals("TRUE");
}
public boolean hasVertCursors()
{
    return ((String)getHeaderEntry(FIELD_VERT_CURSORS,"TRUE")).equals("TRUE");
}
public int getVertRowsCount()
{
    return propertiesRec.getInt(FIELD_VERT_ROWS_COUNT,300);
}
public int getVertMoveMatic()
{
    return propertiesRec.getInt(FIELD_VERT_MOVE_MATIC,200);
}

/**
 * Falls back to the header only when the key is absent or null in propertiesRec, and def is used
 * only when the header lacks it as well.
 */
public Object getHeaderEntry(String id,Object def)
{
    Object obj = propertiesRec.get(id);
    if(obj == null) 
        obj = tabDef.getHeaderRec().get(id,def);
    return obj;            
}

public ReadOnlyRecord getSaveRecord()
{
    return propertiesRec;
}


}   // End of class BrowserProperties

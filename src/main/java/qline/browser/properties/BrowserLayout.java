/*
 * Keeps the column layout of a browser grid as two ordered lists of ColumnInfo, a cached sum of
 * visible widths and a flag saying whether the layout differs from configuration. The constructor
 * builds both lists once, either from a saved layout array or from the tab definition.
 * resizeColumn and moveColumn then edit the lists through visible indexes and run the change
 * procedure held in columnsChangeParam. buildSaveArray turns allArray back into records of the
 * shape that buildSavedLayout reads.
 */
package qline.browser.properties;

import qline.basics.Array;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldVIS;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;

public class BrowserLayout {
private BrowserTabDefBlock btdf;
/**
 * Both arrays hold the same ColumnInfo objects, and visibleArray is the visible subset in display
 * order, so a change made through one list is seen through the other.
 */
private Array visibleArray,allArray;   // Array of ColumnInfo
/**
 * Cached sum of visible column lengths; recountVisibleWidth must run after any change to a length
 * or to visibility.
 */
private int totalVisibleLength;
private Param columnsChangeParam;
/**
 * False only while the layout came from configuration and has not been resized or moved;
 * buildSaveArray returns null in that state.
 */
private boolean hasWrittenLayout;

public BrowserLayout(BrowserTabDefBlock btdf,ReadOnlyArray layoutArr,int rowHeight)
{
    this.btdf = btdf;
    columnsChangeParam = new Param();
    buildLayout(layoutArr,rowHeight);
}
private void buildLayout(ReadOnlyArray layoutArr,int rowHeight)
{
    visibleArray = new Array();
    allArray = new Array();

    // A null layoutArr means no saved layout exists, so columns and their visibility come straight
    // from the tab definition.
    if(layoutArr == null)
    {
        hasWrittenLayout = false;
        buildConfigLayout(rowHeight);
    }
    else
    {
        hasWrittenLayout = true;
        buildSavedLayout(layoutArr,rowHeight);
    }
    recountVisibleWidth();
}
private void buildConfigLayout(int rowHeight)
{
    // rebuilt from TabDefinitionBlock
    
    TabDefinitionBlock tabDef = btdf.getTabDefinitionBlock();
    ReadOnlyArray arr = tabDef.getOrderedTableFields();
    tabDef.getTableFields();
    for(int i=0;i < arr.getSize();i++)
    {
        String id = arr.getString(i);
        ConfigTableLine line = tabDef.getTableLine(id);
        ConfigTableFieldVIS visObj = (ConfigTableFieldVIS)line.getColumnOrDefault("VIS");

        ColumnInfo info = new ColumnInfo(line,rowHeight);
        if(visObj.isVisible()) visibleArray.add(info);
        allArray.add(info);
    }
}
private void buildSavedLayout(ReadOnlyArray layoutArr,int rowHeight)
{
    // rebuilt from Layout

    TabDefinitionBlock tabDef = btdf.getTabDefinitionBlock();
    ReadOnlyRecord rec;
    tabDef.getTableFields();
    ReadOnlyArray tabFields = tabDef.getOrderedTableFields();
    Array addedFields = new Array();
    String id;

    // Saved records come first, in saved order, and ids no longer among the ordered table fields
    // or lacking a table line are dropped. Fields the saved layout does not cover are then
    // appended in configuration order: saved [B,A] with fields [A,B,C] gives allArray B,A,C.
    for(int i=0;i < layoutArr.getSize();i++)
    {
        rec = layoutArr.getRecord(i);
        id = rec.getString("Id");
        if(tabFields.find(id) != -1)
        {
            ConfigTableLine line = tabDef.tryGetTableLine(id);
            if(line != null)
            {
                // The saved record supplies the column's settings, so visibility is read from info
                // rather than from the VIS field.
                ColumnInfo info = new ColumnInfo(line,rowHeight,rec);                    
                if(info.isVisible()) visibleArray.add(info);
                allArray.add(info);
                addedFields.add(id);
            }
        }
    }
    for(int i=0;i < tabFields.getSize();i++)
    {
        id = tabFields.getString(i);
        if(addedFields.find(id) == -1)
        {
            ConfigTableLine line = tabDef.getTableLine(id);
            ConfigTableFieldVIS visObj = (ConfigTableFieldVIS)line.getColumnOrDefault("VIS");

            ColumnInfo info = new ColumnInfo(line,rowHeight);
            if(visObj.isVisible()) visibleArray.add(info);
            allArray.add(info);
        }                    
    }
}
public void resizeColumn(int column,int len)
{
    hasWrittenLayout = true;
    getVisibleColumnInfo(column).setVisibleLength(len);
    recountVisibleWidth();
    columnsChangeParam.runChangeProc();
}
public void moveColumn(int from,int to)
{
    hasWrittenLayout = true;
    String fromId = getVisibleColumnInfo(from).getId();
    String toId = getVisibleColumnInfo(to).getId();

    // Visible indexes are mapped to allArray positions by id so both lists move the same column.
    // With allArray A,x,B,C and visible A,B,C, moving visible 0 to 2 moves allArray index 0 to
    // index 3. The width is not recounted because a reorder leaves the sum unchanged.
    int allFrom=0,allTo=0;
    for(int i=0;i < allArray.getSize();i++)
    {
        if(getColumnInfo(i).getId().equals(fromId)) allFrom = i;
        if(getColumnInfo(i).getId().equals(toId)) allTo = i;
    }
    visibleArray.move(from,to);
    allArray.move(allFrom,allTo);
    columnsChangeParam.runChangeProc();
}

private void recountVisibleWidth()
{
    totalVisibleLength = 0;
    for(int i=0;i < visibleArray.getSize();i++)
    {
        ColumnInfo col = (ColumnInfo)visibleArray.get(i);
        totalVisibleLength += col.getVisibleLength();
    }
}

public int getVisibleWidth()
{
    return totalVisibleLength;
}

public ColumnInfo getVisibleColumnInfo(int i)
{
    return (ColumnInfo)visibleArray.get(i);
}

public int getVisibleColumnsCount()
{
    return visibleArray.getSize();    
}
public ConfigTableFieldMASK getMaskObj(int i)
{
    return ((ColumnInfo)visibleArray.get(i)).getMaskObj();
}

ColumnInfo getColumnInfo(int i)
{
    return (ColumnInfo)allArray.get(i);
}
int getColumnsCount()
{
    return allArray.getSize();
}

/// save part:********************************
public ReadOnlyArray buildSaveArray()
{
    // Returns null rather than an empty array for a layout that was never resized or moved.
    if(!hasWrittenLayout) return null;

    Array layoutArr = new Array();

    for(int i = 0;i < allArray.getSize();i++)
    {
        Record field = new Record();
        ColumnInfo ci = getColumnInfo(i);
        field.put("Id",ci.getId());
        field.put("Len",ci.getVisibleLength());
        // Colour is stored as a packed RGB int and visibility as 1 or 0.
        field.put("BgColor",ci.getBackgroundColor().getJavaColor().getRGB());
        field.put("Name",ci.getName());
        field.put("Vis",ci.isVisible() ? 1 : 0);
        field.put("FontName",ci.getFontName());
        field.put("FontStyle",ci.getFontStyle());
        layoutArr.add(field);
    }
    return layoutArr;
}   

public Param getColumnsChangeParam()
{
    return columnsChangeParam;
}


}   // End of class BrowserLayout

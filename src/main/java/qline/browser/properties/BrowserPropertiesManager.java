/*
 * Loads and saves a browser's recent record, display properties and column layout under the
 * parameter path Browser.<tab name>.<section>, limited to the sections in sectionSet. load reads
 * each selected section, leaving the rest null, and passes them to rebuild, which creates
 * BrowserProperties and then BrowserLayout. save writes the selected sections back from the
 * current objects. Because properties and layout stay null until rebuild runs, load or rebuild
 * must come before save or getPrefGridSize.
 */
package qline.browser.properties;

import qline.application.Application;
import qline.application.ParamsEngine;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.HashSet;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.scm.Dimension;

public class BrowserPropertiesManager {
private static final String BROWSER_CONFIG = "Browser";
private static final String
    CONFIG_VERSION = "Version",
    CONFIG_RECENT = "Recent",
    CONFIG_LAYOUT = "Layout",
    CONFIG_PROPERTIES = "Properties";
/**
 * Integer keys placed in a section HashSet; CONFIG_BIT_NULL selects no section and CONFIG_BIT_ALL
 * selects all three.
 */
public final static Integer CONFIG_BIT_RECENT = new Integer(1);
public final static Integer CONFIG_BIT_LAYOUT = new Integer(2);
public final static Integer CONFIG_BIT_PROPERTIES = new Integer(3);
public final static HashSet CONFIG_BIT_NULL = new HashSet();
public final static HashSet CONFIG_BIT_ALL = new HashSet(Array.createArray(new Object[]{CONFIG_BIT_RECENT,CONFIG_BIT_LAYOUT,CONFIG_BIT_PROPERTIES}));

private static final int
    VERSION_NULL = 0,
    VERSION_CURRENT = 1;
private static final int DEFAULT_ROW_HEIGHT = 12;
private static final int DEF_ROW_COUNT = 15;
    
private BrowserTabDefBlock btdf;
private ReadOnlyRecord recentRec;
private BrowserProperties properties;
private BrowserLayout layout;
private HashSet sectionSet;


public BrowserPropertiesManager(BrowserTabDefBlock btdf)
{
    this.btdf = btdf;
    recentRec = null;
    properties = null;
    layout = null;
    sectionSet = CONFIG_BIT_ALL;
}
public BrowserPropertiesManager(BrowserTabDefBlock btdf,HashSet sectionSet)
{
    this.btdf = btdf;
    recentRec = null;
    properties = null;
    layout = null;
    this.sectionSet = sectionSet;
}
void rebuild(ReadOnlyRecord recentRec,ReadOnlyRecord propertiesRec,ReadOnlyArray layoutArr)
{
    this.recentRec = recentRec;
    properties = new BrowserProperties(btdf,propertiesRec);
    // Properties are built first because the layout needs their row height.
    layout = new BrowserLayout(btdf,layoutArr,properties.getRowHeight());
}
public BrowserLayout getLayout()
{
    return layout;
}
public BrowserProperties getProperties()
{
    return properties;
}
public BrowserTabDefBlock getBrowserTabDefBlock()
{
    return btdf;
}
public ReadOnlyRecord getRecentRec()
{
    return recentRec;
}
public void load()
{
    ParamsEngine pe = Application.app.getParamsEngine();
    ReadOnlyRecord recentRec = null;
    if(sectionSet.contains(CONFIG_BIT_RECENT))
        recentRec = 
            (ReadOnlyRecord)pe.get(BROWSER_CONFIG+"."+btdf.getTabName()+"."+CONFIG_RECENT,true);

    ReadOnlyRecord propRec = null;
    if(sectionSet.contains(CONFIG_BIT_PROPERTIES))
        propRec = 
            (ReadOnlyRecord)pe.get(BROWSER_CONFIG+"."+btdf.getTabName()+"."+CONFIG_PROPERTIES,true);

    ReadOnlyArray layoutArr = null;
    // When the layout section is not selected, layoutArr stays null, so the layout is rebuilt from
    // the tab definition.
    if(sectionSet.contains(CONFIG_BIT_LAYOUT))
        layoutArr = 
            (ReadOnlyArray)pe.get(BROWSER_CONFIG+"."+btdf.getTabName()+"."+CONFIG_LAYOUT,true);
 
    rebuild(recentRec,propRec,layoutArr);
}
public void save(ReadOnlyRecord recentRec)
{
    this.recentRec = recentRec;
    
    Record emptyRec = new Record();

    ParamsEngine pe = Application.app.getParamsEngine();
    // An empty section set writes nothing at all; otherwise the tab's own path is put through
    // tryPut before the section entries under it.
    if(sectionSet.getSize() > 0) pe.tryPut(BROWSER_CONFIG+"."+btdf.getTabName(),FinalRecord.ZERO,true);

    if(sectionSet.contains(CONFIG_BIT_RECENT))
        pe.put(BROWSER_CONFIG+"."+btdf.getTabName()+"."+CONFIG_RECENT,recentRec,true);

    if(sectionSet.contains(CONFIG_BIT_PROPERTIES))
        pe.put(BROWSER_CONFIG+"."+btdf.getTabName()+"."+CONFIG_PROPERTIES,properties.getSaveRecord(),true);

    if(sectionSet.contains(CONFIG_BIT_LAYOUT))
        pe.put(BROWSER_CONFIG+"."+btdf.getTabName()+"."+CONFIG_LAYOUT,layout.buildSaveArray(),true);
    }

public Dimension getPrefGridSize()
{
    Dimension d = (Dimension)btdf.getTabDefinitionBlock().getHeaderRec().get("SIZE");
    if(d == null) d = Dimension.ZERO;
    int w = d.getW();
    int h = d.getH();

    // A zero header size falls back per axis, with width taken as the sum of visible column
    // lengths and height as DEF_ROW_COUNT rows, so a missing SIZE entry gives (visible width, 15).
    if(w == 0)
        w = layout.getVisibleWidth();
        
    if(h == 0)
        h =DEF_ROW_COUNT;

    return new Dimension(w,h);
}
public void setSaveConfig(HashSet sectionSet)
{
    this.sectionSet = sectionSet;
}

public static void initProperties()
{
    ParamsEngine pe = Application.app.getParamsEngine();
    pe.tryPut(BROWSER_CONFIG,FinalRecord.ZERO,true);
}

}   // End of class BrowserPropertiesManager

/*
 * Reads browser settings from a tab definition's header record and supplies defaults where an
 * entry is missing: title, record-edit name, layout, position, browser type, actions, line
 * attribute trees and grouping. The constructor picks a string representation maker and prefers
 * one from the global trigger. The column manager is built on first request and then reused, and
 * it reads its fields back through getTabDefinitionBlock.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigBrowserActionLines;
import qline.config.ConfigHolder;
import qline.config.GroupTableConfigInfo;
import qline.config.StringRepresentationMaker;
import qline.config.StringRepresentationTrigger;
import qline.config.StringRepresentationTriggerResult;
import qline.config.TabDefinitionBlock;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Dimension;
import qline.scm.Point;

/** Trieda interpretujuca definiciu TAB pre browser.
*/
public class BrowserTabDefBlock
{
  private static final int SELECTION_LOOKUP_INDEX=0;
  
  private TabDefinitionBlock tabDef;
  
  private StringRepresentationMaker maker;
  private BrowserColumnManager columnManager;

  /**
   * Translated during class initialisation, so Application.app must already be set when this class
   * is first used.
   */
  public static final String DEFAULT_TITLE=Application.app.translate("QLINE","Spis");

  public static final String TOOLBAR_TYPE_NONE="NONE";
  public static final String TOOLBAR_TYPE_SMALL="SMALL";
  public static final String TOOLBAR_TYPE_BIG="BIG";
  
  public static final String BROWSER_TYPE_STANDARD="STANDARD";
  public static final String BROWSER_TYPE_GROUP_BY="GROUP_BY";
  public static final String BROWSER_TYPE_EDITABLE="EDITABLE";
  
  public BrowserTabDefBlock(TabDefinitionBlock tabDef)
  {
    this.tabDef=tabDef;
    // The trigger may return null, in which case a maker is built directly from this definition.
    StringRepresentationTriggerResult res=StringRepresentationTrigger.trigger.getStringRepresentationMaker(tabDef);
    if (res!=null)
    { 
      this.maker=res.maker;
    }
    else
    {
      this.maker=new StringRepresentationMaker(tabDef);
    }
    
  }
  
  public String getTabName()
  {
    return tabDef.getName();
  }
  
  public String getBaseTableName()
  {
    return tabDef.getBaseTableName();
  }

  public String getRecordEditName()
  {
  	// With no RECEDIT entry the record-edit definition is the tab of the same name as this one.
  	return tabDef.getHeaderStringEntry("RECEDIT",tabDef.getName());
  }
  
  public String getTitle()
  {
    return tabDef.getHeaderStringEntry("TITLE",DEFAULT_TITLE);
  }
  
  public int getLayoutType()
  {
    // Layout type 0 when the header has no BROWSER_LAYOUT.
    return tabDef.getHeaderRec().getInt("BROWSER_LAYOUT",0);
  }
  
  public ReadOnlyArray getGroupByLayoutArray()
  {
    return tabDef.getHeaderRec().getArray("BROWSER_LAYOUT_GROUPBY");
  }
  
  public RecordEditTabDefBlock getRecordEditBlock(ConfigHolder holder) 
  {
    String edId=getRecordEditName();
    TabDefinitionBlock edidef=holder.getTabHolder().getTabDefinitionBlock(edId);
    if (edidef==null)
    {
      Basic.error(" TAB RecordEdit Block not found:"+edId);
    }
    return new RecordEditTabDefBlock(edidef);
  }

  public Point getPrefPos()
  {
    Point p=(Point)tabDef.getHeaderRec().get("POS");
    // Without POS in the header a new Point at 50,50 is returned on each call.
    if (p==null) p=new Point(50,50);
    return p;
  }

  public Dimension getSize()
  {
    return (Dimension)tabDef.getHeaderRec().get("SIZE");
  }

  public String getBrowserType()
  {
    return tabDef.getHeaderRec().getString("BROWSER_TYPE",BROWSER_TYPE_STANDARD);
  }
  
  public TabDefinitionBlock getTabDefinitionBlock()
  {
    return tabDef;
  }
  
  public ConfigBrowserActionLines getBrowserConfigActionLines()
  {
    ConfigBrowserActionLines cbal=(ConfigBrowserActionLines)tabDef.getHeaderRec().get("BROWSER_ACTIONS");
    // Without BROWSER_ACTIONS a new action set for the browser type with FULL_SET added is built
    // on every call.
    if (cbal==null)
    {
      cbal=new ConfigBrowserActionLines(getBrowserType());
      cbal.addActionOrSet("FULL_SET",true);
    }
    return cbal;
  }
  
  public StringRepresentationMaker getStringRepresentationMaker()
  {
    return maker;
  }
  
  public boolean isHeaderEditable()
  {
    // Reads the application parameter BrowserColumns, not this definition; any value but the exact
    // string true, or an absent parameter defaulting to true, decides editability.
    return Application.app.getAppParams().getString("BrowserColumns","true").equals("true");
  }
  
  public AutFunTree buildLineColorAutFunTree()
  {
  	// This and the two methods below return the COLOR, BGCOLOR or FONTSTYLE tree from LINE_ATTRIB,
  	// or null when the record or the entry is absent.
  	AutFunTree lineColorAutFunTree=null;
  	ReadOnlyRecord lineAttribRecord=tabDef.getHeaderRec().getRecord("LINE_ATTRIB");
  	if (lineAttribRecord!=null)
  	{
  		lineColorAutFunTree=(AutFunTree)lineAttribRecord.get("COLOR",null);
  	}
  	return lineColorAutFunTree;
  }
  
  public AutFunTree buildBackLineColorAutFunTree()
  {
  	AutFunTree backLineColorAutFunTree=null;
  	ReadOnlyRecord lineAttribRecord=tabDef.getHeaderRec().getRecord("LINE_ATTRIB");
  	if (lineAttribRecord!=null)
  	{
  		backLineColorAutFunTree=(AutFunTree)lineAttribRecord.get("BGCOLOR",null);
  	}
  	return backLineColorAutFunTree;
  }

  public AutFunTree buildLineFontStyleAutFunTree()
  {
    AutFunTree styleAutFunTree=null;
    ReadOnlyRecord lineAttribRecord=tabDef.getHeaderRec().getRecord("LINE_ATTRIB");
    if (lineAttribRecord!=null)
    {
      styleAutFunTree=(AutFunTree)lineAttribRecord.get("FONTSTYLE",null);
    }
    return styleAutFunTree;
  }

  public BrowserColumnManager getColumnManager()
  {
    // Created on first call and reused, so its groups reflect the definition as it stood at that
    // first call.
    if (columnManager==null)
    {
      columnManager=new BrowserColumnManager(this);
    }
    return columnManager;
  } 
  
  public boolean doFlushSelection()
  {
    // Only the exact header value TRUE enables flushing; an absent entry defaults to FALSE.
    return tabDef.getHeaderStringEntry("FLUSHSELECTION","FALSE").equals("TRUE");
  }
  
  public GroupTableConfigInfo getGroupTableConfigInfo ()
  {
    return (GroupTableConfigInfo)tabDef.getHeaderRec().get("GROUPBY");
  }

}

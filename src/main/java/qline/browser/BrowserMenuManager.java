/*
 * Splits the lines of a named menu definition between an F2 menu and a printouts menu, and
 * registers that menu's lines as browser actions with shortcuts, icons and help text. The
 * constructor builds both menu definitions, leaving out lines the action manager already holds.
 * addAdditionalActions is then called with a BrowserWindow: it drops F2MENU and PRINTOUTS actions
 * whose menu is null, then adds or overwrites one action per menu line. Both steps look the menu
 * up by name through the application's menu holder.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.browser.action.BasicBrowserAction;
import qline.browser.action.BasicBrowserActionInfo;
import qline.browser.action.BrowserActionManager;
import qline.config.ConfigTableFieldACTION;
import qline.config.ConfigTableFieldHELP;
import qline.config.ConfigTableFieldICON;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.menu.MenuAction;
import qline.menu.MenuActionPrintMark;
import qline.qwindows.engine.Window;
import qline.simplereport.SRMenuManager;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

public class BrowserMenuManager 
{
  private String f2MenuName;
  private TabDefinitionBlock f2MenuTabDef;
  private TabDefinitionBlock printoutsMenuTabDef;
  
  private BrowserActionManager actionManager;
  
  
  public BrowserMenuManager(String f2MenuName,BrowserActionManager actionManager)
  {
    this.f2MenuName=f2MenuName;
    this.actionManager=actionManager;
    buildMenuTabDefs();
  }
  
  /**
   * Leaves both definitions null when there is no menu name or no such menu.
   */
  private void buildMenuTabDefs()
  {
    f2MenuTabDef=null;
    printoutsMenuTabDef=null;
    if (f2MenuName==null) return;
    TabDefinitionBlock tab=Application.app.getConfigHolder().getMenuHolder().getTabDefinitionBlock(f2MenuName);
    if (tab==null) return;

    Array srcF2Menu=new Array();
    Array srcPrintouts=new Array();
    ReadOnlyArray ids=tab.getAllTableFields();
    
    for (int i=0;i<ids.getSize();i++)
    {
      String id=ids.getString(i);
      ConfigTableLine line=tab.getTableLine(id);
      ConfigTableFieldACTION ctfa=(ConfigTableFieldACTION)line.getColumn("ACTION");

      boolean hasAction=actionManager.hasAction(id);

      // lines already handled as browser actions are left out of the menus
      if (!hasAction)
      {
        // Lines marked PRINT_MARK go to printouts, all others to the F2 menu.
        if (ctfa.getMenuActionMark()==MenuActionPrintMark.PRINT_MARK)
        {
          srcPrintouts.add(id);
        }
        else
        {
          srcF2Menu.add(id);
        }
      }
    }
    
    // The F2 definition exists only when at least one line qualifies; printouts is created
    // whenever the menu exists, even with no lines, and then gets simple report lines from
    // SRMenuManager.
    if (srcF2Menu.getSize()!=0) 
    {
      f2MenuTabDef=tab.createEmptyFieldsTabDefCopy();
      f2MenuTabDef.appendFields(tab,srcF2Menu,srcF2Menu);
    }
    printoutsMenuTabDef=tab.createEmptyFieldsTabDefCopy();
    printoutsMenuTabDef.appendFields(tab,srcPrintouts,srcPrintouts);
    SRMenuManager.addSRLines(printoutsMenuTabDef);
  }
  
  public String getF2MenuName()
  {
    return f2MenuName;
  }
  
  public TabDefinitionBlock getF2MenuTabDef()
  {
    return f2MenuTabDef;
  }
  
  public TabDefinitionBlock getPrintoutsMenuTabDef()
  {
    return printoutsMenuTabDef;
  }
  
  public void addAdditionalActions(BrowserActionManager actionManager,BrowserWindow bw)
  {
    // Runs before the name check, so with no menu name both actions are removed if present, since
    // both definitions are null then.
    if (actionManager.hasAction("F2MENU") && f2MenuTabDef==null) actionManager.removeAction("F2MENU");
    if (actionManager.hasAction("PRINTOUTS") && printoutsMenuTabDef==null) actionManager.removeAction("PRINTOUTS");
    
    if (f2MenuName==null) return;
    
    TabDefinitionBlock tab=Application.app.getConfigHolder().getMenuHolder().getTabDefinitionBlock(f2MenuName);
    if (tab==null)
    {
      Basic.error("Menu "+f2MenuName+" not found!");
    }
    
    ReadOnlyArray arr=tab.getOrderedTableFields();
    for (int i=0;i<arr.getSize();i++)
    {
      String fieldId=arr.getString(i); 
      ConfigTableLine ctl=tab.getTableLine(fieldId);
      
      boolean hasAction=actionManager.hasAction(fieldId);
      
      KeyShortcut keyShortcut=null;
      ConfigTableFieldSHORTCUT ctfs=(ConfigTableFieldSHORTCUT)ctl.getColumnOrDefault("SHORTCUT");
      if (ctfs!=null)
      {
        // A line not yet registered as an action gets CTRL plus the configured key; an existing
        // action keeps the configured shortcut as it stands.
        if (!hasAction)
        {
          // modifier Input.CTRL_MASK = CTRL, matching the " (CTRL+...)" label below
          keyShortcut=new KeyShortcut(Input.CTRL_MASK,ctfs.getVKKey());
        }
        else
        {
          keyShortcut=ctfs.getShortcut();
        }
      }
      
      String iconPath=null;
      ConfigTableFieldICON ctfi=(ConfigTableFieldICON)ctl.getColumnOrDefault("ICON");
      if (ctfi!=null)
      {
        iconPath=ctfi.getName();
      }
      
      String help=null;
      ConfigTableFieldNAME ctfn=(ConfigTableFieldNAME)ctl.getColumnOrDefault("NAME");
      if (ctfn!=null)
      {
        help=ctfn.getName();
      }
      // An empty NAME falls back to the HELP text when the line has a HELP column.
      if (help.equals(""))
      {
        ConfigTableFieldHELP ctfh=(ConfigTableFieldHELP)ctl.getColumnOrDefault("HELP");
        if (ctfh!=null)
        {
          help=ctfh.getText();
        }
      }
      // The label appended matches the shortcut chosen above, e.g. a new action named Save with
      // label S gets the help text Save (CTRL+S).
      if (ctfs!=null)
      {
        if (!hasAction)
        {
          help+=" (CTRL+"+ctfs.getShortcutLabel()+")";
        }
        else
        {
          help+=" ("+ctfs.getShortcutLabel()+")";
        }
      }
      // Empty help becomes null; when a shortcut exists the suffix makes help non-empty, so this
      // applies only to lines without one.
      if (help.equals("")) help=null;
      
      MenuAction menuAct=new MenuAction(fieldId,tab,Window.getModalParentFromWindow(bw.getChildrenModalParent()),bw);
      
      // Existing actions are overwritten with the menu action, shortcut, icon and help; new lines
      // are wrapped in a BasicBrowserAction and added.
      if (hasAction)
      {
        actionManager.overwriteAction(fieldId,menuAct,keyShortcut,iconPath,help);
      }
      else
      {
        actionManager.addAction(fieldId,new BasicBrowserActionInfo(new BasicBrowserAction(menuAct),keyShortcut,
                                                                         iconPath,help,bw));
      }
    }
  }
}

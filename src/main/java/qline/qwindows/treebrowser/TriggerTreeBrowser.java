/*
 * Adds a TREE_BROWSER action usable both from menus and from column action configuration.
 * readActionParams parses the action's configuration tokens into a Record of table, link fields,
 * record scope and node decorator. runMenuAction expects a record with those keys, resolves the
 * table definition from the window behind the menu or from the TAB entry, and opens a
 * TreeBrowserWindow. The window starts either at the browser's current record or at a root built
 * from an empty value of the link field's type.
 */
package qline.qwindows.treebrowser;

import java.lang.reflect.Constructor;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.LangReflect;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.ConfigTableFieldTYPE;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.menu.MenuAction;
import qline.menu.MenuWindow;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;

public class TriggerTreeBrowser extends DefaultTriggerSet implements RunMenuActionTriggerPlugin,ColumnActionTriggerPlugin  {
  /**
   * Keys of the parameter record, plus the accepted decorator types and RECORDS values.
   */
  private static final String TAB = "TAB";
  private static final String PARENT_FIELD = "PARENT_FIELD";
  private static final String CHILD_FIELD = "CHILD_FIELD";
  private static final String DECORATOR = "DECORATOR";
  private static final String STANDARD = "STANDARD";
  private static final String CUSTOM = "CUSTOM";
  private static final String RECORDS = "RECORDS";
  private static final String CURRENT = "CURRENT";
  private static final String ALL = "ALL";

  @Override
  public void register () {
    // Registers a fresh instance, not this one, under the same name for both selectors.
    TriggerTreeBrowser trgb = new TriggerTreeBrowser();
    addHandle(TriggerManager.register(new RunMenuActionTriggerSelector("TREE_BROWSER"),trgb,false));    
    addHandle(TriggerManager.register(new ColumnActionTriggerSelector("TREE_BROWSER"),trgb,false));    
  }
  
  public ColumnActionTriggerResult readActionParams (String actionident,Tokenizer tokenizer) {
    Record params = new Record ();
    // Each pass reads a parameter name, checks the token after it, then reads the value; TAB,
    // PARENT_FIELD, CHILD_FIELD and RECORDS take an identifier, and any other name is an error.
    while (tokenizer.getType()!=9) {
      String id = tokenizer.testIdent();
      tokenizer.test(4);
      if (id.equals(TAB))
        params.put(TAB,tokenizer.testIdent());
      else
      if (id.equals(PARENT_FIELD))
        params.put(PARENT_FIELD,tokenizer.testIdent());
      else
      if (id.equals(CHILD_FIELD))
        params.put(CHILD_FIELD,tokenizer.testIdent());
      else
      if (id.equals(RECORDS))
        params.put(RECORDS,tokenizer.testIdent());
      else
      if (id.equals(DECORATOR)) {
        String type = tokenizer.testIdent();
        // STANDARD takes a mask string followed by field identifiers up to the closing token;
        // CUSTOM takes a class name whose public no-argument constructor builds the decorator.
        tokenizer.test(18);
        if (type.equals(STANDARD)) {
          String mask = tokenizer.testString();
          Array fieldIds = new Array();
          while (tokenizer.getType()!=19)
            fieldIds.add(tokenizer.testIdent());          
          StandardRecordNodeDecorator dec = new StandardRecordNodeDecorator(mask,fieldIds);
          params.put(DECORATOR,dec);
        }
        else if (type.equals(CUSTOM)) {
          String className = tokenizer.testString();
          Class decoratorClass = LangReflect.getClassFully(className);
          try {
            Constructor decConstr = decoratorClass.getConstructor(LangReflect.NO_METHOD_PARAM);
            RecordNodeDecorator dec = (RecordNodeDecorator) decConstr.newInstance(LangReflect.NO_RUN_PARAM);
            params.put(DECORATOR,dec);
          }
          catch (Exception e) {
            System.err.println("Error instantizing decorator!");
            e.printStackTrace();
            Basic.error(e);
          }
        }
        else Basic.error("unknown decorator type: "+type);
        tokenizer.test(19);
      }
      else Basic.error("unknown param: "+id);
    }
    // Consumes the token that ended the loop before returning the parsed record.
    tokenizer.test(9);
    return new ColumnActionTriggerResult(params);   
  }
    
  public RunMenuActionTriggerResult runMenuAction(String actionId,Object p,ModalParent mp,Window parentWindow,MenuAction menuaction) {
    ReadOnlyRecord params = (ReadOnlyRecord)p;
    Window w = parentWindow;
    while (w!=null && w instanceof MenuWindow) w=((MenuWindow)w).getParent();
    BrowserTabDefBlock btdf = null;
    if (w instanceof BrowserWindow) btdf=((BrowserWindow)w).getBrowserTabDefBlock();
    // TAB overrides the browser's own definition block, so the tree may show a different table.
    if (params.getString(TAB)!=null) {
      TabDefinitionBlock tab =
          Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(params.getString(TAB));
      btdf = new BrowserTabDefBlock(tab);      
    }
    String parentId = params.getString(PARENT_FIELD);
    String childId = params.getString(CHILD_FIELD);    
    // Only RECORDS CURRENT gives true; ALL or a missing entry gives false.
    boolean straightBranch = CURRENT.equals(params.getString(RECORDS));    
    RecordNodeDecorator dec = (RecordNodeDecorator)params.get(DECORATOR); 
    //okreslenie type nullVal
    ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE)btdf.getTabDefinitionBlock().getTableLine(childId).getColumn("TYPE");
    Object nullVal = null;
    // nullVal matches the link field's type, for example an int field gives Long 0, used as the
    // root value when no record is current.
    switch (ctft.getType()) {
      case ConfigTableFieldTYPE.TYPE_STRING : nullVal = new String(""); break;
      case ConfigTableFieldTYPE.TYPE_INT : nullVal = new Long(0); break;
      case ConfigTableFieldTYPE.TYPE_DOUBLE : nullVal = new Double(0); break;
      default : Basic.error("Unknown type"); break;
    }
    //konstruktorem zostanie wybrana odpowiednia metoda
    TreeBrowserWindow tbw = null;
    // With a current browser record the int ID picks the branch constructor; otherwise nullVal,
    // typed as Object, picks the root-only one.
    if (w instanceof BrowserWindow) {
      BrowserWindow bw = (BrowserWindow)w;
      if (bw.getTable().isCurrent())
        tbw = new TreeBrowserWindow(btdf,parentId,childId,dec,((BrowserWindow)w).getTable().get().getInt("ID"),straightBranch);
    }
    if (tbw==null) tbw = new TreeBrowserWindow(btdf,parentId,childId,dec,nullVal,straightBranch);
    tbw.runCenter(mp,w);  
    return RunMenuActionTriggerResult.RESULT_FALSE;
  }    
}

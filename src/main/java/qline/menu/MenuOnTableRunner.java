/*
 * Turns a MENU_ON_TABLE parameter record into a ready MenuOnTable and shows it. The constructor
 * requires TAB, ORDER, LABEL and ACTION and reports an error for each one missing. SHORTCUT,
 * NARROWFUNC and NARROWREC are optional. Title and default position come from the tab's header.
 * runAtDefPoint can then open the menu.
 */
package qline.menu;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.config.TabDefinitionBlock;
import qline.database.BooleanRecordValidator;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.scm.Rectangle;

public class MenuOnTableRunner 
{
 private Point position;
 private MenuOnTable menu;
 private Window parent;
 private String PARAM_TAB = "TAB";
 private String PARAM_ACTION = "ACTION";
 private String PARAM_ORDER = "ORDER";
 private String PARAM_LABEL = "LABEL";
 private String PARAM_SHORTCUT = "SHORTCUT";
 private String PARAM_NARROWFUNC = "NARROWFUNC"; 

 public MenuOnTableRunner(FinalRecord params, Window parent)
 {
  this.parent = parent;

  String tabId = params.getString(PARAM_TAB);
  if(tabId== null)Basic.error("Param TAB in MENU_ON_TABLE action is nessary");
  TabDefinitionBlock tab  = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tabId);
  if (tab == null) Basic.error("Tab "+tabId + " not found!" );

  ReadOnlyArray order = params.getArray(PARAM_ORDER);
  if(order == null)Basic.error("Param ORDER in MENU_ON_TABLE action is nessary");

  String labelId =  params.getString(PARAM_LABEL);
  if(labelId == null)Basic.error("Param LABEL in MENU_ON_TABLE action is nessary");
  String def =  params.getString(PARAM_ACTION);
  if(def == null)Basic.error("Param ACTION in MENU_ON_TABLE action is nessary");

  String shortcutId = params.getString(PARAM_SHORTCUT);

  // One runner, built from the ACTION string, is shared by every row's action.
  RecordParamRunner rpr = new DynamicActionRecordParamRunner(def);
  String brvName = params.getString(PARAM_NARROWFUNC);
  BooleanRecordValidator brv = null;
  if(brvName != null) brv = createBooleanRecordValidator(brvName);
  // The menu is built on the tab's base table name, not on the tab id.
  menu = new MenuOnTable(parent, tab.getBaseTableName(), labelId, order, shortcutId, 
  rpr,  brv, params.getRecord("NARROWREC"));
  String title = tab.getHeaderStringEntry("TITLE");
  if(title != null) menu.getTitleParam().set(title);
  position = (Point) tab.getHeaderRec().get("POS");
  // When the header has no POS, the menu opens at Point.ALIGN_LEFT_TOP.
  position = (position == null)? Point.ALIGN_LEFT_TOP : position;
 }

 /**
  * With an owner that has a selected item, the menu opens at that item's top right corner in
  * pixels: an item at (100,40) sized 80x20 gives (180,40). Otherwise it opens at the header
  * position through runAtPoint.
  */
 public void runAtDefPoint(MenuWindow owner, ModalParent mp )
 {
  Point pixelsPoint = null;
  if(owner != null)
   {
   Rectangle r = owner.getSelectedItemAbsolutePosition();
   if(r != null) pixelsPoint = new Point(r.getX() + r.getW(), r.getY());
   }
  if( pixelsPoint != null )menu.runAtPixelsPoint(mp, parent, pixelsPoint);
  else menu.runAtPoint(mp, parent, position);
 }

 /**
  * NARROWFUNC is a class name, loaded with Class.forName and built with its no-argument
  * constructor; the class must implement BooleanRecordValidator.
  */
 private BooleanRecordValidator createBooleanRecordValidator(String actionName)
 {
  BooleanRecordValidator brv = null;
  Class cl = null; 
  try{
  cl = Class.forName(actionName); 
  }catch(Exception e)
  {
  e.printStackTrace();
  Basic.error("Unknown menu action "+ actionName +":"+e); 
  }
  try{
  brv = (BooleanRecordValidator)cl.newInstance(); 
  }catch(Exception e)
  {
  e.printStackTrace();
  Basic.error("Creation Error: "+ actionName +":"+e);
  }
  return brv;
 }
}

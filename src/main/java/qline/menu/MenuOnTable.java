/*
 * Builds a popup MenuWindow with one entry per row of a database table. The constructor opens the
 * table in a transaction with the given order, can narrow it by a record of evaluated expressions,
 * and then wraps it for table rights. It then walks every row the validator accepts and adds an
 * action with a label, an optional one-letter shortcut and an ADM rights record keyed by the row
 * ID. Choosing an entry runs a MenuOnTableAction that hands its row to the shared
 * RecordParamRunner. readMenuOnTableParams parses the configuration tokens into the parameter
 * record used to build such a menu, and the public methods pass calls through to the window.
 */
package qline.menu;

import java.lang.reflect.Field;

import qline.adm.ADMTableArray;
import qline.adm.ActionADMManager;
import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;
import qline.database.BooleanRecordValidator;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.scm.Input;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.tablerights.TableRightsEngine;
import qline.win.conductors.KeyShortcut;

public class MenuOnTable{

private MenuWindow mw = null;
/**
 * Passed to Field.getInt below; for a static field the object argument is ignored.
 */
private static final Input INPUT_CLASS_INSTANCE = new Input();

public MenuOnTable(Window parent, String tableName, 
String labelField, ReadOnlyArray order, String shortcutId, 
RecordParamRunner rpr, BooleanRecordValidator brv, ReadOnlyRecord narrow) 
{
mw = new MenuWindow(parent);
Transaction trans =  Application.app.getBaseTabDefBlock(tableName).getBaseNode().createTransaction();
Table table = trans.openTable(tableName, order);
if(narrow != null) 
 {
 // translate evaluates each narrowing expression against the table definition, and NarrowTable
 // receives the values together with the number of narrowing fields.
 table =  new NarrowTable(table, translate(tableName, narrow).makeFinal(), narrow.getFields().getSize());
 }
TableRightsEngine tre = new TableRightsEngine();
// The rights wrapper goes around the table that is already narrowed, so both filters apply during
// the walk below.
table = tre.getRightsTable(table, tableName, 0);
mw.setADMId("MENU_ON_TABLE_"+tableName);
ADMTableArray admTableArray = Application.app.getADMTableArray(mw);
table.setFirst();
while(!table.isEof())
 {
 FinalRecord rec = table.get();
 if(brv == null || brv.validate(rec))
 {
 // A row without the label field shows "error" as its label.
 String label = rec.get(labelField, "error").toString();
 String shortcut = null;
 if(shortcutId != null)
  {
  shortcut = rec.getString(shortcutId, null);
  }
 MenuOnTableAction ma = new MenuOnTableAction(rec, rpr, 
 mw.getModalParent(), mw);
 Action a = new Action(ma, true, label);
 KeyShortcut shortcutKey = null;
 if(shortcut != null && !shortcut.equals(""))
  { 
  // Only the first character is used: a shortcut value "save" becomes "s" and is looked up as
  // VK_S.
  shortcut = shortcut.substring(0, 1);
  String ident = "VK_"+shortcut.toUpperCase();
  int vk_key = -1;
  // resolve the key code constant of Input by its name
  try
   {
   Class cl = Class.forName("qline.scm.Input");
   Field fld = cl.getField(ident);
   // If the lookup fails, the error is reported and vk_key keeps -1.
   vk_key = fld.getInt(INPUT_CLASS_INSTANCE);
   }
  catch(Exception e)
   {
   Basic.error("Unknown shortcut(Menu on Table): "+ident+" from field:"+shortcutId );
   }
  shortcutKey = new KeyShortcut(0, vk_key); 
  }
 // Each row needs an ID field; its string form selects the row's ADM rights record.
 String idString = rec.get("ID").toString();
 ActionADMManager actionADM = new ActionADMManager(a, 
 admTableArray.getADMObjectRightsRecord(idString), idString);
 mw.addAction(actionADM, shortcutKey, shortcut, MenuActionFunctionMark.FUNC_MARK);
 }
 // next runs whether or not the row passed the validator, so rejected rows are just skipped.
 table.next();
 }
// The table is disposed before the transaction it was opened from.
table.dispose();
trans.dispose();
}

public void runAtPixelsPoint(ModalParent mp, Window parent, Point position){mw.runAtPixelsPoint(mp, parent, position);}
public void runAtPoint(ModalParent mp, Window parent, Point position){mw.runAtPoint(mp, parent, position);}
public ModalParent getModalParent(){return mw.getModalParent();}
public Param getTitleParam(){return mw.getTitleParam();}
public void stopModal(){mw.stopModal();}
public void runModal(ModalParent mp) {mw.runModal(mp);}
public void setCurrent(int index){mw.setCurrent(index);}

/**
 * Reads name, token 4, value triples until token type 9, then consumes that token. A value opened
 * by type 2 is a nested record of name, token 4, expression pairs, each stored as an AutFunTree,
 * up to type 3. A value opened by type 16 is an array of identifiers up to type 17. Types 5 to 8
 * store the token as it is, and any other type is a syntax error.
 */
public static FinalRecord readMenuOnTableParams(Tokenizer leks)
	 {
	 Record par = new Record();
	 while (leks.getType() != 9)
		 {
		 String ident = leks.testIdent();
		 leks.test(4);
		 if (leks.getType() == 2)
	    	{
			Record rec =new Record();
			leks.test(2);
			while (leks.getType() != 3)
				{
				String ident1 = leks.testIdent();
				leks.test(4);
        		ConfigExpressionTree et = ConfigExpressionTree.buildExpressionTree(leks, new ExpBuilder());
        		AutFunTree tree = new AutFunTree(et);
				rec.put(ident1, tree);
				}
			leks.test(3);

			par.put(ident, rec.makeFinal());				
			}
		 else if (leks.getType() == 16)
	    	{
			Array arr =new Array();
			leks.test(16);
			while (leks.getType() != 17)
				{
				String key =leks.testIdent();
				arr.add(key);
				}
			leks.test(17);

			par.put(ident, arr);				
			}
		else if (leks.getType() == 7 ||
		leks.getType() == 8 || 
		leks.getType() == 6
		||leks.getType() == 5) par.put(ident, leks.test());
		else   leks.syntaxError("Record element expected!");
		 }
	 leks.test(9);
	 return par.makeFinal();
	 }

/**
 * Resolves identifiers in expressions through ConfigTableFieldAUTFUN and passes itself on so
 * nested expressions are built the same way.
 */
private static class ExpBuilder implements TreeBuilder
	 {
	 public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps)
			 {return ConfigTableFieldAUTFUN.buildIdentifier(id, ps, this);    	 }
	 }

/**
 * Evaluates every field's AutFunTree against the table definition and stores the result value
 * under the same name. Every value must be an AutFunTree, as the nested records of
 * readMenuOnTableParams are.
 */
private ReadOnlyRecord translate(String tableName, ReadOnlyRecord r)
{
ReadOnlyArray fields = r.getFields();
Record w = new Record();
TabDefinitionBlock tab = Application.app.
getConfigHolder().getTabHolder().getTabDefinitionBlock(tableName);
for(int i = 0; i < fields.getSize();i++)
 {
 AutFunObject object = (AutFunObject)((AutFunTree)r.get(fields.getString(i))).evalTree(
 new AutFunEvaluator(tab, null));
 w.put(fields.getString(i), object.getValue());
 }
return w;
}
}

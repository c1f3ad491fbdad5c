/*
 * Wires print-template actions into the trigger system and routes them to QtStarter. register()
 * adds this object as handler for the "QTENBERG" menu action and column action, and adds a
 * MagicButtonWizardPlugin for the "QTBUTTON" column mask and one control-creation selector.
 * readActionParams parses the action's IDENT="string" arguments into a Record. runMenuAction
 * expects a ReadOnlyRecord as par and starts one QtStarter mode chosen from which keys carry
 * values.
 */
package qline.qtenberg;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.ColumnMaskTriggerSelector;
import qline.config.Tokenizer;
import qline.menu.MenuAction;
import qline.menu.MenuActionPrintMark;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.engine.Window;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.scm.ModalParent;
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;

public class QtTrigger extends DefaultTriggerSet implements ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin
{
 public static final String QTENBERG_MENU_ACTION = "QTENBERG";

 public static final String PRINT_NAME_PARAM = "PRINT";
 public static final String PRINT_SELECTED_NAME_PARAM = "PRINTSELECTED";
 public static final String EDIT_NAME_PARAM = "EDIT";
 public static final String PREVIEW_NAME_PARAM = "PREVIEW";
 public static final String PREVIEW_NO_PRINT_NAME_PARAM = "PREVIEWNOPRINT";
 public static final String PARAMS_NAME_PARAM = "PARAMS";


 public QtTrigger()
 {
 }


 public void register()
 {
  // Each registration handle is passed to addHandle, so the trigger set holds on to it.
  addHandle(TriggerManager.register(new RunMenuActionTriggerSelector(QTENBERG_MENU_ACTION),this,false));

  addHandle(TriggerManager.register(new ColumnActionTriggerSelector(QTENBERG_MENU_ACTION),this,false));

  // One wizard instance serves both the mask selector and the control-creation selector.
  MagicButtonWizardPlugin mbwp=new MagicButtonWizardPlugin();
  addHandle(TriggerManager.register(new ColumnMaskTriggerSelector("QTBUTTON"),mbwp,false));
  addHandle(TriggerManager.register(new CreateControlTriggerSelector(3231335),mbwp,false));
 }

 /**
  * Throws ClassCastException if par is not a ReadOnlyRecord.
  */
 public RunMenuActionTriggerResult runMenuAction(String actionId,Object par,ModalParent mp,Window parentWindow,MenuAction menuaction)
 {
  ReadOnlyRecord record=(ReadOnlyRecord)par;

  String print=record.getString(PRINT_NAME_PARAM);
  record.getString(PRINT_SELECTED_NAME_PARAM);
  String edit=record.getString(EDIT_NAME_PARAM);
  String preview=record.getString(PREVIEW_NAME_PARAM);

  String previewNoPrint=record.getString(PREVIEW_NO_PRINT_NAME_PARAM);

  // The PARAMS sub-record is passed unchanged to whichever QtStarter mode runs.
  ReadOnlyRecord params=record.getRecord(PARAMS_NAME_PARAM);

  // Only the first non-null key in the order PRINT, EDIT, PREVIEW, PREVIEWNOPRINT is used. For
  // example, with PREVIEW="a" and EDIT="b", runEdition gets "b". With none of these set, an
  // edition starts on a blank printout.
  if(print!=null)
   QtStarter.runFastPrint(mp,parentWindow,print,params);
  else if(edit!=null)
   QtStarter.runEdition(mp,parentWindow,edit,params);
  else if(preview!=null)
   QtStarter.runPrintPreview(mp,parentWindow,preview,params);
  else if(previewNoPrint!=null)
   QtStarter.runPrintPreviewNoPrint(mp,parentWindow,previewNoPrint,params);
  else
   QtStarter.runEditionWithBlankPrintout(mp,parentWindow,params);


  System.gc();
  // Every branch returns RESULT_FALSE.
  return RunMenuActionTriggerResult.RESULT_FALSE;
 }


 /**
  * The tokenizer must sit just after the opening bracket. Each pass reads one pair, and the loop
  * stops at the closing bracket.
  */
 public ColumnActionTriggerResult readActionParams(String actionident,Tokenizer leks)
 {
  Record par=new Record();
  // pary IDENT=STRING az do zamykajacego nawiasu (typ 9); typ 4 to znak '='
  while(leks.getType()!=9)
  {
   String ident=leks.testIdent();
   leks.test(4);
   par.put(ident,leks.testString());
  }
  // Consumes the closing bracket so the caller continues after the argument list.
  leks.test(9);


  // For example, (PRINT="inv") gives {PRINT:"inv"} and a result carrying PRINT_MARK. PARAMS alone,
  // or an empty list, gives an unmarked result. PRINTSELECTED also sets the mark.
  if(par.getFields().find(PRINT_NAME_PARAM)!=-1||
    par.getFields().find(PREVIEW_NO_PRINT_NAME_PARAM)!=-1||
    par.getFields().find(PREVIEW_NAME_PARAM)!=-1||
    par.getFields().find(EDIT_NAME_PARAM)!=-1||
    par.getFields().find(PRINT_SELECTED_NAME_PARAM)!=-1)
   return new ColumnActionTriggerResult(par,MenuActionPrintMark.PRINT_MARK);
  return new ColumnActionTriggerResult(par);
 }

}

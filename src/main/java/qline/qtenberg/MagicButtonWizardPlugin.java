package qline.qtenberg;

import qline.basics.Action;
import qline.basics.Param;
import qline.config.ColumnMaskTriggerPlugin;
import qline.config.ColumnMaskTriggerResult;
import qline.config.Tokenizer;
import qline.recordedit.FieldControlManager;
import qline.recordedit.fieldcontrol.ButtonField;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;

/**
 * The QTBUTTON column mask of the Qtenberg parameter forms. The mask takes no parameters; it tags
 * the column with MASK_QTBUTTON, and the create-control trigger keyed by that same number builds a
 * button labelled with the field's name. The button has no procedure of its own:
 * QtRecEditParamsWindow adds the plugin runnable named by the field's ANCHOR column.
 */
public class MagicButtonWizardPlugin implements ColumnMaskTriggerPlugin, CreateControlTriggerPlugin
{
 /**
  * Must equal the number QtTrigger registers the create-control selector with and the mask
  * QtRecEditParamsWindow checks for.
  */
 private static final int MASK_QTBUTTON= 3231335;

 public ColumnMaskTriggerResult readMaskParams(String maskident,Tokenizer leks)
 {
  return new ColumnMaskTriggerResult(MASK_QTBUTTON);
 }

 public CreateControlTriggerResult createControl(Param controlParam,String fieldId,int mask,FieldControlManager fldmgr)
 {
  String label=fldmgr.getRecordEditTabDefBlock().getLabel(fieldId);
  return new CreateControlTriggerResult(new ButtonField(new Action(null,true,label)));
 }
}

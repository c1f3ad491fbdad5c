/*
 * Ties the LABEL column mask to the LabelEdit control through two triggers. register installs one
 * trigger that turns the mask name LABEL into the code MASK_LABEL_EDIT, and a second that builds a
 * LabelEdit for any field carrying that code. unRegister removes both triggers through the handles
 * that register stored, so it must come after register.
 */
package qline.misc;

import qline.basics.Param;
import qline.config.ColumnMaskTriggerPlugin;
import qline.config.ColumnMaskTriggerResult;
import qline.config.ColumnMaskTriggerSelector;
import qline.config.Tokenizer;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;
import qline.win.FieldControl;

// Plugin implementujący prostą kontrolkę tekstową,
// która nie pozwala na edycję wartości.
// Używać LABEL na kolumnach,
// które mają być tylko do wyświetlenia.
public class LabelEditMaskPlugin implements ColumnMaskTriggerPlugin,
                                            CreateControlTriggerPlugin,
                                            TriggerSet
{
  public static final String LABEL_EDIT_MASK = "LABEL";
  /**
   * This code links the two triggers: readMaskParams returns it and the create-control selector
   * matches on it, so both uses must stay identical.
   */
  private static final int MASK_LABEL_EDIT = 4549323;
  
  private TriggerPluginHandle fHandle1;
  private TriggerPluginHandle fHandle2;
  
  public void register()
  {
    fHandle1 = TriggerManager.register(new ColumnMaskTriggerSelector(LABEL_EDIT_MASK), this, true);
    fHandle2 = TriggerManager.register(new CreateControlTriggerSelector(MASK_LABEL_EDIT), this, true);
  }

  public void unRegister()
  {
    // Uses the handles saved by register.
    TriggerManager.unregister(fHandle1);
    TriggerManager.unregister(fHandle2);
  }

  /**
   * The tokenizer is never read, so LABEL takes no parameters, and the same code is returned for
   * any identifier passed in.
   */
  public ColumnMaskTriggerResult readMaskParams(String aMaskIdent, Tokenizer aTokenizer)
  {
    return new ColumnMaskTriggerResult(MASK_LABEL_EDIT);
  }

  public CreateControlTriggerResult createControl(Param aControlParam, String aFieldId, int aMask, FieldControlManager aFldMgr)
  {
    RecordEditTabDefBlock recEd = aFldMgr.getRecordEditTabDefBlock();

      FieldControl fc;

      // The preferred width is the field's edit length from the record edit definition, cast to
      // int.
      fc = new LabelEdit(aControlParam, (int)recEd.getEditLength(aFieldId));      
      return new CreateControlTriggerResult(fc);
  }
}

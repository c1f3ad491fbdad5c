/*
 * Lets a table column be declared with the BARCODE mask and edited through a BarCodeEdit control.
 * Two triggers are registered: readMaskParams runs while the mask is read from configuration, and
 * createControl runs when a record editor builds the field. readMaskParams reads a standard name
 * and checks it against BarCode.getStandards(). It stores the name together with
 * MASK_BAR_CODE_EDIT in the result. createControl later reads that name back from the field mask.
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

public class BarCodeMaskPlugin implements ColumnMaskTriggerPlugin,
        CreateControlTriggerPlugin, TriggerSet {

    public static final String BAR_CODE_EDIT_MASK = "BARCODE";
    /**
     * The int key that links the two triggers: readMaskParams puts it into the config result, and
     * the second selector matches it, so both uses must stay equal.
     */
    private static final int MASK_BAR_CODE_EDIT = 137129636;
    private TriggerPluginHandle fHandle1;
    private TriggerPluginHandle fHandle2;

    public void register() {
        // Both handles are kept so that unRegister removes exactly these registrations, which
        // means register must run first.
        fHandle1 = TriggerManager.register(
                new ColumnMaskTriggerSelector(BAR_CODE_EDIT_MASK),
                this,
                true);
        fHandle2 = TriggerManager.register(
                new CreateControlTriggerSelector(MASK_BAR_CODE_EDIT),
                this,
                true);
    }

    public void unRegister() {
        TriggerManager.unregister(fHandle1);
        TriggerManager.unregister(fHandle2);
    }

    // ****************** rejestracja kontrolek ****************** //
    @Override
    public ColumnMaskTriggerResult readMaskParams(String aMaskIdent,
            Tokenizer aTokenizer) {
        String standard;
        // The mask clause is token 18, an identifier, then token 19; the standard is checked only
        // after the whole clause has been consumed.
        aTokenizer.test(18);
        standard = aTokenizer.testIdent();
        aTokenizer.test(19);
        // find returns -1 when the name is not among the known standards, which reports a syntax
        // error that quotes the name.
        if (BarCode.getStandards().find(standard) == -1) {
            aTokenizer.syntaxError("Nieznany standard kodów kreskowych: \'"
                    + standard + "\'");
        }
        // The standard name travels as the additional parameter and is cast back to String in
        // createControl.
        return new ColumnMaskTriggerResult( standard, MASK_BAR_CODE_EDIT );
    }

    @Override
    public CreateControlTriggerResult createControl(Param aControlParam,
            String aFieldId, int aMask, FieldControlManager aFldMgr) {
        RecordEditTabDefBlock recEd = aFldMgr.getRecordEditTabDefBlock();
        BarCode bc = new BarCode((String) recEd.getFieldMASK(aFieldId).getAdditionalParam());
        FieldControl fc = new BarCodeEdit( aControlParam,
                (int) recEd.getEditLength(aFieldId),
                bc);
        return new CreateControlTriggerResult(fc);
    }
}

/*
 * Registers a COLOR column mask whose fields are edited with a colour picker instead of text.
 * readMaskParams reads no tokens and returns the MASK_COLOR key, which the second selector matches
 * so that createControl builds a ColorControl. ColorControl keeps two values in step. One is the
 * field's control param, holding six hex digits. The other is a private Param holding a Color,
 * which ColorEdit edits. Text changes are parsed into the Color, and Color changes are formatted
 * back into both the record param and the control param.
 */
package qline.misc;

import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.config.ColumnMaskTriggerPlugin;
import qline.config.ColumnMaskTriggerResult;
import qline.config.ColumnMaskTriggerSelector;
import qline.config.Tokenizer;
import qline.qdraw.ColorEdit;
import qline.recordedit.FieldControlManager;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;
import qline.win.FieldControl;
import qline.win.layout.SerialPanel;

public class ColorMaskSelectorTrigger implements ColumnMaskTriggerPlugin,
        CreateControlTriggerPlugin, TriggerSet {

    /**
     * Key shared by both triggers; it is an instance field, but every use is within this object.
     */
    public final int MASK_COLOR = 74312;
    public static final String COLOR_MASK = "COLOR";
    private TriggerPluginHandle fHandle1;
    private TriggerPluginHandle fHandle2;

    @Override
    public void register() {
        fHandle1 = TriggerManager.register(
                new ColumnMaskTriggerSelector(COLOR_MASK), this, true);
        fHandle2 = TriggerManager.register(
                new CreateControlTriggerSelector(MASK_COLOR), this, true);
    }

    @Override
    public void unRegister() {
        TriggerManager.unregister(fHandle1);
        TriggerManager.unregister(fHandle2);
    }

    @Override
    public ColumnMaskTriggerResult readMaskParams(String maskident,
            Tokenizer tokenizer) {
        // The COLOR mask takes no parameters, so the tokenizer is left untouched and no additional
        // parameter is stored.
        return new ColumnMaskTriggerResult( MASK_COLOR );
    }

    @Override
    public CreateControlTriggerResult createControl(Param controlParam,
            String fieldId, int mask, FieldControlManager fldmgr) {

        // The control is built from the field manager and field id alone.
        return new CreateControlTriggerResult(new ColorControl(fldmgr, fieldId));
    }

    // kontrolka pola z kolorem zapisanym jako tekst "RRGGBB", edytowanym przez ColorEdit
    public class ColorControl extends BasicConductor implements FieldControl {

        /**
         * fieldId and fldmgr locate the field's record and control params; param is the Color
         * shown by ColorEdit.
         */
        private String fieldId;
        private Param param;
        private FieldControlManager fldmgr;

        public ColorControl(FieldControlManager fldmgr, String fieldId) {
            this.fieldId = fieldId;
            this.fldmgr = fldmgr;
            // Hooks the field's text param so that any later change to it is parsed again into the
            // colour param.
            fldmgr.getRecordEditParamsManager().getOrCreateControlParam(fieldId).addChangeProc( new MethodProc( this, "changeStringColor") );
            // param starts from the current text, and its change procedure is added only
            // afterwards, so this first value is not written back.
            param = new Param(getColor());
            param.addChangeProc(new MethodProc(this, "change"));
            ColorEdit ce = new ColorEdit(fldmgr.getParentWindow(), param);

            SerialPanel sp = new SerialPanel(SerialPanel.VERT);
            sp.setGap(new Dimension(5, 2));
            sp.add(ce);
            setChild(sp);
        }

        //pobiera aktualny kolor, jeśli nie może pobrać, ustawia wartość domyślną "FFFFFF" (kolor biały)
        private Color getColor() {
            // Missing or empty text falls back to white. Otherwise the text needs at least six
            // characters or substring throws; "1A2B3C" is split into "1A", "2B" and "3C" for red,
            // green and blue.
            String str = fldmgr.getRecordEditParamsManager().getOrCreateControlParam(fieldId).getString("FFFFFF");
            
            if(str.equals("")) {
                str = "FFFFFF";
            }            

            int r = Basic.getIntFromHex(str.substring(0, 2));
            int g = Basic.getIntFromHex(str.substring(2, 4));
            int b = Basic.getIntFromHex(str.substring(4, 6));

            return new qline.scm.Color(r, g, b);
        }
        
        public void changeStringColor() {
            param.set(getColor());
            // Runs the change procedures of param, including change(), so the text is rewritten in
            // normalized form.
            param.runChangeProc();
        }

        public void change() {
            qline.scm.Color cc = (qline.scm.Color) param.get();
            int r = cc.getRed(); int g = cc.getGreen(); int b = cc.getBlue();
            String sR, sG, sB;
            // Integer.toHexString gives lowercase without leading zeros; zero is written as "00"
            // and checkStringLength pads single digits, so 10 becomes "a" and then "0a", and 255
            // becomes "ff".
            sR = (r == 0 ? "00" : ""+Integer.toHexString(r)); sG = (g == 0 ? "00" : ""+Integer.toHexString(g)); sB = (b == 0 ? "00" : ""+Integer.toHexString(b));
            // The same six-character string goes to both the record param and the control param.
            fldmgr.getRecordEditParamsManager().getOrCreateRecordParam(fieldId).set( checkStringLength(""+sR) + checkStringLength(""+sG) + checkStringLength(""+sB));
            fldmgr.getRecordEditParamsManager().getOrCreateControlParam(fieldId).set( checkStringLength(""+sR) + checkStringLength(""+sG) + checkStringLength(""+sB));
        }
        private String checkStringLength(String s){ return (s.length() < 2 ? "0"+s : s); }
        
        // dla FieldControl
        public void setReadOnly(boolean state) {
        }

        /**
         * This setter, the others below it and setReadOnly above are all empty, so read-only
         * state, colours, capitalization and font from the manager have no effect on this control.
         */
        public void setPanelColor(qline.scm.Color c) {
        }

        public void setBackgroundColor(qline.scm.Color c) {
        }

        public void setCapital(boolean state) {
        }

        public void setFCapital(boolean state) {
        }

        public void setTextColor(qline.scm.Color c) {
        }

        public void setFont(Font font) {
        }

        /**
         * Callers get null instead of a rectangle.
         */
        public qline.scm.Rectangle getAbsoluteRectangle() {
            return null;
        }

        /**
         * Focus requests are ignored.
         */
        public void needKeyFocus() {
        }
    }
}

/*
 * Shows an Array held in a Param as a vertical stack of string edit fields, one per record, each
 * seeded with that record's value for copyFieldId. setArray builds the panel and a parallel Array
 * of per-row Params. When the bound Param reports a change, doParamChange rebuilds everything, but
 * only if the Param now holds a different Array object. The change listener is registered when the
 * control joins a root and removed when it leaves. The FieldControl setters do nothing here, and
 * getAbsoluteRectangle returns null.
 */
package qline.win.bricks;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialCutPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/** Ueberschrift:  BagEdit.java *;
 * Beschreibung:   Editfeld fuer Array.*;
 */

public class BagEdit extends Conductor implements FieldControl {

    /**
     * Bound Param; setArray builds rows only when it holds an Array, otherwise the control stays
     * empty.
     */
    Param p;
    String copyFieldId;
    int len;
    int edilen;
    Array paramArray; //Params der einzelnen Zeilen
    Array recArray;   //Referenz auf Recordcontainer, um Aenderungen zu bemerken
    SerialPanel serial = null;

    /**
     * One fixed Runnable that calls doParamChange by name, so the same instance can be removed
     * again in doRootRemove.
     */
    private Runnable paramChangeProc = new MethodProc(this, "doParamChange");

    public BagEdit(Param p, String copyFieldId, int len, int edilen) {
        this.p = p;
        this.len = len;
        this.edilen = edilen;
        this.copyFieldId = copyFieldId;
        setArray();
    }

    public void setArray() {                                        //Layout des BagEdit
        if (p == null) return;
        if (!(p.get() instanceof Array)) return;
        serial = new SerialCutPanel(SerialPanel.VERT);
        // Kept as a reference so doParamChange can detect replacement by identity; edits inside
        // the same Array object do not trigger a rebuild.
        recArray = (Array) p.get();
        paramArray = new Array();
        for (int i = 0; i < recArray.getSize(); i++) {
            Param sp = new Param();
            paramArray.add(sp);
            // Each row gets its own Param feeding a StringEdit in a lowered toolbar frame; len and
            // edilen are passed to every row unchanged.
            Panel3d pan = new Panel3d(new StringEdit(sp, len, edilen), Graph3d.LOWERED_TOOLBAR);
            serial.add(pan);
            ReadOnlyRecord r = recArray.getRecord(i);
            // The record's value is copied into the row Param after the edit exists; three records
            // give three rows in record order.
            sp.set(r.get(copyFieldId));
        }
        setConductorBody(serial);
    }

    private void clearArray() { //Entfernen des Inhalts des BagEdit
        // A body exists only after a successful setArray, so removeConductorBody is skipped
        // otherwise.
        if (serial != null) removeConductorBody();
        serial = null;
        paramArray = null;
        recArray = null;
    }

    public void doParamChange() {                                     //Reaktion auf Aenderung des Params
        // Identity comparison: an equal but newly created Array still causes a full rebuild.
        if (p.getArray() == recArray) return;               //Array unveraendert
        clearArray();
        setArray();
    }

    protected void doRootSet() {                                     //Bekanntmachen
        super.doRootSet();
        p.addChangeProc(paramChangeProc);
        // Running the proc once right away picks up any Param change made while detached, when no
        // listener was registered.
        paramChangeProc.run();
    }

    protected void doRootRemove() {                                     //Vergessen
        // Removes the same Runnable instance that doRootSet added.
        p.removeChangeProc(paramChangeProc);
        super.doRootRemove();
    }

    public void setReadOnly(boolean state) {

    }

    public void setBackgroundColor(Color c) {

    }

    public void setPanelColor(Color c) {

    }

    public void setCapital(boolean state) {

    }

    public void setFCapital(boolean state) {

    }

    public void setTextColor(Color c) {

    }

    public void setFont(Font font) {

    }

    public Rectangle getAbsoluteRectangle() {
        return null;
    }

    public void needKeyFocus() {

    }

}

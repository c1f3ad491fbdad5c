/*
 * Dialog that asks whether an action applies to the current record or to the selected ones. It
 * also asks whether the selection should be cleared afterwards and shows the selected count as
 * read-only. Callers construct it, call init with a record of labels before showing it, and after
 * closing read isAccepted, isSelectedMode and shouldUnselect. Accepting runs foreignAction while
 * the window is still open, so that action can read the user's choices.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Checkbox;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class DistributionChoiceWindow extends ClosableWindow {
    /**
     * Keys looked up in the record passed to init.
     */
    public static final String LABEL_STR = "LABEL";
    public static final String CURRENT_STR = "CURRENT";
    public static final String SELECTED_STR = "SELECTED";
    public static final String TITLE_STR = "TITLE";

    // pola prywatne
    private Action acceptAction = new Action(
            new MethodProc(this, "doAccept"),
            true, Application.app.translate("QLINE", "Ok"));
    /**
     * Both actions call back into this window by method name, so doAccept and doRefuse must stay
     * public with these names.
     */
    private Action refuseAction = new Action(
            new MethodProc(this, "doRefuse"),
            true, Application.app.translate("QLINE", "Anuluj"));

    // pola chronione
    protected Runnable foreignAction;
    /**
     * Radio value: 0 for the current record, 1 for the selected records.
     */
    protected Param toWhom;
    /**
     * Fixed at construction and only displayed.
     */
    protected Param selectedCount;
    /**
     * Starts at 1, so clearing the selection after the action is on by default.
     */
    protected Param unselect;
    protected boolean accepted;

    private ReadOnlyRecord labelRec;

    public DistributionChoiceWindow( String context, long selectedCount, Runnable foreignAction, Window parentWindow ) {
        super( context, parentWindow );
        this.foreignAction = foreignAction;
        this.toWhom = new Param( new Integer(0) );
        this.selectedCount = new Param( new Long(selectedCount) );
        this.unselect = new Param( new Integer(1) );
        this.accepted = false;
    }

    /**
     * Must run before the window is shown, because createControls reads labels from labelRec; F10
     * accepts and Escape refuses.
     */
    public void init(ReadOnlyRecord labelRec) {
        this.labelRec = labelRec;
        setTitle(labelRec.getString(TITLE_STR));
        frame.setChild(createControls());

        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptAction);
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), refuseAction);
    }

    // metody chronione
    protected Component createControls() {
        SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
        sp.setGap(new Dimension(4, 4));
        SerialPanel st = new SerialPanel(SerialPanel.VERT);
        SerialPanel s1 = new SerialPanel(SerialPanel.HORIZ);
        // The radio values 0 and 1 written into toWhom are the ones that isSelectedMode tests.
        RadioPanel radiopan = new RadioPanel(toWhom, SerialPanel.VERT);
        radiopan.addRadio(labelRec.getString(CURRENT_STR), 0);
        radiopan.addRadio(labelRec.getString(SELECTED_STR), 1);

        s1.add(new Label(labelRec.getString(LABEL_STR)));
        s1.add(radiopan);
        SerialPanel s3 = new SerialPanel(SerialPanel.VERT);
        Checkbox unselectChbox = new Checkbox( unselect );
        s3.add(unselectChbox);
        s3.add(new Label("Usuń zaznaczenie po akcji"));
        s3.setGap(new Dimension(0, 6));
        s1.add(s3);
        StringEdit se = new StringEdit(selectedCount, 15, 15);
        // Read-only, because the count cannot be changed in this dialog.
        se.setReadOnly(true);
        se.setBackgroundColor(Win.CONTROL_AREA_COLOR);
        SerialPanel s2 = new SerialPanel(SerialPanel.HORIZ);
        s2.add(new Label(Application.app.translate("QLINE", "Ilość zaznaczonych")));
        s2.add(se);

        st.add(s1);
        // A blank label used as vertical spacing between the choice row and the count row.
        st.add(new Label("           "));
        st.add(s2);
        st.setGap(new Dimension(4, 4));

        sp.add(new Panel3d(st, Graph3d.LOWERED_TOOLBAR));
        SerialPanel buttons = new SerialPanel(SerialPanel.VERT);
        buttons.add(new Button(acceptAction));
        buttons.add(new Button(refuseAction));
        buttons.setGap(new Dimension(4, 4));
        sp.add(new Panel3d(buttons, Graph3d.LOWERED_TOOLBAR));
        return sp;
    }

    public void doRefuse() {
        // Closes without running foreignAction, so accepted stays false.
        _runClose();
    }

    public void doAccept() {
        // Set before foreignAction runs; if that action throws, the window stays open with
        // accepted already true.
        accepted = true;
        foreignAction.run();
        _runClose();
    }

    public boolean isSelectedMode() {
        // A missing value reads as 0, which means current-record mode.
        if (toWhom.getInt(0) == 1) {
            return true;
        }
        return false;
    }

    public boolean shouldUnselect() {
        // A missing value reads as 1, which means the selection is cleared.
        if (unselect.getInt(1) == 1) {
            return true;
        }
        return false;
    }
    
    public boolean isAccepted(){
        return accepted;
    }
}

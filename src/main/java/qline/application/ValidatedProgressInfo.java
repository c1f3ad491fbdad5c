/*
 * Shows two counters under their captions in a progress window: the inherited value, set through
 * set, and a separate validated count kept in valueValidated. Both reach the screen through Params
 * bound to labels, and update copies them there at most once per delayTime milliseconds. When the
 * window is cancelable, a Cancel button is added, and setCanceled disables it once canceled.
 */
package qline.application;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
* <code>ValidatedProgressInfo</code> -
          - klasa wizualizujaca proces blokujacy, z licznikiem pozycji sprawdzonych.
*/

public class ValidatedProgressInfo extends ProgressBar {
    private Action cancelAction;
    private Param valueParam;
    private Param valueValidatedParam;
    /**
     * Count of checked items, changed only through setValidated and the incValidated helpers.
     */
    private long valueValidated;
    /**
     * Throttle interval and time of the last label refresh; lastTime starts at 0, so the first
     * update always refreshes.
     */
    private long delayTime=200, lastTime;

    public ValidatedProgressInfo(ModalParent mp, String title,String message,String info1,String info2,boolean cancelable) {
        super(mp,title, cancelable);
        Font font= new Font(Win.SERIF_FONT,1,Win.DEFAULT_BIG_FONT_SIZE);
        SerialPanel sp= new SerialPanel(SerialPanel.HORIZ);
        sp.setGap(new Dimension(2,6));
        if(title!=null) {
            Label titleLabel= new Label(title);
            titleLabel.setFont(font);
            sp.add(titleLabel);
        }
        if(message!=null)
            sp.add(new Label(message));
        // The labels below bind to these Params, so setting a Param changes the shown number.
        valueParam= new Param(new Integer(0));
        valueValidatedParam= new Param(new Integer(0));

        SerialPanel spV= new SerialPanel(SerialPanel.VERT);
        spV.setGap(new Dimension(6,2));
        SerialPanel spH= new SerialPanel(SerialPanel.HORIZ);
        spH.setGap(new Dimension(2,2));
        Label l1=new Label(info1);
        Label l2=new Label(info2);
        l1.setAlign(Point.ALIGN_RIGHT_CENTER);
        l2.setAlign(Point.ALIGN_RIGHT_CENTER);
        spH.add(l1);
        spH.add(l2);
        spV.add(spH);
        SerialPanel spH1= new SerialPanel(SerialPanel.HORIZ);
        spH1.setGap(new Dimension(2,2));
        Label l11= new Label(valueParam);
        Label l21= new Label(valueValidatedParam);
        spH1.add(l11);
        spH1.add(l21);
        spV.add(spH1);

        sp.add(spV);

        if(cancelable) {
            sp.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
            SerialPanel spV1= new SerialPanel(SerialPanel.VERT);
            cancelAction= new Action(new MethodProc(this,"doCancel"),true,
                Application.app.translate("QLINE","  Anuluj  "));
			Button cancelButton= new Button(cancelAction);
			spV1.add(cancelButton);
			spV1.add(new Label("  "));
			sp.add(spV1);
        }
        Panel3d panel3d= new Panel3d(sp,Graph3d.RAISED_PANEL,6,4);
        setChild(panel3d);
    }

	/**
	 * Adds one to the validated count and triggers a throttled refresh.
	 */
	public void incValidated() {
		incValidated(1);
	}

	public void incValidated(long step) {
		setValidated(valueValidated+step);
	}

	public void setValidated(long value) {
        valueValidated=value;
        update();
    }

    public void setCanceled(boolean canceled) {
        super.setCanceled(canceled);
        // cancelAction exists only for a cancelable window, and its button is disabled while
        // canceled.
        if(cancelAction!= null) cancelAction.setEnabled(!isCanceled);
    }

    /**
     * Calls arriving within 200 ms of the previous refresh are dropped, so the final counts may
     * not show until a later call.
     */
    public void update() {
        // odswiezanie etykiet najwyzej raz na delayTime ms
        if (System.currentTimeMillis()-lastTime<delayTime) return;
        lastTime= System.currentTimeMillis();
        valueParam.set(value);
        valueValidatedParam.set(valueValidated);
    }

    public void set(long value) {
        // Negative values are clamped, so set(-5) stores 0.
        this.value=Math.max(value,0);
        update();
    }

    public long getValidated() {
        return valueValidated;
    }
}

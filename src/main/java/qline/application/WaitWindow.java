/*
 * Shows an animated component next to a message bound to a Param, without blocking the caller. run
 * attaches the frame to the main panel, enters the parent's modal state and starts an Executor on
 * the frame's processing queue in its own thread. stop undoes these steps and must follow run,
 * because it uses the executor that run creates.
 */
package qline.application;

import qline.basics.Param;
import qline.basics.QThread;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Executor;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.win.bricks.Label;
import qline.win.graph_conductors.AlignPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
* Klasa <code>WaitWindow</code> -
          - klasa sluzaca do wyswietlania okna animowanego.
*/

public class WaitWindow extends Window{
	protected Executor executor;
	protected ModalParent mp;

	public WaitWindow (Component comp,Param message) {
    	super ("animatedWait");
		SerialPanel sp= new SerialPanel(SerialPanel.HORIZ);
        sp.add(new AlignPanel(new Panel3d(comp,Graph3d.LOWERED_TOOLBAR), new Point(50,50)));
		sp.add(new AlignPanel(new Label(message)));
		setTitle(Application.app.translate("QLINE","Czekaj..."));
		frame.setChild(sp);
    }

	public void run(ModalParent mp) {
		this.mp=mp;
        // The application queue is suspended while the frame is added and the parent enters modal
        // state.
        Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
        Application.app.getMainPanel().add (frame, new Point(50,50));
        if(mp!=null) mp.doChildModalEnter();
        Application.app.getProcQueue().removeSuspension();
		executor= new Executor(frame.getRoot().getProcQueue());
		QThread.run(executor);
	}

	public void stop() {
		// The executor is stopped and waited for before the frame is removed.
		executor.stopAndWait();
		Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
		Application.app.getMainPanel().remove(frame);
        if(mp!=null) mp.doChildModalExit();
		Application.app.getProcQueue().removeSuspension();
	}
}

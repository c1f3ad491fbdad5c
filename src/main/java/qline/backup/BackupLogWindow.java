/*
 * Builds a closable window titled with the log file name that shows the file in a text view, next
 * to a vertical column holding an OK button. Pressing OK stops the frame's modal loop.
 */
package qline.backup;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.misc.TextFileView;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * This ClosableWindow shows the backup log file.
 */
public class BackupLogWindow extends ClosableWindow
{
	/**
	 * Primary constructor.
	 * @param logname The name of the log file.
	 */
	public BackupLogWindow(String logname) {
		super ("Log");
		setTitle(logname);
		Dimension margin = new Dimension(2, 5);
		SerialPanel cont = new SerialPanel(SerialPanel.HORIZ);
				
		TextFileView logview = new TextFileView();
		logview.setFile(logname);
		SerialPanel sp_ok = new SerialPanel(SerialPanel.VERT);
		// The button calls doOk by name through MethodProc, and its caption is translated under
		// the QLINE context.
		Button ok_but = new Button(new Action(new MethodProc(this, "doOk"), true, Application.app.translate("QLINE", "OK")));
		sp_ok.add(ok_but);
		cont.add(new PrefSizePanel(new Panel3d(logview, Graph3d.LOWERED_TOOLBAR), 540, 450));
		cont.add(sp_ok);
		
		cont.setGap(margin);
		frame.setChild(new PrefSizePanel(cont, 550, 487));
	}
	
	public void doOk()
	{
		frame.stopModal();
	}
}

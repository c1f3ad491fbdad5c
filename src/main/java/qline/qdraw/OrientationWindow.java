/*
 * Untitled radio group bound to orient that offers four orientations, stored as 1 to 4 in this
 * order: normal, rotated 90 degrees right, rotated 90 degrees left, and upside down. Choosing a
 * radio sets the caller's Param to that value.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

public class OrientationWindow extends Window
	{
	public OrientationWindow(Window parentW,Param orient)
		{
		super("Orientation",parentW);
		hideTitle();
		RadioPanel rp=new RadioPanel(orient,SerialPanel.HORIZ);
		rp.addRadio(Application.app.translate("QM_LABELS", "Normalnie"),1);
		rp.addRadio(Application.app.translate("QM_LABELS", "Przekr\u0119cone 90 stopni w prawo"),2);
		rp.addRadio(Application.app.translate("QM_LABELS", "Przekr\u0119cone 90 stopni w lewo"),3);
		rp.addRadio(Application.app.translate("QM_LABELS", "Do g\u00f3ry nogami"),4);
		frame.setChild(rp);
		}
	}

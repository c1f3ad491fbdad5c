/*
 * Untitled row with a caption and a radio group bound to orient, choosing portrait (1) or
 * landscape (2). PrintPropertiesWindow places it as its first row and passes its orientation Param
 * straight through.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.win.bricks.Label;
import qline.win.graph_conductors.AlignPanel;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

public class PageOrientationWindow extends Window
	{
	public PageOrientationWindow(Window parentW,Param orient)
		{
		super("PageOrientation",parentW);
		SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
		s.add(new Label(Application.app.translate("QM_LABELS", "Orientacja strony:")));
		hideTitle();
		RadioPanel rp=new RadioPanel(orient,SerialPanel.HORIZ);
		rp.addRadio(Application.app.translate("QM_LABELS", "Portret"),1);
		rp.addRadio(Application.app.translate("QM_LABELS", "Pejza\u017c"),2);
		s.add(new AlignPanel(rp));
		frame.setChild(s);
		}
	}

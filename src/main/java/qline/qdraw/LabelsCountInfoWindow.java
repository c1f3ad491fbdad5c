/*
 * Static help panel with no state or handlers that explains the two print types inside a
 * lowered-toolbar frame. In the per-label type each label gets the next database record; in the
 * per-page type each page does. Every line goes through Application.app.translate under QM_LABELS,
 * and the leading spaces indent the description lines under their headings.
 */
package qline.qdraw;

import qline.application.Application;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.QImage;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class LabelsCountInfoWindow extends ClosableWindow
	{
	public LabelsCountInfoWindow()
		{
		super("LAinfo");
		SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
		frame.setChild(new Panel3d(sp,Graph3d.LOWERED_TOOLBAR));
		sp.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		sp.setGap(new Dimension(3,3));
		sp.add(new QImage("pic/Info.gif"));
		
		sp.add(new Label(Application.app.translate("QM_LABELS","Typy wydruku:")));
		sp.add(new Label(Application.app.translate("QM_LABELS", "-etykietowy")));
		sp.add(new Label(Application.app.translate("QM_LABELS", "             Ka\u017cdej etykiecie przypisany jest")));
		sp.add(new Label(Application.app.translate("QM_LABELS", "             kolejny rekord z bazy danych")));
		sp.add(new Label(Application.app.translate("QM_LABELS", "-stronicowy")));
		sp.add(new Label(Application.app.translate("QM_LABELS", "             Ka\u017cdej stronie przypisany jest")));
		sp.add(new Label(Application.app.translate("QM_LABELS", "             kolejny rekord z bazy danych")));
		}
	}

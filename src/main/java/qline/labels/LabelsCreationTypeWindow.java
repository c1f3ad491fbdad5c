/*
 * Lets the user choose one of three label layouts, creates a matching drawing element, and runs it
 * through editing and confirmation before handing it to a LabelsEngine to save. Each choice button
 * calls a public underscore method through its name string. That method builds the element and
 * passes it to editElement, which repeats editing for as long as the confirmation asks for it and
 * then closes this window.
 */
package qline.labels;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.qdraw.Qdraw;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.Dimension;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.QImage;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class LabelsCreationTypeWindow extends ClosableWindow {
	public static String IMAGE_AUTO = "pic/qdraw/typ1.gif";
	public static String IMAGE_SINGLE = "pic/qdraw/typ2.gif";
	public static String IMAGE_MANUAL = "pic/qdraw/typ3.gif";

	private LabelsEngine engine;

	private Window parentW;

	public LabelsCreationTypeWindow(Window parentW, LabelsEngine engine) {
		super("LabelKreator");
		this.parentW = parentW;
		this.engine = engine;

		SerialPanel s = new SerialPanel(SerialPanel.HORIZ);

		s.add(new Label(
				"    "
						+ Application.app
								.translate("QM_LABELS",
										"Proszę wybrać typ druku etykiet...")));

		s.add(getButtonsPanel());

		s.setGap(new Dimension(5, 5));

		frame.setChild(s);
	}

	private SerialPanel getButtonsPanel() {
		SerialPanel s = new SerialPanel(SerialPanel.VERT);
		setTitle(Application.app.translate("QM_LABELS", "Kreacja wydruku etykiet"));

		s.setGap(new Dimension(5, 5));
		SerialPanel sp1 = getButtonPanel(Application.app.translate("QLINE",
				"szablon etykiet"), "_auto", IMAGE_AUTO);
		s
				.add(new BubbleHelp(sp1, Application.app.translate("QLINE",
						"Jednej stronie odpowiada wiele takich samych etykiet.")));
		SerialPanel sp2 = getButtonPanel(Application.app.translate("QLINE",
				"pojedyńcza etykieta"), "_single", IMAGE_SINGLE);
		s
				.add(new BubbleHelp(sp2, Application.app.translate("QLINE",
						"Jednej stronie odpowiada jedna etykieta.")));
		SerialPanel sp3 = getButtonPanel(Application.app.translate("QLINE",
				"układ nietypowy"), "_manual", IMAGE_MANUAL);
		s
				.add(new BubbleHelp(
						sp3,
						Application
								.app
								.translate(
										"QLINE",
										"Na jednej stronie zamieszczonych jest kilka różnych etykiet,\nktóre odpowiadają kolejnym rekordom z bazy lub temu samemu rekordowi.")));

		return s;
	}

	/**
	 * The method string is bound through MethodProc, so renaming _auto, _single or _manual
	 * requires changing the matching string in getButtonsPanel.
	 */
	private SerialPanel getButtonPanel(String title, String method, String image) {
		SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
		s.setGap(new Dimension(5, 5));

		PrefSizePanel p = new PrefSizePanel();
		p.defineWidth(150);
		p.defineHeight(100);
		p.setChild(new QImage(image));
		s.add(new Panel3d(p, Graph3d.LOWERED_TOOLBAR));

		Action a = new Action(new MethodProc(this, method), true, title);
		s.add(new Button(a));
		return s;

	}

	public void _manual() {
		editElement(Qdraw.createElement("Ustawienie", 0, 0, 210, 297));
	}

	public void _auto() {
		editElement(Qdraw.createElement("AutoEtykiety", 0, 0, 210, 297));
	}

	/**
	 * The element is sized from the width and height the user enters; a null size means the form
	 * was dismissed, and then nothing is created.
	 */
	public void _single() {
		Dimension d = getLabelSize();
		if (d != null)
			editElement(Qdraw.createElement("Etykieta", 0, 0, d.getW(), d
					.getH()));
	}

	/**
	 * Opens the element's own editor first, then the confirmation window. OK saves the element's
	 * record through the engine. EDYCJA reopens the editor on the same element by recursion. Any
	 * other result drops the element. This window is closed afterwards on every path.
	 */
	private void editElement(DesktopElement d) {
		d.getEditWindow().runCenter(this);
		ConfirmPlacementWindow cw = new ConfirmPlacementWindow(d);
		cw.runCenter(this);
		if (cw.getResult() == ConfirmPlacementWindow.OK)
			engine._save(d.toRecord());
		else if (cw.getResult() == ConfirmPlacementWindow.EDYCJA)
			editElement(d);
		_runClose();
	}

	/**
	 * Asks for width and height through the ROZMIAR_ETYKIETY form, using 60 and 40 when a field is
	 * absent. A zero or negative value shows an error and asks again by recursion, so 60 by 0
	 * leads to a second prompt. A null record returns null.
	 */
	private Dimension getLabelSize() {
		ReadOnlyRecord fr = RecordEditWindow
				.runRecordEdit(null, Window
						.getModalParentFromWindow(this),
						"ROZMIAR_ETYKIETY", FinalRecord.ZERO,
						RecordEditWindow.EDIT_STATUS_INSERT);

		Dimension d = null;
		if (fr != null) {
			int width = fr.getInt("WIDTH", 60);
			int height = fr.getInt("HEIGHT", 40);

			if (width > 0 && height > 0)
				d = new Dimension(width, height);
			else {
				MessageWindow mw=new MessageWindow(Application.app.translate("QM_LABELS",
				"Błędne dane"));
				mw.runCenter(parentW);
				d = getLabelSize();
			}
		}
		return d;
	}

}

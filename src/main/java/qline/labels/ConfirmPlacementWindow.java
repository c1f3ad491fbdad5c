/*
 * Shows a modal preview of a just-edited label placement and asks what to do with it, storing the
 * choice in result for the caller to read once the modal run ends. The constructor picks one of
 * two button sets from the element's name. An unnamed element gets a name field plus save,
 * back-to-edit and cancel. A named one gets overwrite, save-as-new-file, back-to-edit and cancel.
 * Every button and key shortcut calls one of the underscore methods, and each of these ends the
 * modal loop except while a name is still missing.
 */
package qline.labels;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.qdraw.desktop.SuperDesktopWindow;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.recordedit.RecordEditWindow;
import qline.scm.Dimension;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class ConfirmPlacementWindow extends Window {

	/**
	 * Result codes read by callers through getResult; result stays at its initial 0 when the
	 * window is cancelled, which matches neither code.
	 */
	public static int OK = 1, EDYCJA = 2;
	private int result = 0;
	/**
	 * The element being confirmed; the name panel and _nowyPlik write its name field in place, so
	 * the caller sees the new name after the window closes.
	 */
	private DesktopElement de;

	public ConfirmPlacementWindow(DesktopElement d) {
		super("LAConfirm");
		this.de = d;

		setTitle(Application.app.translate("QM_LABELS",
				"Zakończono edycję ustawienia etykiet."));

		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		sp.setGap(new Dimension(5, 5));

		sp.add(new Label(Application.app.translate("QLINE",
				"Tak teraz wygląda ustawienie:")));

		SuperDesktopWindow sc = new SuperDesktopWindow(new Param(d), false);
		sc.hideTitle();
		sp.add(new Window3d(sc), SerialPanel.RESIZABLE);

		PrefSizePanel ec = new PrefSizePanel();

		ec.setChild(sp);

		ec.defineWidth(500);
		ec.defineHeight(400);

		// A non-empty name means the element already carries a name, so overwrite and save-as-new
		// are offered; a null or empty name gets the name field instead.
		if (!(de.name.get() == null || "".equals(de.name.getString())))
			confirmModify(sp);
		else
			confirmAdd(sp);

		frame.setChild(ec);
		// F10 acts like the save or overwrite button and Escape like cancel, so the keyboard path
		// also ends with result at OK or 0.
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), new MethodProc(this,
				"_ok"));
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), new MethodProc(this,
				"_anuluj"));

	}

	private void confirmAdd(SerialPanel sp) {

		sp.add(getNamePanel());
		SerialPanel spVert = new SerialPanel(SerialPanel.VERT);
		spVert.setGap(new Dimension(10, 10));

		Action a1 = new Action(new MethodProc(this, "_ok"), true, Application.app.translate(
				"QM_LABELS", "Zapisz ustawienie do zestawu etykiet"));
		spVert.add(new BubbleHelp(new Button(a1),
				"Zapisuje ustawienie do nowo utworzonego pliku"));

		Action a2 = new Action(new MethodProc(this, "_edycja"), true, Application.app.translate(
				"QM_LABELS", "Powrót do edycji"));
		spVert.add(new BubbleHelp(new Button(a2),
				"Powrót edycji ustawienia"));

		Action a3 = new Action(new MethodProc(this, "_anuluj"), true, Application.app.translate(
				"QM_LABELS", "Anuluj to ustawienie"));
		spVert.add(new BubbleHelp(new Button(a3),
				"Porzucenie utworzonego ustawienia "));

		sp.add(spVert);
	}

	void confirmModify(SerialPanel sp) {
		SerialPanel spVert = new SerialPanel(SerialPanel.VERT);
		spVert.setGap(new Dimension(10, 10));

		Action a1 = new Action(new MethodProc(this, "_ok"), true, Application.app.translate(
				"QM_LABELS", "Nadpisać"));
		spVert.add(new BubbleHelp(new Button(a1),
				"Obecne ustawienie zostanie zapisane w miejsce poprzedniego"));

		Action a2 = new Action(new MethodProc(this, "_nowyPlik"), true,Application.app.translate(
				"QM_LABELS", "Zapisać jako nowy plik"));
		spVert.add(new BubbleHelp(new Button(a2),
				"Obecne ustawienie zostanie zapisane w nowym pliku"));

		Action a3 = new Action(new MethodProc(this, "_edycja"), true, Application.app.translate(
				"QM_LABELS", "Powrót do edycji"));
		spVert.add(new BubbleHelp(new Button(a3),
				"Powrót edycji ustawienia"));

		Action a4 = new Action(new MethodProc(this, "_anuluj"), true, Application.app.translate(
				"QM_LABELS", "Anuluj to ustawienie"));
		spVert.add(new BubbleHelp(new Button(a4),
				"Porzucenie utworzonego ustawienia "));

		sp.add(spVert);

	}

	private Panel3d getNamePanel() {
		SerialPanel s = new SerialPanel(SerialPanel.VERT);
		s.add(new Label(Application.app.translate("QM_LABELS", "Nazwa ustawienia:")));
		// The edit is bound to de.name directly, so typing here changes the name that _ok checks
		// and that the caller later saves under.
		s.add(new StringEdit(de.name, 70, 70));
		s.setGap(new Dimension(5, 5));
		return new Panel3d(s, Graph3d.LOWERED_TOOLBAR);
	}

	/**
	 * Asks for a new name through the NAZWAPLIKU_PARAM record form. A null record leaves
	 * everything unchanged and the window open. An empty NAZWA shows a message. Any other value
	 * replaces the element's name before _ok runs, and because entries are matched by name when
	 * saved, this adds a new entry rather than replacing the old one.
	 */
	public void _nowyPlik() {
		ReadOnlyRecord fr = RecordEditWindow.runRecordEdit(null,
				Window.getModalParentFromWindow(this), "NAZWAPLIKU_PARAM",
				FinalRecord.ZERO, RecordEditWindow.EDIT_STATUS_INSERT);
		if (fr != null) {
			String s = fr.getString("NAZWA", "");
			if ("".equals(s)) {
				MessageWindow mg = new MessageWindow(Application.app.translate(
						"QM_LABELS", "Musisz nazwać ustawienie..."));
				mg.runCenter(this);
			} else {
				de.name.set(s);
				_ok();
			}
		}
	}

	public void _ok() {
		// Saving needs a name: with a null or empty name a message is shown and the modal loop
		// keeps running, so the user can fill the field and try again.
		if (de.name.get() == null || de.name.getString().equals("")) {
			MessageWindow mg = new MessageWindow(Application.app.translate(
					"QM_LABELS", "Musisz nazwać ustawienie..."));
			mg.runCenter(this);
		} else {
			result = OK;
			frame.stopModal();
		}
	}

	public void _edycja() {
		result = EDYCJA;
		frame.stopModal();
	}

	public void _anuluj() {
		// Leaves result untouched, so it stays 0 and the caller neither saves nor returns to
		// editing.
		frame.stopModal();
	}

	public int getResult() {
		return result;
	}
}

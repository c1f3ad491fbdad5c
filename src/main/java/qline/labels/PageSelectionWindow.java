/*
 * Lists the saved label layouts, previews the focused one, and lets the user add, modify, delete,
 * reorder, preview and print layouts. Params connect the parts: loadFocus holds the focused layout
 * name, and each change to it runs _loadFocus, which rebuilds previewElement from the engine's
 * record. selections holds the displayed list of names, and a change to accepted runs _drukuj. In
 * choice mode a subclass panel adds a current/selected radio, the selected count and a repeat-each
 * field. Their change procedures push the values into static Qdraw state. Reordering writes the
 * new list to the params engine under PLACEMENTS_PARAM plus the table name.
 */
package qline.labels;

import qline.application.Application;
import qline.application.WindowDataAction;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.qdraw.Qdraw;
import qline.qdraw.desktop.PrintMachine;
import qline.qdraw.desktop.SuperDesktopWindow;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.SelectionPreviewWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.GridPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class PageSelectionWindow extends ClosableWindow
{
	/**
	 * Each Action runs the method of this window named in its MethodProc; renaming a method breaks
	 * its button.
	 */
	private final Action podglad = new Action(new MethodProc(this, "_preview"), true,
			Application.app.translate("QM_LABELS", "Podgląd"));
	private final Action info = new Action(new MethodProc(this, "info"), true,
			Application.app.translate("QM_LABELS", "Pomoc"));
	private final Action up = new Action(new MethodProc(this, "_up"), true,
			Application.app.translate("QM_LABELS", "Góra"));
	private final Action down = new Action(new MethodProc(this, "_down"), true,
			Application.app.translate("QM_LABELS", "Dół"));

	private SelectionPreviewWindow pw;
	/**
	 * Name of the focused layout, or null when no layouts exist.
	 */
	private Param loadFocus = new Param();
	/**
	 * DesktopElement built from the focused layout's record, or null when there is nothing to
	 * show.
	 */
	private Param previewElement = new Param();
	private SuperDesktopWindow previewWindow;
	private Param selections = new Param();
	/**
	 * These three stay null outside choice mode, where the procedures that read them are never
	 * registered.
	 */
	private Param selectedCount;
	private Param toWhom;
	private Param repeatEach;
	private LabelsEngine engine;
	/**
	 * Setting this runs _drukuj; a null value prints nothing.
	 */
	private Param accepted;


	public PageSelectionWindow(LabelsEngine engine, boolean choiceMode, int repeatEach, Window parentWindow)
	{
		super("LabelsPageSelect", parentWindow);

		this.engine = engine;

		accepted = new Param();
		accepted.addChangeProc(new MethodProc(this, "_drukuj"));

		// The first layout is focused before the change procedure is registered, so this does not
		// yet run _loadFocus; the constructor calls it at the end.
		if (engine.getElementsNames().getSize() > 0)
		{
			loadFocus.set(engine.getElementsNames().getString(0));
			previewElement.set(Qdraw.createElement(engine.getElementRecord(loadFocus.getString())));
		}

		loadFocus.addChangeProc(new MethodProc(this, "_loadFocus"));

		selections = new Param(engine.getElementsNames());

		previewWindow = new SuperDesktopWindow(previewElement, false);

		if (choiceMode)
		{
			PreviewWindowWithDistribution pwwd =
				new PreviewWindowWithDistribution(accepted, selections, loadFocus, previewWindow);

			selectedCount = pwwd.getSelectedCountParam();
			toWhom = pwwd.getToWhomParam();
			toWhom.addChangeProc(new MethodProc(this, "_toWhom"));
			this.repeatEach = pwwd.getRepeatEachParam();
			this.repeatEach.addChangeProc(new MethodProc(this, "_repeatEach"));
			// The value is set after _repeatEach is registered, so the initial count reaches
			// Qdraw, with 0 turned into 1.
			this.repeatEach.set(new Integer(repeatEach));
			pw = pwwd;

			selectedCount.set(new Long(LabelsWindow.countSelected(Qdraw.getTable(), Qdraw.getTabDef())));
		}
		else
			pw = new SelectionPreviewWindow(accepted, selections, loadFocus, previewWindow);
		pw.setPreviewSize(new Dimension(280, 300));

		pw.setTitle(Application.app.translate("QM_LABELS", "QM-Labels"));

		this.addChild(pw);
		pw.addAcceptButton(Application.app.translate("QM_LABELS", "Rozpoczęcie druku - wydruk skierowany na drukarkę."));
		pw.addRefuseButton(Application.app.translate("QM_LABELS", "Porzucenie modułu wydruków QM-Labels."));
		pw.addButton(new Button(podglad),
				Application.app.translate("QM_LABELS", "Wizualizacja wydruku na ekranie."));
		pw.setAddProc(new MethodProc(this, "_dodaj"),
				Application.app.translate("QLINE", "Dodaj"),
				Application.app.translate("QM_LABELS", "Tworzenie nowego wydruku."));
		pw.setRemoveProc(new MethodProc(this, "_usun"),
				Application.app.translate("QLINE", "Usuń"),
				Application.app.translate("QM_LABELS", "Usunięcie wybranego wydruku. " +
						"Pogrubienie czcionki oznacza, że wydruk jest wybrany."));
		pw.setModifyProc(new MethodProc(this, "_modyfikuj"),
				Application.app.translate("QLINE", "Modyfikuj"),
				Application.app.translate("QM_LABELS", "Modyfikacja wybranego wydruku. " +
						"Pogrubienie czcionki oznacza, że wydruk jest wybrany."));
		pw.addButton(new Button(up),
				Application.app.translate("QM_LABELS", "Przesuwa na liście wydruków " +
						"wybrany wydruk o jedną pozycję do góry. " +
						"\nPogrubienie czcionki oznacza, że wydruk jest wybrany."));
		pw.addButton(new Button(down),
				Application.app.translate("QM_LABELS", "Przesuwa na liście wydruków " +
						"wybrany wydruk o jedną pozycję do dołu. " +
						"\nPogrubienie czcionki oznacza, że wydruk jest wybrany."));
		pw.addButton(new Button(info),
				Application.app.translate("QM_LABELS", "Informacja gdzie można znaleźć podręcznik " +
						"użytkownika do tego modułu"));
		pw.acc.setLabel(Application.app.translate("QM_LABELS", "Drukuj"));


		frame = pw.getFrame();

		// Sets the preview title and enables or disables the preview action for the initial focus,
		// including the empty-list case.
		_loadFocus();
	}


	public void _toWhom()
	{
		int dataSelectionMode = 0;

		// Radio value 1 ("selected") gives mode 1; any other value gives 0.
		if (toWhom.getInt() == 1)
			dataSelectionMode = 1;
		else
			dataSelectionMode = 0;

		Qdraw.setDataSelectionMode(dataSelectionMode);
	}


	public void _repeatEach()
	{
		// Setting 1 from inside its own change procedure runs _repeatEach again, which then stores
		// 1. A missing value reads as 1, and negative values pass through.
		if (repeatEach.getInt(1) == 0)
			repeatEach.set(1);

		Qdraw.setRepeatEach(repeatEach.getInt(1));
	}


	public void _loadFocus()
	{
		// With no focus, the preview is cleared and the preview action is disabled, because
		// _preview needs an element.
		if(loadFocus.get() == null)
		{
			previewWindow.setTitle(
					Application.app.translate("QM_LABELS", "Brak wydruków"));
			previewElement.set(null);
			podglad.setEnabled(false);
		}
		else
		{
			previewElement.set(
					Qdraw.createElement(engine.getElementRecord(loadFocus.getString())));

			previewWindow.setTitle(
					Application.app.translate("QM_LABELS", "Podgląd wydruku")
					+ " (" + loadFocus.getString() + ")");
			podglad.setEnabled(true);
		}
	}

	public void _usun()
	{
		MessageWindow mw = new MessageWindow(
				Application.app.translate("QM_LABELS", "Uwaga"),
				Application.app.translate("QM_LABELS", "Czy chcesz usunąć wydruk?"),
				MessageWindow.STYLE_YES_NO,
				MessageWindow.NO);

		mw.runCenter(this);

		// The default button is MessageWindow.NO.
		if(mw.getResult() == MessageWindow.YES)
		{
			// Deletes by the preview element's record, which corresponds to the focused name.
			// Focus then moves to the engine's first remaining name, or null, before the edited
			// list is shown.
			engine._delete(((DesktopElement)previewElement.get()).toRecord());

			Array a = new Array( selections.getArray());

			a.remove(loadFocus.getString());

			if(engine.getElementsNames().getSize() > 0)
				loadFocus.set(engine.getElementsNames().getString(0));
			else
				loadFocus.set(null);

			selections.set(a);
		}
	}


	public void _modyfikuj()
	{
		// The preview is inactive while the element is edited in place.
		previewWindow.setActive(false);

		DesktopElement d = (DesktopElement)previewElement.get();

		Window le = d.getEditWindow();

		le.runCenter(this);
		ConfirmPlacementWindow cw = new ConfirmPlacementWindow(d);
		cw.runCenter(this);

		// OK saves the edited element. EDYCJA reopens editing on the same element by recursion.
		// Any other result saves nothing, and the closing _loadFocus rebuilds the preview from the
		// engine's record, which drops the unsaved edits.
		if(cw.getResult() == ConfirmPlacementWindow.OK)
		{
			engine._save(d.toRecord());
		}
		else if (cw.getResult() == ConfirmPlacementWindow.EDYCJA)
		{
			_modyfikuj();
		}

		selections.set(new Array(engine.getElementsNames()));

		previewWindow.setActive(true);

		_loadFocus();
	}


	public void _dodaj()
	{
		LabelsCreationTypeWindow l = new LabelsCreationTypeWindow(this, engine);
		l.runCenter(this);

		// After the creation dialog, focus moves to the last name in the engine's list; if the
		// list is empty, focus is unchanged.
		if(engine.getElementsNames().getSize() >= 1)
			loadFocus.set(engine.getElementsNames().getString(engine.getElementsNames().getSize()-1));

		selections.set(new Array(engine.getElementsNames()));
	}

	public void _drukuj()
	{
		if(accepted.get() == null)
			return;

		// Prints a copy rebuilt from the record, so the logo printDesktopElement adds never enters
		// the preview element.
		DesktopElement d = Qdraw.createElement(((DesktopElement)previewElement.get()).toRecord());

		WindowDataAction afterAction = Qdraw.getAfterAction();

		boolean ok = LabelsWindow.printDesktopElement(d, getFrame());

		// The after-action receives a CONTROL record with DONE set to the print result and the
		// printed layout name.
		if (afterAction != null)
		{
			Record data = new Record();
			data.put("TYPE", "CONTROL");
			data.put("DONE", new Boolean(ok));
			data.put("PRINTNAME", loadFocus.getString());
			afterAction.setData(data);
			afterAction.setParams(this);
			afterAction.run();
		}
	}


	public void _preview()
	{
		// Works on a copy and adds the logo itself, because PrintMachine is used directly rather
		// than through printDesktopElement.
		DesktopElement d = Qdraw.createElement(((DesktopElement)previewElement.get()).toRecord());
		LabelsWindow.addQBSLogo(d);
		PrintMachine pm = new PrintMachine(d);
		pm.getPreviewWindow().runCenter(this);

		WindowDataAction afterAction = Qdraw.getAfterAction();

		if (afterAction != null)
		{
			Record data = new Record();
			data.put("TYPE", "CONTROL");
			// A preview never counts as printed, so DONE is always false here.
			data.put("DONE", new Boolean(false));
			data.put("PRINTNAME", loadFocus.getString());
			afterAction.setData(data);
			afterAction.setParams(this);
			afterAction.run();
		}
	}

	public void info()
	{
		String sPomoc = "Pomoc dostępna jest na naszej stronie internetowej : ";
		sPomoc += "\nwww.vendor.example/q-line/elementy/qm-labels";
		Application.app.messageBox(null, "Pomoc", sPomoc, MessageWindow.STYLE_OK);
	}

	public void _up()
	{
		String actStr = loadFocus.getString();
		ReadOnlyArray oldArr = selections.getArray();
		// Example: list [A,B,C] with focus C gives pos 2, and the swap yields [A,C,B]. pos 0 or -1
		// changes nothing.
		int pos = oldArr.find(actStr);
		if (pos <= 0)
			return;	// do nothing already at top or not in the list

		Array newArr = new Array(oldArr);

		newArr.put(pos, oldArr.get(pos-1));
		newArr.put(pos-1, actStr);
		selections.set(newArr);

		// The PLACEMENTS_PARAM entry is registered before the per-table key
		// PLACEMENTS_PARAM.<table name> is written with the new order.
		Application.app.getParamsEngine().tryPut(LabelsEngine.PLACEMENTS_PARAM, FinalRecord.ZERO, true);

		Application.app.getParamsEngine().put(LabelsEngine.PLACEMENTS_PARAM + '.' + Qdraw.getTableName(),
			newArr, true);
	}

	public void _down()
	{
		String actStr = loadFocus.getString();
		ReadOnlyArray oldArr = selections.getArray();
		int pos = oldArr.find(actStr);
		// Example: list [A,B,C] with focus A gives pos 0, and the swap yields [B,A,C]. The last
		// position or -1 changes nothing.
		if (pos < 0 || pos == oldArr.getSize() - 1)
			return;	// do nothing already at bottom or not in the list

		Array newArr = new Array(oldArr);

		newArr.put(pos, oldArr.get(pos+1));
		newArr.put(pos+1, actStr);
		selections.set(newArr);

		Application.app.getParamsEngine().tryPut(LabelsEngine.PLACEMENTS_PARAM, FinalRecord.ZERO, true);

		Application.app.getParamsEngine().put(LabelsEngine.PLACEMENTS_PARAM + '.' + Qdraw.getTableName(),
			newArr, true);
	}

	/**
	 * Selection window with a distribution panel on the left: the current/selected radio, a
	 * read-only selected count and a repeat-each field.
	 */
	class PreviewWindowWithDistribution extends SelectionPreviewWindow
	{
		private Param selectedCount;
		private Param toWhom;
		private Param repeatEach;

		public PreviewWindowWithDistribution(Param accepted, Param selections, Param focused, Window preview)
		{
			super(accepted, selections, focused, preview);
		}

		protected Component buildBody(Window preview)
		{
			// These Params have no field initializers; if buildBody runs during the superclass
			// constructor, an initializer would overwrite them afterwards.
			selectedCount = new Param();
			toWhom = new Param();
			repeatEach = new Param();

			addChild(preview);

			SerialPanel s1 = new SerialPanel(SerialPanel.HORIZ);
			s1.setGap(new Dimension(5,5));
			s1.setBackgroundColor(qline.win.Win.CONTROL_AREA_COLOR);

			SerialPanel s2 = new SerialPanel(SerialPanel.VERT);

			RadioPanel radiopan = new RadioPanel(toWhom, SerialPanel.VERT);
			radiopan.addRadio(Application.app.translate("QM_LABELS", "bieżącego"), 0);
			radiopan.addRadio(Application.app.translate("QM_LABELS", "zaznaczonych"), 1);

			GridPanel grid = new GridPanel(20, 2);
			grid.setBackgroundColor(qline.win.Win.CONTROL_AREA_COLOR);
			grid.add(new Label("Drukowanie dla"), new Rectangle(0,1,1,1));
			grid.add(radiopan, new Rectangle(0,2,1,1));
			grid.add(new Label("Ilość zaznaczonych"), new Rectangle(1,1,1,1));

			StringEdit se = new StringEdit(selectedCount, 16, 16);
			se.setReadOnly(true);
			se.setBackgroundColor(qline.win.Win.CONTROL_AREA_COLOR);

			grid.add(se, new Rectangle(1,2,1,1));
			grid.add(new Label("Powtarzaj każdą pozycję:"), new Rectangle(2,1,1,1));
			grid.add(new IntegerEdit(repeatEach), new Rectangle(2,2,1,1));

			// The panel, then the inherited selection body and buttons, are laid out side by side.
			s1.add(new Panel3d(grid, Graph3d.LOWERED_TOOLBAR));

			s1.add(buildSelectionBody(preview));
			s1.add(buildButtons());

			return s1;
		}

		public Param getToWhomParam()
		{
			return toWhom;
		}

		public Param getRepeatEachParam()
		{
			return repeatEach;
		}

		public Param getSelectedCountParam()
		{
			return selectedCount;
		}
	}


}

package qline.toolbar;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.menutree.MenuItemSelectionWindow;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.SpecialButtonTwoImages;
import qline.win.graph_conductors.AlignPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Window hosting the toolbar. It launches clicked items and adds or removes its component in the
 * main panel as the item list becomes empty or not.
 */
public class ToolbarWindow extends ClosableWindow {

	/**
	 * Tracks whether toolbarComp is currently in the main panel; show, hide and
	 * recreateToolbarComp keep it in step.
	 */
	private boolean shown;

	private ModalParent currentModalParent;

	private Window currentWindow;

	/**
	 * Lista elementów paska (Array obiektów ToolbarItem).
	 */
	private Param items;

	private Toolbar toolbar;

	private ToolbarConfigManager manager;

	private Component toolbarComp;

	/**
	 * Tworzy okno paska; komponent paska jest odtwarzany, gdy pasek
	 * zgłosi zmianę.
	 */
	public ToolbarWindow(Param items, ToolbarConfigManager manager) {
		super("Toolbar");
		shown = false;
		this.items = items;
		this.manager = manager;
		// Must run before setChangeProc, since the toolbar is created here. The change procedure
		// is attached to this first toolbar.
		recreateToolbarComp();
		items.addChangeProc(new MethodProc(this, "adjustVisiblity"));
		toolbar.setChangeProc(new MethodProc(this, "recreateToolbarComp"));
	}

	/**
	 * Zwraca true, jeżeli nie ma żadnych elementów.
	 */
	public boolean isEmpty() {
		return toolbar.isEmpty();
	}

	public void recreateToolbarComp() {
		// The old component leaves the main panel before being rebuilt. The new one is added at
		// the default point, not at actualPoint.
		if (shown) {
			getApp().getMainPanel().remove(toolbarComp);
		}
		toolbar = new Toolbar(manager);
		toolbar.setClickProc(new MethodProc(this, "launch"));
		if (manager.getVisibleTitle()) {
			toolbarComp = prepareVisibleTitleComponent(toolbar);
		} else {
			toolbarComp = prepareInvisibleTitleComponent(toolbar);
		}
		if (shown) {
			getApp().getMainPanel().add(toolbarComp, manager.getDefPoint());
		}
	}

	/**
	 * Przygotowuje toolbarComp, używane w przypadku, gdy tytuł
	 * ma być widoczny.
	 * Tytuł jest pusty, gdy etykiety są niewidoczne, a pasek jest pionowy.
	 */
	private Component prepareVisibleTitleComponent(Toolbar toolbar) {
		if ((manager.getVisibleLabels() == false) &&
			(manager.getOrientation() == SerialPanel.HORIZ)) {
			setTitle("");
		} else {
			setTitle(manager.getTitle());
		}
		// Both layouts reuse frame, so its previous child is removed first.
		if ( frame.hasChild() ) {
			frame.removeChild();
		}
		frame.setChild(toolbar.getToolbar());
		frame.setTitleVisible(true);
		if (manager.getVisiblePropertiesButton()) {
			// A single flag 1 when the properties button is wanted, an empty array otherwise.
			int[] flags = {
					1,
			};
			this.setButtonsFlags(flags);
		} else {
			int[] flags = {};
			this.setButtonsFlags(flags);
		}
		super.enable();
		return frame;
	}

	/**
	 * Przygotowuje toolbarComp, używane w przypadku, gdy tytuł
	 * ma być niewidoczny; przycisk właściwości jest wtedy dodawany
	 * obok paska.
	 */
	private Component prepareInvisibleTitleComponent(Toolbar toolbar) {
		// The button panel uses the other orientation value than the toolbar.
		SerialPanel buttons =
			new SerialPanel(
				(manager.getOrientation() == SerialPanel.HORIZ) ?
						SerialPanel.VERT : SerialPanel.HORIZ
			);
		if (manager.getVisiblePropertiesButton()) {
			Action a =
				new Action(
                    new MethodProc(this, "_runProperties"), true,
                    Application.app.translate
                        ("QLINE", "Właściwości i ustawienia okna")
			);
			SpecialButtonTwoImages sb =
				new SpecialButtonTwoImages(a, "icon/window_properties.gif",
					"icon/window_properties_down.gif");
			buttons.add(
                new BubbleHelp(sb, a.getLabel())
			);
		}
		SerialPanel s =
			new SerialPanel(
				manager.getOrientation()
			);
		if (manager.getOrientation() == SerialPanel.VERT) {
			s.add(toolbar.getToolbar());
			s.add(new Panel3d(buttons, Graph3d.RAISED_TOOLBAR, 1));
		} else {
            /*
             * Na pasku pionowym przycisk właściwości pojawia się u góry.
             */
			s.add(new Panel3d(new AlignPanel(buttons, new Point(100, 0)), Graph3d.RAISED_TOOLBAR, 1));
			s.add(toolbar.getToolbar());
		}
		if ( frame.hasChild() ) {
			frame.removeChild();
		}
		frame.setChild(s);
		frame.setTitleVisible(false);
		
		return frame;
	}

	@Override
	public void _runProperties() {
		Application.app.getToolbarManager().getConfigWindow().runCenter
			(currentModalParent, currentWindow);
	}

	public void setEnabled(boolean state) {
		frame.setEnabled(state);
		frame.setLabelColor(state);
	}

	/**
	 * The clicked value is cast to ToolbarItem. A launch that cannot be built is routed to
	 * reportInvalidAction.
	 */
	public void launch() {
		try {
			((ToolbarItem)toolbar.getClicked().get()).launch
				(currentModalParent, currentWindow);
		} catch (InvalidActionException e) {
			reportInvalidAction(e.getItem());
		}
	}

	public void setCurrentModalParent(ModalParent mp) {
		this.currentModalParent = mp;
	}

	public void setCurrentWindow(Window window) {
		this.currentWindow = window;
	}

	/**
	 * Podłączona do zmian listy elementów; wywołuje show() lub hide(),
	 * w zależności od tego, czy pasek jest pusty.
	 */
	public void adjustVisiblity() {
		// Runs on every change of the items Param.
		if (isEmpty()) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * Dodaje komponent paska do głównego panelu w domyślnym miejscu.
	 * Jeżeli pasek już był pokazany, to nic nie robi.
	 */
	public void show() {
		if ( !shown ) {
			Point p = manager.getDefPoint();
			shown = true;
			// actualPoint is reset to the default point on each show and cleared on hide.
			actualPoint = p;
			getApp().getMainPanel().add(toolbarComp, p);
		}
	}

	/**
	 * Usuwa komponent paska z głównego panelu, jeżeli był pokazany.
	 */
	public void hide() {
		if (shown) {
			shown = false;
			actualPoint = null;
			getApp().getMainPanel().remove(toolbarComp);
		}
	}

	/**
	 * Wywoływana, gdy akcji przycisku nie można wykonać. Pozwala wskazać
	 * nowy element menu, usunąć przycisk z paska lub nic nie robić.
	 * @param item - item, który się stał niewłaściwy.
	 */
	public void reportInvalidAction(ToolbarItem item) {
		MessageWindow mw =
			new MessageWindow
			(
				Application.app.translate
					("QLINE", "Uwaga!"),
				Application.app.translate
					("QLINE", 
							"Nie można odnaleść elementu, do którego odwołuje się ten przycisk.\nZostał usunięty bądź przesunięty w inne miejsce przez konstruktora\nprogramu. \nProszę wcisnąć \"Tak\" by móc wskazać go w menu, \"Nie\" by usunąć\nten przycisk z paska, lub \"Anuluj\", aby nic z tym teraz nie robić."
					),
				MessageWindow.STYLE_YES_NO_CANCEL);
		mw.runCenter(currentModalParent, currentWindow);
		// Result MessageWindow.CANCEL leaves everything unchanged.
		if (mw.getResult() == MessageWindow.CANCEL) {
			return;
		}
		// Edits go to the manager's temporary items and take effect through acceptChanges. That
		// also runs for results other than MessageWindow.YES and MessageWindow.NO.
		ToolbarItemList list = new ToolbarItemList(manager.getTmpItems());
		if (mw.getResult() == MessageWindow.YES) {
			MenuItemSelectionWindow misw =
				new MenuItemSelectionWindow
					(
						Application.app.getToolbarManager().getMenuName()
					);
			misw.runCenter(currentModalParent, currentWindow);
			// Closing the selection window without a choice changes nothing.
			if (misw.getResult() == null) {
				return;
			}
			ToolbarItem newItem =
				new ToolbarItem(item, misw.getResult());
			list.replace(item, newItem);
		} else if (mw.getResult() == MessageWindow.NO) {
			list.removeItem(item);
		}
		manager.acceptChanges();
	}

}

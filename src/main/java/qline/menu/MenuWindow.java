/*
 * Modal menu window that stacks entries in a SerialPanel, with an optional image area before them
 * and an optional exit entry after them. The addAction overloads all end in one of two full forms.
 * Plain Actions are always shown. ActionADMManager entries are shown only when visible, yet are
 * always recorded for getProtectedChildrenObjects. Up and down keys move focus between entries,
 * each key shortcut focuses its entry, and the selected item's area lets a submenu open beside it.
 */
package qline.menu;

import qline.adm.ActionADMManager;
import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.scm.ModalParent;
import qline.scm.Rectangle;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;
import qline.scm.Input;

public class MenuWindow extends ClosableWindow {

	private SerialPanel serialPanel;
	/**
	 * The exit entry ends the modal run by calling stopModal through MethodProc.
	 */
	private Runnable exitProc = new MethodProc(this, "stopModal");
	private Action exitAction = new Action(exitProc,true,Application.app.translate("QLINE","Wyjście"));
	private Array items = new Array();
	/**
	 * Every ADM manager passed to addAction, whether visible or not.
	 */
	private Array protectedADMObject = new Array();
	private BasicConductor imageConductor;
	/**
	 * Bubble help delay taken from the MenuWaitTime key of the BubbleHelp record in the
	 * application params, 500 when missing; read once at class load.
	 */
	public static int HELP_WAIT_TIME = ((ReadOnlyRecord)Application.app.getAppParams().get("BubbleHelp",new Record())).getInt("MenuWaitTime",500);
	private MenuItem selectedItem = null;
	/**
	 * One Param instance shared by every item, the exit item included, so all item texts start at
	 * the same offset, 5 initially.
	 */
	private Param textStartParam = new Param(5);
	
	public MenuWindow(Window parent) {
		this(parent, true);
	}
	
	public MenuWindow(Window parent, boolean exitMark) {
		super("Menu", parent);
		SerialPanel wesp = new SerialPanel(SerialPanel.HORIZ);
		serialPanel = new SerialPanel(SerialPanel.HORIZ);
		frame.setScrollable(true);
		frame.addKeyShortcut(new KeyShortcut(0,Input.VK_UP), new MethodProc(frame,"traversFocusBackward"));
		frame.addKeyShortcut(new KeyShortcut(0,Input.VK_DOWN), new MethodProc(frame,"traversFocusForward"));
		imageConductor = new BasicConductor();
		// Panel order: image area, then entries, then the optional separator and exit item.
		wesp.add(imageConductor);
		wesp.add(serialPanel);		
		if (exitMark) {
			wesp.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
			MenuItem item =	new MenuItem(this, exitAction, MenuActionExitMark.EXIT_MARK);
			item.setTextStartParam(textStartParam);
			wesp.add(item);
		}
		frame.setChild(new Panel3d(wesp,Graph3d.LOWERED_PANEL));
	}

	/**
	 * Puts the component in a raised frame, followed by a spacer label and a separator, inside the
	 * image area that hasImage checks.
	 */
	public void addImage(Component c) {
		SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
		imageConductor.setChild(s);
		s.add(new Panel3d(c,Graph3d.RAISED_TOOLBAR));
		s.add(new Label("  "));
		s.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
	}
	
	public boolean hasImage() {
		return imageConductor.hasChild();
	}
	
	/**
	 * The index counts only items added through addAction, not the exit item, separators or
	 * invisible ADM entries.
	 */
	public void setCurrent(int index) {
		getItem(index).needKeyFocus();
	}
	
	private MenuItem getItem(int i) {
		return (MenuItem)items.get(i);
	}
	
	public void addAction(Action a) {
		addAction(a,null);
	}
	
	public void addAction(Action a, KeyShortcut key) {
		addAction(a, key, null);		
	}
	
	public void addAction(Action a, KeyShortcut key, String shortCutLabel) {
		addAction(a, key, shortCutLabel, null);
	}
	
	public void addAction(Action a, KeyShortcut key, String shortCutLabel, MenuActionMark mark) {
		addAction(a, key, shortCutLabel, mark, null);
	}

	public void addAction(Action a, KeyShortcut key, String shortCutLabel, MenuActionMark mark, String help) {
		addAction(a, key, shortCutLabel, mark, help, null);
	}

	/**
	 * Help text wraps the item in a BubbleHelp, so the bubble and not the bare item goes into the
	 * panel; a shortcut label is set only when a key is given.
	 */
	public void addAction(Action a, KeyShortcut key, String shortCutLabel, MenuActionMark mark, String help, String imgPath) {
		MenuItem item =	new MenuItem(this, a, mark);
		items.add(item);
		if (help != null) 
			serialPanel.add(new BubbleHelp(item, help, HELP_WAIT_TIME));
		else serialPanel.add(item);
		if (key != null) {
			frame.addKeyShortcut(key, item.getFocusAction());
			if (shortCutLabel != null) item.setShortCutLabel(shortCutLabel);
		}
		item.setTextStartParam(textStartParam);
		item.setImage(imgPath);
	}

	public void addAction(ActionADMManager actionADM) {
		addAction(actionADM, null);
	}
	
	public void addAction(ActionADMManager actionADM, KeyShortcut key) {
		addAction(actionADM, key, null);		
	}
	
	public void addAction(ActionADMManager actionADM, KeyShortcut key, String shortCutLabel) {
		addAction(actionADM, key, shortCutLabel, null);
	}
	
	public void addAction(ActionADMManager actionADM, KeyShortcut key, String shortCutLabel, MenuActionMark mark) {
		addAction(actionADM, key, shortCutLabel, mark, null);
	}

	public void addAction(ActionADMManager actionADM, KeyShortcut key, String shortCutLabel, MenuActionMark mark, String help) {
		addAction(actionADM, key, shortCutLabel, mark, help, null);
	}
	
	/**
	 * Invisible entries get no item, key binding or index, yet are still recorded as protected
	 * children.
	 */
	public void addAction(ActionADMManager actionADM, KeyShortcut key, String shortCutLabel, MenuActionMark mark, String help, String imgPath) {
		if (actionADM.isVisible()) {
			MenuItem item =	new MenuItem(this, actionADM.getAction(), mark);
			items.add(item);
			if (help != null) 
				serialPanel.add(new BubbleHelp(item, help, HELP_WAIT_TIME));
			else serialPanel.add(item);
			if (key != null) {
				frame.addKeyShortcut(key, item.getFocusAction());
				if (shortCutLabel != null) item.setShortCutLabel(shortCutLabel);
			}
			item.setTextStartParam(textStartParam);
			item.setImage(imgPath);
		}
		protectedADMObject.add(actionADM);
	}
	
	public void addHorizLine() {
		addHorizLine(Graph3d.LOWERED_TOOLBAR, -1);
	}
	
	/**
	 * A thickness of -1 keeps the line's own size; any other value wraps the line in a
	 * PrefSizePanel, with -1 as the first size argument and the thickness as the second.
	 */
	public void addHorizLine(int style, int thickness) {
		if (thickness == -1) serialPanel.add(new Line3d(style));
		else serialPanel.add(new PrefSizePanel(new Line3d(style), -1, thickness));
	}
	
	public ModalParent getModalParent() {
		return frame;
	}
	
	public Param getTitleParam() {
		return frame.getTitleParam();
	}
	
	public void stopModal() {
		frame.stopModal();
	}

	public void runModal(ModalParent mp) {
		frame.runModal(mp);
	}
	
	@Override
	public ReadOnlyArray getProtectedChildrenObjects() {
		return protectedADMObject;
	}

	public void setSelectedItem(MenuItem i) {
		selectedItem = i;
	}
	
	/**
	 * Null until an item is passed to setSelectedItem; MenuRunner uses the result to place a
	 * submenu.
	 */
	public Rectangle getSelectedItemAbsolutePosition() {
		if (selectedItem == null) return null;
		return selectedItem.getPlaceArea();
	}

	@Override
	public void setTranslationAdress(String module, String adress) {
		super.setTranslationAdress(module, adress);
	}

	@Override
	public boolean blocksToolbar() {
		return false;
	}

}

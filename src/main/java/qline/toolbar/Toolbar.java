/*
 * Builds the toolbar component from a ToolbarConfigManager and routes button clicks. The fixed
 * items and the user items each get their own raised group of buttons. Every button stores its
 * item in the shared clicked Param and then runs the click callback, so that callback reads
 * getClicked to learn which item was chosen. The constructor registers refresh on the manager's
 * properties and items Params. refresh only runs the change callback; each call to getToolbar
 * builds a fresh component.
 */
package qline.toolbar;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.bricks.TouchButton;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Klasa reprezentuj¹ca toolbar (pasek narzêdziowy). Obiekty tej klasy zawieraj¹ komponent toolbaru
 * (zwracany jako {@link BasicConductor BasicConductor}) oraz dok³adaj¹ obs³ugê zdarzeñ.
 *
 * @see ToolbarItem
 */
public class Toolbar {

	/**
	 * Read once when the class loads, from the "BubbleHelp" record of the application parameters
	 * (500 when ToolbarWaitTime is absent), so later parameter changes do not reach it.
	 */
	static final int HELP_WAIT_TIME=((ReadOnlyRecord)Application.app.getAppParams().get("BubbleHelp", new Record())).getInt("ToolbarWaitTime", 500);
	
	/**
	 * Przycisk paska dla jednego elementu.
	 */
	public class ToolbarButton {
		private ToolbarItem item;

		/**
		 * Used when the item's picture name is null or empty.
		 */
		static final String DEFAULT_ICON = "icon/menutree_default.gif";
		
		public ToolbarButton(ToolbarItem i) {
			item=i;
		}

		/**
		 * Konstrukcja przycisków.
		 *
		 * @return Component
		 */
		public Component getButton() {
			// ikona i podpis uk³adane poprzecznie do orientacji paska
			SerialPanel s;
			// Any orientation other than SerialPanel.HORIZ gives a SerialPanel.HORIZ panel, so only the two ORIENTATIONS
			// values are expected here.
			if (manager.getOrientation()==SerialPanel.HORIZ) s = new SerialPanel(SerialPanel.VERT);
			else s = new SerialPanel(SerialPanel.HORIZ);
			String picName=item.getPictureName();
			if (picName==null || picName.equals("")) picName=DEFAULT_ICON;
			// The image button and the optional label button wrap the same click method, so either
			// one selects the item in the same way.
			ImageButton i=new ImageButton(new Action(new MethodProc(this, "click"), true), 
					picName, manager.getIconDimension());
			BubbleHelp bh=new BubbleHelp(i, item.getHelpText(), HELP_WAIT_TIME);
			s.add(bh);
			// Labels show unless the stored VISIBLE_LABELS is 0; the fallback is 1.
			if (manager.getVisibleLabels()) { 
				TouchButton tb=new TouchButton(new Action(new MethodProc(this, "click"), true, item.getText()), manager.getFont());
				tb.setIsFocusTraversable(true);
				BubbleHelp bh2=new BubbleHelp(tb, item.getHelpText(), HELP_WAIT_TIME);
				s.add(bh2);
			}
			return s;
		}

		/**
		 * Obs³uga zdarzeñ.
		 */
		public void click() {
			// The item is stored before the callback runs, so the callback already sees it through
			// getClicked.
			clicked.set(item);
			if (clickProc!=null) clickProc.run();
		}

	}


	private Runnable clickProc;
	private ToolbarConfigManager manager;
	/**
	 * Shared by all buttons of this toolbar and holds the item clicked last.
	 */
	private Param clicked=new Param();

	public Toolbar(ToolbarConfigManager i) {
		manager=i;
		manager.getProperties().addChangeProc(new MethodProc(this, "refresh"));
		manager.getItems().addChangeProc(new MethodProc(this, "refresh"));
		refresh();
	}
	
	private Runnable changeProc;

	public void setChangeProc(Runnable r) {
		changeProc=r;
	}
	
	/**
	 * Counts both the fixed items and the user items; the toolbar is empty only when both are.
	 */
	public boolean isEmpty() {
		return manager.getConstItems().getSize()+manager.getItems().getArray().getSize()==0;
	}

	public void refresh() {
		if (changeProc!=null) changeProc.run();
	}

	public Param getClicked() {
		return clicked;
	}

	public void setClickProc(Runnable r) {
		clickProc=r;
	}
	
	/**
	 * Fixed items come first, then user items. An empty group is left out, so with no items the
	 * result holds a bare panel.
	 */
	public BasicConductor getToolbar() {
		int orientation=manager.getOrientation();
		SerialPanel sp=new SerialPanel(orientation);
				
		ReadOnlyArray constItems=manager.getConstItems();
		if (constItems.getSize()>0) {
			sp.add(createSomeButtons(constItems));
		}
		ReadOnlyArray items=manager.getItems().getArray();
		if (items.getSize()>0) {
			sp.add(createSomeButtons(items));
		}

		BasicConductor bc=new BasicConductor();
		bc.setChild(sp);
		return bc;
	}
	
	/**
	 * Buttons follow the toolbar orientation, while each button lays out its icon and label across
	 * it.
	 */
	private Component createSomeButtons(ReadOnlyArray items) {
		SerialPanel ia=new SerialPanel(manager.getOrientation());
		for(int i=0; i<items.getSize(); i++) {
			ToolbarItem ti=(ToolbarItem)items.get(i);
			ToolbarButton tb=new ToolbarButton(ti);
			ia.add(tb.getButton());
		}
		return new Panel3d(ia, Graph3d.RAISED_TOOLBAR, 1);
	}

}

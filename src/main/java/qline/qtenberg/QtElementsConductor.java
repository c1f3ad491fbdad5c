/*
 * Shows one icon per element in two vertical columns set side by side, and lets the user pick one
 * element at a time. Each Element builds its own icon button; clicking it toggles the selection
 * through the outer selected field. Selecting an element highlights its panel yellow and asks the
 * engine to create an element of that name. release drops the highlight without calling the
 * engine.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.layout.SerialPanel;

public class QtElementsConductor extends Conductor {
	private SerialPanel wew1;
	private SerialPanel wew2;
	private Param state;
	private QtEngine engine;
	
	public QtElementsConductor(QtEngine engine){
		this.engine = engine;
		wew1 = new SerialPanel(SerialPanel.VERT);
		wew2 = new SerialPanel(SerialPanel.VERT);
		SerialPanel wewv = new SerialPanel(SerialPanel.HORIZ);
		wewv.add(wew1);
		wewv.add(wew2);
		setConductorBody(wewv);
		selected = null;
	}
	
	public void clear() {
		while (wew1.getChildCount() > 0)
			wew1.remove(wew1.getChild(0));
		while (wew2.getChildCount() > 0)
			wew2.remove(wew2.getChild(0));
	}
	
	
	public void addElement(String name, ReadOnlyRecord r, String iconName) {
		Element e = new Element(name,r,iconName);
		// On a tie the first column wins, so icons alternate: the 1st goes to wew1, the 2nd to
		// wew2, the 3rd to wew1.
		if (wew1.getChildCount() <= wew2.getChildCount())
			wew1.add(e.getIcon());
		else
			wew2.add(e.getIcon());
	}
	
	public class Element{
		private String name;
		private String iconName;
		private ReadOnlyRecord r;
		private SerialPanel p;
		
		public Element(String name, ReadOnlyRecord r, String icon) {
			this.name = name;
			this.r = r;
			iconName = icon;
		}
		
		public BasicConductor getIcon() {
			// The button's action calls clickOn by reflection, and its label (translated prefix
			// plus name) doubles as the bubble-help text.
			Action a = new Action(new MethodProc(this,"clickOn"), true, Application.app.translate("QTENBERG","dodaj nowy:")+name);
			String iname = iconName;
			if (iname == null) iname = "qtenberg/icon/element_default.gif";
			ImageButton ib = new ImageButton(a, iname, new Dimension(30,30));
			// p is the panel that setColor recolors, so getIcon must run before the element can be
			// selected or unselected.
			p = new SerialPanel(SerialPanel.HORIZ);
			p.setGap(new Dimension(3,3));
			BasicConductor c = new BasicConductor();
			p.add(ib);
			c.setChild(new BubbleHelp(p, a.getLabel()));
			return c;
		}
		private void setColor(Color c) {
			p.setBackgroundColor(c);
		}
		public void clickOn() {
			// The old selection is saved first because unselect clears selected. Clicking the
			// selected element only deselects it; clicking another one switches to it.
			Element olds = selected;
			if (selected != null)
				selected.unselect();
			if (olds != this)
				select();
		}
		public void select() {
			setColor(Color.YELLOW);
			selected = this;
			engine.createElement(name);
		}
		public void unselect() {
			setColor(Win.CONTROL_AREA_COLOR);
			selected = null;
		}
	}
	
	/**
	 * Shared by every Element of this conductor; clickOn keeps at most one of them highlighted.
	 */
	private Element selected;
	
	public void release() {
		if (selected != null)
			selected.unselect();
	}
}

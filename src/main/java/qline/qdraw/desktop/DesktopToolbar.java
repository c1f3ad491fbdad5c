/*
 * Builds the editor's vertical toolbar from three parts: a section for element-type buttons that
 * addElement fills, a zoom, grid and default font and colour panel, and buttons for the edited
 * element's properties and label bank actions. Each button is an inner Element whose clickOn
 * either runs an engine action or toggles itself as the single selected tool, reported through
 * engine.toolbarElementActive. The zoom buttons step by 0.5 and enable or disable each other at
 * the MIN_ZOOM and MAX_ZOOM bounds.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qdraw.ColorEdit;
import qline.qdraw.FontEdit;
import qline.qdraw.Qdraw;
import qline.qdraw.elements.DesktopElement;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class DesktopToolbar extends Conductor {

	private SerialPanel wew;
	private SerialPanel infoPanel;
	private Param zoomParam;
	/**
	 * The bounds only disable buttons; the zoom value itself is never clamped.
	 */
	public static int MIN_ZOOM = 1;
	public static int MAX_ZOOM = 10;
	/**
	 * Single empty Param used as the bubble help of every Element button.
	 */
	private Param state;
	private DesktopEngine engine;
	/**
	 * The one selected tool button, or null when none is selected.
	 */
	private Element selected;
	private Action zoomPlus;
	private Action zoomMinus;
	private BasicConductor doctorConductor;
	private Param color;

	/**
	 * The engine must already hold an edited element, since its settings name and style are read
	 * here.
	 */
	public DesktopToolbar(DesktopEngine engine) {
		this.engine = engine;
		state = new Param("");
		SerialPanel spanel = new SerialPanel(SerialPanel.VERT);
		wew = new SerialPanel (SerialPanel.VERT);
		spanel.add(wew);
		spanel.add(new Line3d(Graph3d.LOWERED_TOOLBAR));

		fillZoomPanel();
		spanel.add(infoPanel);
		spanel.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
		spanel.add(new Label(getEmptyString(50)));
	
		Element f = new Element(Qdraw.ELEMENT_FATHER);
		spanel.add(new BubbleHelp(f.getIcon(), engine.getEditedElement().getSettingsName()));
		
		Element a1 = new Element(Qdraw.ELEMENT_FATHER_BANK_GET);
		spanel.add(new BubbleHelp(a1.getIcon(), "Wybierz etykietę z banku etykiet"));
		
		// The bank-put button appears only when the edited element has STYLE_BANK_INSERTABLE.
		if(engine.getEditedElement().hasStyle(DesktopElement.STYLE_BANK_INSERTABLE)) {
			Element a2 = new Element(Qdraw.ELEMENT_FATHER_BANK_PUT);
			spanel.add(new BubbleHelp(a2.getIcon(), "Wstaw etykietę do banku etykiet"));
		}
		
		spanel.setGap(new Dimension(2,2));
		
		setConductorBody(spanel);
		selected = null;
	}
	
	
	public void addElement(String name) {
		// This element is created only to read its description for the bubble text.
		DesktopElement de = Qdraw.createElement(name, 0,0,10,10);
		Element e = new Element(name);
		
		String sDesc = "";
		sDesc = engine.getEditedElement().getBubbleHelp();
		sDesc += " \"" + de.getDescription() + "\"";
		
		wew.add(new BubbleHelp(e.getIcon(), sDesc));
	}
	
	/**
	 * Unselecting also clears the engine's active tool name.
	 */
	public void release() {
		if(selected != null) {
			selected.unselect();
		}
	}
	

	private void fillZoomPanel() {
		zoomParam = new Param(new Double(engine.getZoom()));
		SerialPanel zoomPanel = new SerialPanel(SerialPanel.VERT);
		zoomPanel.add(new Label("Zoom:"));
		zoomPanel.setGap(new Dimension(2,1));
		zoomPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		// The displayed zoom starts at 1; zoomPlus and zoomMinus step from this Param, not from
		// the engine.
		zoomParam.set(1D);

		zoomPanel.add(new Label(" "));
		zoomPanel.add(new Label(zoomParam));

		// At the start value of 1, which equals MIN_ZOOM, zoom-in is offered and zoom-out is not.
		zoomPlus = new Action(new MethodProc(this,"zoomPlus"), true, "+");
		zoomMinus = new Action(new MethodProc(this,"zoomMinus"), false, "-");
		zoomPanel.add(new BubbleHelp(new ImageButton(zoomPlus, "icon/qdraw/zoom_plus.gif", new Dimension(30,30)), "Powiększ widok"));
		zoomPanel.add(new BubbleHelp(new ImageButton(zoomMinus, "icon/qdraw/zoom_minus.gif", new Dimension(30,30)), "Pomniejsz widok"));

		zoomPanel.add(new BubbleHelp(new ImageButton(new Action(new MethodProc(this,"_grid"),true,"#cm"), "icon/qdraw/grid.gif", new Dimension(30,30)), "Włącz / wyłącz siatkę centymetrową"));
		zoomPanel.add(new BubbleHelp(new ImageButton(new Action(new MethodProc(this,"_gridmm"),true,"#mm"), "icon/qdraw/gridmm.gif", new Dimension(30,30)), "Włącz / wyłącz siatkę milimetrową"));

		infoPanel = new SerialPanel(SerialPanel.VERT);
		infoPanel.add(zoomPanel);
		infoPanel.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
		
		
		SerialPanel s2 = new SerialPanel(SerialPanel.HORIZ);
		SerialPanel s3 = new SerialPanel(SerialPanel.VERT);
		s2.setGap(new Dimension(2,0));
		s3.add(new BubbleHelp(new FontEdit(engine.getWindow(), Qdraw.defaultFont), "Domyślne ustawienia czcionki"));
		s3.add(new BubbleHelp(new ColorEdit(engine.getWindow(), Qdraw.defaultColor), "Domyślne ustawienia kolorów czcionek"));		
		// Resizable empty panels on both sides keep the font and colour editors centred.
		s2.add(new SerialPanel(SerialPanel.HORIZ), SerialPanel.RESIZABLE);
		s2.add(s3);
		s2.add(new SerialPanel(SerialPanel.HORIZ), SerialPanel.RESIZABLE);

		infoPanel.add(s2);

		doctorConductor = new BasicConductor();
		infoPanel.add(doctorConductor);
		
		infoPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
	}

	public Param getColor() {
		return color;
	}
	
	public void _grid() {
		engine.setGrid(!engine.getGrid());
	}
	
	public void _gridmm() {
		engine.setGridmm(!engine.getGridmm());
	}
	
	/**
	 * From 9.5 the zoom becomes 10, and 10.5 is still checked against MAX_ZOOM; at 10, zoom-in is
	 * disabled because 10.5 is more than 10. Zoom-out is always re-enabled.
	 */
	public void zoomPlus() {
		double zoom = zoomParam.getDouble() + 0.5;
		zoomParam.set(zoom);
		engine.setZoom(zoom);
		
		if(!(zoom + 0.5 <=  MAX_ZOOM)) {
			zoomPlus.setEnabled(false);
		}
		zoomMinus.setEnabled(true);
		
	}
	
	/**
	 * From 1.5 the zoom becomes 1, and 0.5 is below MIN_ZOOM, so zoom-out is disabled.
	 */
	public void zoomMinus() {
		double zoom = zoomParam.getDouble() - 0.5;
		zoomParam.set(zoom);
		engine.setZoom(zoom);
		
		if(!(zoom - 0.5 >=  MIN_ZOOM)) {
			zoomMinus.setEnabled(false);
		}
		zoomPlus.setEnabled(true);
		
	}
	
	private String getEmptyString(int iLen){
		String sEmpty = "";
		for(int i = 0; i < iLen; i++) {
			sEmpty += " ";
		}
		return sEmpty;
	}
	
	
	
	/**
	 * One toolbar button. p holds the panel that is recoloured on selection, so getIcon must run
	 * before select or unselect.
	 */
	public class Element {
		private String name;
		private SerialPanel p;
		
		public Element(String name) {
			this.name = name;
		}
		
		/**
		 * The default label is a translated prefix plus the name. The father button shows the
		 * element type, and the bank buttons use the raw name. Each call builds a new panel and
		 * overwrites p.
		 */
		public BasicConductor getIcon() {
			Action a = new Action(new MethodProc(this, "clickOn"), true, Application.app.translate("QM_LABELS", "dodaj nowy:")+ name);
			if(name.equals(Qdraw.ELEMENT_FATHER)) {
				a = new Action(new MethodProc(this, "clickOn"), true, Application.app.translate("QM_LABELS","właściwości edytowanego elementu")+	" ("+engine.getEditedElement().toRecord().getString("elementType")+")");
			}
			if(name.equals(Qdraw.ELEMENT_FATHER_BANK_GET) || name.equals(Qdraw.ELEMENT_FATHER_BANK_PUT) || name.equals(Qdraw.ELEMENT_BANK_GET)) {
				a = new Action(new MethodProc(this, "clickOn"), true, name);
			}
			ImageButton ib = new ImageButton(a, Qdraw.getIconFilename(name), new Dimension(30,30));
			ib.setBubbleHelp(state);
			p = new SerialPanel(SerialPanel.HORIZ);
			p.setGap(new Dimension(3,3));
			BasicConductor c = new BasicConductor();
			p.add(ib);
			c.setChild(p);
			
			return c;
		}
		
		private void setColor(Color c) {
			p.setBackgroundColor(c);
		}
		
		public void clickOn() {
			if(name.equals(Qdraw.ELEMENT_FATHER)) {
				engine.runFatherProperties();
			} else if(name.equals(Qdraw.ELEMENT_FATHER_BANK_GET)) {
				engine.runFatherBankGet();
			} else if(name.equals(Qdraw.ELEMENT_BANK_GET)) {
				engine.runBankGet();
			} else if(name.equals(Qdraw.ELEMENT_FATHER_BANK_PUT)) {
				engine.runFatherBankPut();
			} else {
				// clicking the selected element again only deselects it
				Element olds = selected;
				if(selected != null) selected.unselect();
				if(olds != this) select();
			}
		}
		
		public void select() {
			// The engine stores the name and shows its placement tip; the yellow background marks
			// the active tool.
			engine.toolbarElementActive(name);
			setColor(Color.YELLOW);
			selected = this;
		}
		
		public void unselect() {
			engine.toolbarElementActive(null);
			setColor(Win.CONTROL_AREA_COLOR);
			selected = null;
		}
		
	}
}

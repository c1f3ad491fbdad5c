package qline.win.graph_conductors;

import qline.basics.MethodProc;
import qline.basics.Value;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.SimplePanel;
import qline.win.Win;
import qline.win.bricks.Line3d;
import qline.win.Graph3d;

/**
 * Has two scroll bars with drag and complete scroll thing including.
 * It's a capsuled thing to scroll position (like panel in window)
 */
public class ScrollPanelBody extends LayoutPanel {

	private int horizStyle;
	private int vertStyle;
	private Runnable adjustProc = new MethodProc(this, "doAdjust");
	private Value valueX= new Value();
	private Value valueY= new Value();
	private int prefHorizHeight, prefVertWidth;
	private ScrollBar horizScroll, vertScroll;
	private Scroller client;
	private Component filling; 
	private Point jumpPerc; //u postupneho resizingu je kombinovany a nemuzeme urcit, z jakeho vlastne smeru jede
	private boolean settingTopPerc;


	/**
	 * Constructor (only from ScrollPanel)
	 * @param horizStyle horizontal scroll style, one of styles RESIZABLE, SCROLLABLE, SCROLLBAR_AS_NEEDED or SCROLLBAR_ALWAYS
	 * @param vertStyle vertical scroll style, one of styles RESIZABLE, SCROLLABLE, SCROLLBAR_AS_NEEDED or SCROLLBAR_ALWAYS
	 */
	ScrollPanelBody(int horizStyle, int vertStyle) {
		setBackgroundColor(Win.CONTROL_AREA_COLOR);

		client= new Scroller();
		client.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		add(client);
		setVisible(client, true);

		//vodorovny scrollbar
		this.horizStyle= horizStyle;
		valueX.addParamChangeProc(adjustProc);
		horizScroll= new ScrollBar(valueX, ScrollBar.HORIZ);
		add(horizScroll);
		
		//svisly scrollbar
		this.vertStyle= vertStyle;
		valueY.addParamChangeProc(adjustProc);
		vertScroll= new ScrollBar(valueY, ScrollBar.VERT);
		add(vertScroll);
		
		filling= new Line3d(Graph3d.RAISED_TOOLBAR);
		add(filling);
	}


	/**
	 * Returns value of x
	 * @return value of x
	 */
	public Value getValueX() {
		return valueX;
	}


	/**
	 * Returns value of y
	 * @return value of y
	 */
	public Value getValueY() {
		return valueY;
	}


	/**
	 * Sets scroll position my percentage from $min to $max
	 * @param point point on scrolled component to be top point
	 */
	public void setScrollTopPerc(Point point) {
		jumpPerc= point;
		// While the percentage is applied, doAdjust leaves jumpPerc as given. Otherwise it would
		// recompute jumpPerc from values that are still changing.
		settingTopPerc= true;
		countScrollValues();
		settingTopPerc= false;
	}


	/**
	 * Sets scroll position
	 * @param point point on scrolled component to be top point
	 */
	public void setScrollTop(Point point) {
		//tady to jumpPerc zrusit, tady se to nastavuje pohybi v externim componentu
		jumpPerc= null;
		valueX.setValue(point.getX());
		valueY.setValue(point.getY());
	}


	/**
	 * Interakčně přetnastavuje velikost bodu, velikost zmiňovače, odsune dítě pro scrolování
	 */
	public void doAdjust() {
		int x= valueX.getValue();
		int y= valueY.getValue();
		// The child is moved opposite to the values, so value x shows child column x at the left
		// edge.
		client.setChildLocation(new Point(-x, -y));

		//prepocet procentni pozice podle aktualni hodnoty
		if(jumpPerc != null && !settingTopPerc) {
			int px= valueX.getTotalAmount() - valueX.getVisibleAmount();
			// When nothing can scroll, the old percentage is kept. This avoids dividing by zero
			// and preserves the position for a later resize. For example, total 500, visible 100
			// and x 200 give 50.
			if(px == 0) {
				px= jumpPerc.getX();
			} else {
				px= x * 100 / px;
			}
			int py= valueY.getTotalAmount() - valueY.getVisibleAmount();
			if(py == 0) {
				py= jumpPerc.getY();
			} else {
				py= y * 100 / py;
			}
			jumpPerc= new Point(px, py);
		}
	}


	/**
	 * Method executed when child is new set. Assigns it to contained x child.
	 */
	public void setScrollChild(Component child) {
		client.setChild(child);
	}


	public void removeScrollChild() {
		client.removeChild();
	}


	protected void doRootRemove() {
		super.doRootRemove();
		// Resets the values to 0 so that a re-attached panel starts at the origin.
		valueX.setValue(0);
		valueY.setValue(0);
	}


	/**
	 * Method executed prior to the countLayout.
	 * Makes prefered size from the client's prefered size,
	 * adding the scroll bars whose style is SCROLLBAR_ALWAYS.
	 */
	protected void doCountPrefSize(){
		super.doCountPrefSize();

		prefHorizHeight= getPrefSize(horizScroll).getH();
		prefVertWidth= getPrefSize(vertScroll).getW();
		Dimension childPrefSize= getPrefSize(client);
		int w= childPrefSize.getW();;
		int h= childPrefSize.getH();;
		
		//zohlednuji scroolbary, kdyz je fixni prave, jde o celek 
		if(horizStyle == ScrollPanel.SCROLLBAR_ALWAYS) {
			h+= prefHorizHeight;
		}
		if(vertStyle == ScrollPanel.SCROLLBAR_ALWAYS) {
			w+= prefVertWidth;
		}
		
		setPrefSize(new Dimension(w, h));
	}


	/**
	 * Lays out the client, the scroll bars and sets the scroll values.
	 */
	protected void doCountLayout(){
		// Order matters: the client size decides bar visibility, the child size and bar bounds
		// depend on the client size, and the values depend on both.
		super.doCountLayout();
		countClientSize();
		countComponentSize();
		layoutScrollbars();
		countScrollValues();
	}


	private void countClientSize(){
		//vysledek je nastaveni clientSize a viditelnosti scrollbaru
		//vstupem je velikost panelu a pref size childu
		
		int w= getSize().getW();
		int h= getSize().getH();
		int orgw= w;
		int orgh= h;
		Dimension childPrefSize= getPrefSize(client);
		boolean horizVisible= false;
		boolean vertVisible= false;
		if(horizStyle == ScrollPanel.SCROLLBAR_ALWAYS || (horizStyle == ScrollPanel.SCROLLBAR_AS_NEEDED && childPrefSize.getW() > w)) {
			horizVisible= true;
			h-= prefHorizHeight;
		}
		// The vertical check uses the height already reduced by a horizontal bar.
		if(vertStyle == ScrollPanel.SCROLLBAR_ALWAYS || (vertStyle == ScrollPanel.SCROLLBAR_AS_NEEDED && childPrefSize.getH() > h)) {
			vertVisible= true;
			w-= prefVertWidth;
		}
		
		//vertikalni scrollbar mohl zuzit sirku, horizontalni je pak mozna potreba
		if(!horizVisible && horizStyle == ScrollPanel.SCROLLBAR_AS_NEEDED) {
			if(childPrefSize.getW() > w) {
				horizVisible= true;
				h-= prefHorizHeight;
			}
		}
		setSize(client, new Dimension(w, h));
		//Horizontal scroller
		setVisible(horizScroll, horizVisible);
		//Vertical scroller
		setVisible(vertScroll, vertVisible);
		//Filling rectangle at bottom/right corner
		setVisible(filling, horizVisible && vertVisible);
	
		int neww= childPrefSize.getW();
		int newh= childPrefSize.getH();
		if(getSize().getW() < childPrefSize.getW()) {
			neww+= prefVertWidth;
		}
		if(getSize().getH() < childPrefSize.getH()) {
			newh+= prefHorizHeight;
		}
	}


	private void countComponentSize(){
		Dimension childPrefSize= getPrefSize(client);
		
		int w= childPrefSize.getW();
		int h= childPrefSize.getH();
		Dimension clientSize = getSize(client);
		
		// RESIZABLE always matches the client size. Otherwise the child keeps its preferred size
		// but never shrinks below the client.
		if(horizStyle == ScrollPanel.RESIZABLE || w < clientSize.getW()) {
			w= clientSize.getW();
		}
		if(vertStyle == ScrollPanel.RESIZABLE || h < clientSize.getH()) {
			h= clientSize.getH();
		}
		client.setChildSize(new Dimension(w, h));
	}
	
	
	private void layoutScrollbars(){
		Dimension clientSize = getSize(client);
		//rozmisteni scrollbaru a vyplne v rohu vedle klienta
		if(isVisible(horizScroll)) {
			Rectangle r = new Rectangle(0, clientSize.getH(), clientSize.getW(), prefHorizHeight);
			setBounds(horizScroll, r);
		}
		if(isVisible(vertScroll)) {
			Rectangle r = new Rectangle(clientSize.getW(), 0, prefVertWidth, clientSize.getH());
			setBounds(vertScroll, r);
		}
		if(isVisible(filling)) {
			Rectangle r = new Rectangle(clientSize.getW(), clientSize.getH(), prefVertWidth, prefHorizHeight);
			setBounds(filling, r);
		}
	}
	
	
	private void countScrollValues(){
		//nastavuji scrolovaci valuesy podle klienta a komponenty
		Dimension clientSize = getSize(client);
		Rectangle childBounds = client.getChildBounds();
		
		//standart
		if (jumpPerc == null) {
			// The value equals the negated child x, which matches the placement done in doAdjust.
			valueX.setValueParams(childBounds.getW(), clientSize.getW(), -childBounds.getX());
			valueY.setValueParams(childBounds.getH(), clientSize.getH(), -childBounds.getY());
		} else {
			// For example, 50 percent of a 500-wide child in a 100-wide client gives 50*400/100 =
			// 200.
			valueX.setValueParams(childBounds.getW(), clientSize.getW(), jumpPerc.getX()*(childBounds.getW() - clientSize.getW()) / 100);
			valueY.setValueParams(childBounds.getH(), clientSize.getH(), jumpPerc.getY()*(childBounds.getH() - clientSize.getH()) / 100);
		}
	}


	/**
	 * Method calculates prefered size of this element as a function ofr any available
	 * size. Without scroll bars the client's prefered size for the size is used.
	 * @param d available size dimension
	 * @return prefered size dimension
	 */
	protected Dimension getPrefSizeForSize(Dimension d){
		// The client's own answer is used only when neither axis uses a scroll bar style.
		if(horizStyle == ScrollPanel.SCROLLBAR_ALWAYS || horizStyle == ScrollPanel.SCROLLBAR_AS_NEEDED
				|| vertStyle == ScrollPanel.SCROLLBAR_ALWAYS || vertStyle == ScrollPanel.SCROLLBAR_AS_NEEDED) {
			return super.getPrefSizeForSize(d);
		}
		return getPrefSizeForSize(client, d);
	}


	private class Scroller extends SimplePanel {

		
		protected void doCountPrefSize(){
			super.doCountPrefSize();
			// The scroller asks for exactly its child's preferred size.
			setPrefSize(getChildPrefSize());
		}


	}


	/**
	 * Sets appopriate recognizable value of horizontal scrollBar
	 * @param inc value of scroolBar
	 */
	public void setHorizScrollBarValue(int inc) {
		horizScroll.setScrollBarValue(inc);
	}


	/**
	 * Sets appopriate recognizable value of vertical scrollBar
	 * @param inc value of scroolBar
	 */
	public void setVertScrollBarValue(int inc) {
		vertScroll.setScrollBarValue(inc);
	}

}

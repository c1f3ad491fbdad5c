package qline.win.graph_conductors;

import qline.basics.Message;
import qline.basics.Value;
import qline.scm.Component;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.SimpleParent;

/**
 * Provides scroll support for exturnal componet. Also initiates scrolluj komplet.
 */
public class ScrollPanel extends SimpleParent {

	/**
	 * The scroll pan resizes exterior
	 */
	public static final int RESIZABLE = 1;

	/**
	 * The exterior scrolls in and has it's own size
	 */
	public static final int SCROLLABLE = 2;

	/**
	 * Side scroll bars as needed
	 */
	public static final int SCROLLBAR_AS_NEEDED = 3;

	/**
	 * Side scroll bars allways
	 */
	public static final int SCROLLBAR_ALWAYS = 4;

	private ScrollPanelBody body;

	/**
	 * Exterior components and one scroll (vertical) or two scrolls (both directions)
	 * @param c exterior component, wich will be scrolled
	 * @param scrollStyle one of styles RESIZABLE, SCROLLABLE, SCROLLBAR_AS_NEEDED or SCROLLBAR_ALWAYS
	 */
	public ScrollPanel(Component c, int scrollStyle) {
		// Delegates first so that body exists before setChild triggers doChildSet.
		this(scrollStyle, scrollStyle);
		setChild(c);
	}

	/**
	 * Exterior component and probably two directions scrolls
	 * @param c exterior component
	 * @param horizStyle horizontal scroll style, one of styles RESIZABLE, SCROLLABLE, SCROLLBAR_AS_NEEDED or SCROLLBAR_ALWAYS
	 * @param vertStyle vertical scroll style, one of styles RESIZABLE, SCROLLABLE, SCROLLBAR_AS_NEEDED or SCROLLBAR_ALWAYS
	 */
	public ScrollPanel(Component c, int horizStyle, int vertStyle) {
		this(horizStyle, vertStyle);
		setChild(c);
	}

	/**
	 * Here no child is reffered (nemusim to uhlidat)
	 * @param scrollStyle horizontal or vertical scrooling
	 */
	public ScrollPanel(int scrollStyle) {
		// Uses the same style for both axes.
		this(scrollStyle, scrollStyle);
	}

	/**
	 * Here no child is reffered (nemusim to uhlidat)
	 * @param horizStyle horizontal scroll style, one of styles RESIZABLE, SCROLLABLE, SCROLLBAR_AS_NEEDED or SCROLLBAR_ALWAYS
	 * @param vertStyle vertical scroll style, one of styles RESIZABLE, SCROLLABLE, SCROLLBAR_AS_NEEDED or SCROLLBAR_ALWAYS
	 */
	public ScrollPanel(int horizStyle, int vertStyle) {
		// The body is linked by setParent rather than being the child. The real child is passed on
		// to the body's scroller in doChildSet.
		body= new ScrollPanelBody(horizStyle, vertStyle);
		body.setParent(this);
	}

	/**
	 * Process login of child by passing it on
	 * @param child component logged in
	 * @param m message containing express parameters
	 */
	public void processLogin(Component child, Message m) {
		// Forwards the child's login message unchanged; the child argument is not used.
		sendLogin(m);
	}


	/**
	 * Method executed when child is new set. Assigns it to contained x childe.
	 */
	protected void doChildSet() {
		super.doChildSet();
		// The child is placed inside the body's scroller and is moved there by the scroll values.
		body.setScrollChild(getChild());
	}


	protected void doChildRemove() {
		// The body releases the child before the parent removes it.
		body.removeScrollChild();
		super.doChildRemove();
	}


	/**
	 * Method executed after this element is inserted into tree 
	 */
	protected void doRootSet() {
		super.doRootSet();
		// Mirrors the root onto the body, which is not attached as a child.
		body.setRoot(getRoot());
	}


	protected void doRootRemove() {
		// Detaches the body before this panel leaves the tree.
		body.removeRoot();
		super.doRootRemove();
	}


	/**
	 * Sets scroll position in percentage
	 * @param point point on scrolled component to be top point
	 */
	public void setScrollTopPerc(Point point) {
		body.setScrollTopPerc(point);
	}


	/**
	 * Sets scroll position
	 * @param point point on scrolled component to be top point
	 */
	public void setScrollTop(Point point) {
		body.setScrollTop(point);
	}


	/**
	 * Returns value of x
	 * @return value of x
	 */
	public Value getValueX() {
		return body.getValueX();
	}


	/**
	 * Returns value of y
	 * @return value of y
	 */
	public Value getValueY() {
		return body.getValueY();
	}


	/**
	 * Returns absolute position
	 * @return absolute position
	 */
	public Rectangle getAbsoluteRectangle() {
		// The rectangle is taken from the body, not from this panel.
		return body.getAbsoluteRectangle();
	}


	/**
	 * 
	 * @param inc = number of unit in which is chaneged x value in horizontal scrollBar
	 */
	public void setHorizScrollBarValue(int inc){
		body.setHorizScrollBarValue(inc);
	}

	/**
	 * 
	 * @param inc = number of unit in which is chaneged y value in vertical scrollBar
	 */
	public void setVertScrollBarValue(int inc){
		body.setVertScrollBarValue(inc);
	}



}

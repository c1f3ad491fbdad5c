package qline.win.bricks;

import java.awt.Polygon;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

/**
 *
 * 3D button presenting a sign (arrow, square)
 *
 */
public class SignButton extends Canvas {

    public static final int STYLE_ARROW_DOWN = 0;
    public static final int STYLE_RECT = 1;
    public static final int STYLE_ARROW_LEFT = 2;
    public static final int STYLE_ARROW_RIGHT = 3;
    private Action action;
    /**
     * States: 0 unpushed, 1 hovered, 2 pressed with the mouse outside, 3 pressed with the mouse
     * inside.
     */
    private int state; //0 - unpushed
    private int polStyle;
    private Polygon fig;
    private ColorScheme3d color = Win.DEFAULT_COLOR_3D;
    /**
     * Lighter scheme, used while the mouse is over the button.
     */
    private ColorScheme3d colorBrighter = new ColorScheme3d(color.getArea().brighter(15));
    private Runnable updateProc = new MethodProc(this, "doUpdate");

    /**
     * create the button with action a and polygon type polStyle
     */
    public SignButton(Action action, int polStyle) {
	this.action = action;
	this.polStyle = polStyle;
	setPrefSize(new Dimension(Win.DEFAULT_UNIT.getH(), Win.DEFAULT_UNIT.getH()));
    }

    public void doRootSet() {
	super.doRootSet();
	action.addParamChangeProc(updateProc);
    }

    public void doRootRemove() {
	// A detached button restarts unpushed, so a press does not survive re-attaching.
	state = 0; //unpushed
	action.removeParamChangeProc(updateProc);

	super.doRootRemove();
    }

    public void doUpdate() {
	needPaint();
    }

    private void setState(int newState) {
	if (state == newState) {
	    return;
	}
	// The action runs only on 3 to 1. Releasing outside goes back to 0 without running it.
	if (newState == 1 && state == 3) { // released inside the button
	    action.run();
	}
	state = newState;
	needPaint();
    }

    protected void doResize() {
	super.doResize();
	Dimension size = getSize();
	int w = size.getW();
	if ((w & 1) != 1) {
	    // An odd width centres the down arrow's tip, w / 2, on a pixel column; e.g. 16 becomes 15,
	    // with the tip at 7.
	    w--; //prefer odd widths
	}
	int h = size.getH();
	fig = createPolygon(w, h);
    }

    /**
     * An unknown polStyle yields null.
     */
    protected Polygon createPolygon(int w, int h) {
	//return polygon for screen size w, h

	switch (polStyle) {
	    case 0: // strzalka w dol
		return new Polygon(new int[]{w / 2, w - 4, 4},
			new int[]{h - 4, 5, 5}, 3);
	    case 1: // kwadrat
		return new Polygon(new int[]{4, 4, w - 4, w - 4},
			new int[]{4, h - 4, h - 4, 4}, 4);
	    case 2: //arrow head to left
		return new Polygon(new int[]{4, w - 5, w - 5},
			new int[]{h / 2, h - 4, 3}, 3);
	    case 3: //arrow head to right
		return new Polygon(new int[]{w - 4, 5, 5},
			new int[]{h / 2, h - 4, 4}, 3);

	    default:
		return null;
	}
    }

    protected void doMouseOverChange() {
	super.doMouseOverChange();
	if (isMouseOver()) { //pokazujemy nadcisniety
	    if (state == 0) {//ale tylko gdy jako nadcisniety ma pojsc glebiej
		// Entering with no button down shows hover. Re-entering while still held (state 2) shows
		// pushed again.
		if (getMouseButton() == 0) {
		    setState(1); //nadcisniety !
		}
	    } else if (state == 2) {
		setState(3); // glebiej
	    }
	} else {
	    if (state == 1) {//pokazujemy normalny
		setState(0); //normalny
	    } else if (state == 3) {
		setState(2); //nadcisniety
	    }
	}
    }

    protected void doMouseButtonChange() {
	super.doMouseButtonChange();
	if (state == 0) { //unpushed
	    // A press that started elsewhere does not arm the button.
	    if (!isMouseOver() || getMouseButton() != 0) {
		return;
	    }
	    setState(1); //hover and not pushed
	} else if (state == 1) {// mouse hover
	    if (getMouseButton() == Input.MOUSE_LEFT) {//pushed
		setState(3); //do glebszego wcisniecia
	    } else if (getMouseButton() != 0) {
		setState(0); //puszczono poza buttonem
	    }
	} else if (state == 2) //pushed, mouse outside
	{
	    if (getMouseButton() != Input.MOUSE_LEFT) {
		setState(0); //puszczono poza buttonem
	    }
	} else if (state == 3) { //pushed
	    if (getMouseButton() == 0) {
		setState(1); //zwolniono przycisk w buttonie
	    } else if (getMouseButton() != Input.MOUSE_LEFT) {
		setState(0); //puscono poza buttonem
	    }
	}
    }

    private void draw(Graphics g, int buttonStyle, int pos) {
	ColorScheme3d col = isMouseOver() ? colorBrighter : color;

	Dimension size = getSize();

	int w = size.getW();
	int h = size.getH();

	Graph3d.draw3dButton(g, 0, 0, w, h, buttonStyle, col);
	g.setColor(Color.BLACK);
	g.translate(pos, pos);
	g.fillPolygon(fig.xpoints, fig.ypoints);
	// Disabled look: the sign is redrawn in highlight 1 px down-right, then in shadow at its own
	// place, so it looks engraved.
	if (!action.isEnabled()) { // paint as disabled
	    g.translate(1, 1);
	    g.setColor(col.getLtHighlight());
	    g.fillPolygon(fig.xpoints, fig.ypoints);
	    g.translate(-1, -1);
	    g.setColor(col.getShadow());
	    g.fillPolygon(fig.xpoints, fig.ypoints);
	}
    }

    public void paint(Graphics g) {
	super.paint(g);
	if (state == 0) {
	    draw(g, Graph3d.RAISED_TOOLBAR, 0);
	} else if (state == 1) {
	    draw(g, Graph3d.RAISED_TOOLBAR, 0);
	} else if (state == 2) {
	    draw(g, Graph3d.RAISED_TOOLBAR, 0);
	} else if (state == 3) {
	    // Only state 3 draws sunken (style Graph3d.LOWERED_TOOLBAR), with the sign shifted 1 px.
	    draw(g, Graph3d.LOWERED_TOOLBAR, 1);
	}
    }
}

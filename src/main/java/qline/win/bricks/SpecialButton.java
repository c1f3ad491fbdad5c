package qline.win.bricks;

import qline.basics.Action;
import qline.io.File;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

/**
 * Image button with the same press states as SignButton; the action runs on release over it.
 */
public class SpecialButton extends Canvas {

    private int state; //0 - unpushed
    private int style;
    private ColorScheme3d color = Win.DEFAULT_COLOR_3D;
    private Action action;
    private String fileName;
    private QImage qi;

    /**
     * create a special purpose button with action a using the image file as its image
     */
    public SpecialButton(Action action, String fileName) {
	this.action = action;
	this.fileName = fileName;
	File f = new File(fileName);
	// A missing file leaves qi null and a zero preferred size, so paint draws nothing.
	if (f.exists()) {
	    this.qi = new QImage(fileName);
	    int w = qi.getImage().getWidth(null);
	    int h = qi.getImage().getHeight(null);
	    setPrefSize(new Dimension(w, h));
	} else {
	    setPrefSize(Dimension.ZERO);
	}
    }

    public void doRootSet() {
	super.doRootSet();
    }

    public void doRootRemove() {
	// Reset so a re-attached button starts unpushed.
	state = 0; //unpushed	
	super.doRootRemove();
    }

    private void setState(int newState) {
	if (state == newState) {
	    return;
	}
	// Only a release over the button runs the action.
	if (state == 3 && newState == 1) { // released button
	    action.run();
	}
	state = newState;
	needPaint();
    }

    protected void doMouseOverChange() {
	super.doMouseOverChange();
	if (isMouseOver()) { //pokazujemy nadcisniety
	    if (state == 0) {//ale tylko gdy jako nadcisniety ma pojsc glebiej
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

    public void paint(Graphics g) {
	super.paint(g);
	if (qi == null) { // image file was missing
	    return;
	}

	int w = qi.getImage().getWidth(null);
	int h = qi.getImage().getHeight(null);
	int y = 0;
	// Taller images get a square frame, w by w; e.g. a 20 by 30 image gets a 20 by 20 frame.
	if (w < h) {
	    y = (h - w) >> 1;
	    h = w;
	}
	int style = Graph3d.RAISED_BUTTON;
	if (state==3){
	    style = Graph3d.LOWERED_BUTTON;
	}
	Graph3d.draw3dButton(g, 0, 0, w, h, style, color);
	g.setColor(color.getDkShadow());

	// Pushed look: sunken frame style Graph3d.LOWERED_BUTTON and the image shifted 2 px.
	int d = state == 3 ? 2 : 0;
	g.drawImage(qi.getImage(), d, d);// with transparency

    }
}

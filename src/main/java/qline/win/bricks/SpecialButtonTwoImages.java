package qline.win.bricks;

import qline.application.Application;
import qline.basics.Action;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.win.ColorScheme3d;
import qline.win.Win;
import qline.scm.Input;

/**
 * Button drawn from two images scaled to its size: the raised one normally, the sunken one while
 * pushed (state 3).
 */
public class SpecialButtonTwoImages extends Canvas {

    private int state; //0 - unpushed
    private int style;
    private ColorScheme3d color = Win.DEFAULT_COLOR_3D;
    private Action action;
    private String fileName;

    
    private Image wklesly;
    private Image wypukly;
    
    private int w, h;
    private String fileNameWklesly;
    private String fileNameWypukly;
    
    private Color bgColor = Win.CONTROL_AREA_COLOR;
    /**
     * create a special purpose button with action a using separate images for the raised and the pushed look
     */
    public SpecialButtonTwoImages(Action action, String fileNameWypukly, String fileNameWklesly) {
	this.action = action;
	this.fileNameWklesly = fileNameWklesly;
        this.fileNameWypukly = fileNameWypukly;
	
	// 16 by 16 until laid out.
	setPrefSize(new Dimension(16, 16));

    }
    
    
    public void setBgColor(Color c){
        this.bgColor=c;
        needPaint();
    
    }

    public void doRootSet() {
		super.doRootSet();
                doCountLayout();
    }

    
    /**
     * Reloads both images at the current size. A null image from getImage leaves that look blank.
     */
    public void doSizeChange(){
        super.doCountLayout();
        
        w = getSize().getW();
        h= getSize().getH();
	wklesly = Application.app.getImage(fileNameWklesly,w,h,true);
	wypukly = Application.app.getImage(fileNameWypukly,w,h,true);
    }
    
    public void doRootRemove() {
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
		// Size is checked on every paint, so the images match the current size even without a
		// size-change call.
		if (w != getSize().getW() || h != getSize().getH()){
                    doSizeChange();
                }
                
		g.setColor(bgColor);
                // The background goes first, so transparent parts of the images show bgColor.
                g.fillRect(0, 0, w, h);                
                
		if (state != 3) {
			if(wypukly!=null)
                            g.drawImage(wypukly, 0, 0);
		} else {
                    if(wklesly!=null)
                        g.drawImage(wklesly, 0, 0);
		}

    }
}

/*
 * Keeps a radio choice in step with a shared Param. doRootSet registers listeners on param and on
 * an optional colour Param, and doRootRemove drops them, so the box reacts only while attached.
 * Each param change repaints the box and gives key focus to the selected box. A click asks for
 * focus, and the focus change writes this box's value. The background colour is either fixed or
 * follows a colour Param through _doColorChange.
 */
package qline.win.bricks;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.FocusServer;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.win.graph_conductors.RadioPanel;
import qline.scm.Input;

/**
 * One choice of a radio group: selected while param holds this box's value. Focus and selection
 * move together, except in a read-only panel, where focus does not select.
 */
public class RadioBox extends Canvas {

    private String label;
    private Param param;
    private int value;
    private int prevValue;
    private Param colorParam = null;
    /**
     * Registered on param in doRootSet and removed in doRootRemove.
     */
    private Runnable paramChangeProc = new MethodProc(this, "doParamChange");
    private Runnable colorChangeProc = new MethodProc(this, "_doColorChange");
    private RadioPanel radioPanel;

    public RadioBox(RadioPanel radioPanel, String label, Param param, int value) {
	this.label = label;
	this.param = param;
	this.value = value;
	this.radioPanel = radioPanel;

	setFocusTraversable(true);
	// Width is the circle's side plus a 6 px gap plus the label's width in the default font.
	// Height is just the circle's side.
	setPrefSize(new Dimension(getOvalDim() + 6 + Win.DEFAULT_FONT_METRICS.getWidth(label), getOvalDim()));
    }

    public void doRootSet() {
	super.doRootSet();
	param.addChangeProc(paramChangeProc);
	if (colorParam != null) {
	    colorParam.addChangeProc(colorChangeProc);
	}
	// Runs once on attach, so paint and focus match the param's current value, since changes made
	// before registration were not heard.
	doParamChange();
    }

    public void doRootRemove() {
	param.removeChangeProc(paramChangeProc);
	if (colorParam != null) {
	    colorParam.removeChangeProc(colorChangeProc);
	}
	super.doRootRemove();
    }

    public boolean isSelected() {
	// A null param means no choice is made, so no box is selected. For example, value 2 is
	// selected only when param.getInt() returns 2.
	if (param.get() == null) {
	    return false;
	}
	if (param.getInt() == value) {
	    return true;
	}
	return false;
    }

    private int getOvalDim() {
	// The circle's side equals one text line height, ascent plus descent, so circle and label
	// share a row.
	return Win.DEFAULT_FONT_METRICS.getAscent() + Win.DEFAULT_FONT_METRICS.getDescent();
    }

    public void doKeyFocusChange() {
	if (hasKeyFocus() && !radioPanel.isReadOnly()) {
	    // Gaining focus selects this box unless the panel is read-only, so tabbing through the group changes the selection.
	    param.set(value);
	}
	needPaint();
    }

    private void checkFocused() {
	if (!isSelected()) {
	    return;
	}
	FocusServer serv = myKeyFocusClient.getFocusServer();
	if (serv != null && serv.getFocused() == null && isFocusTraversable()) {
	    serv.setFocused(myKeyFocusClient);
	}
    }

    public void doParamChange() {
	// Moving focus to the newly selected box keeps focus on the checked choice when param changes
	// from outside the group.
	if (isSelected()) {
	    FocusServer serv = myKeyFocusClient.getFocusServer();
	    if (serv != null && isFocusTraversable()) {
		serv.setFocused(myKeyFocusClient);
	    }
	}
	needPaint();
	prevValue = param.getInt(-1);
    }

    public void doMouseButtonChange() {
	// Read-only panels ignore clicks. Button Input.MOUSE_LEFT only asks for focus, and the focus change does the
	// selecting.
	if (!radioPanel.isReadOnly() && getMouseButton() == Input.MOUSE_LEFT) {
	    needKeyFocus();
	}
    }

    public void paint(Graphics g) {
	super.paint(g);
	g.setFont(Win.DEFAULT_FONT);
	FontMetrics fm = Win.DEFAULT_FONT_METRICS;

	// The fill is the panel colour, or, when focused, the box background blended toward the focus
	// colour.
	g.setColor(radioPanel.getPanelColor());

	if (hasKeyFocus()) {
	    g.setColor(getBackgroundColor().mixWith(Win.CONTROL_FOCUSED_AREA_COLOR(), Win.CONTROL_FOCUSED_AREA_MIX_FACTOR()));
	}

	g.fillRect(0, 0, getSize().getW(), getSize().getH());

	int d = getOvalDim();

	// The circle is inset 2 px, and the read-only flag is passed on to the 3D drawing.
	Graph3d.draw3dRadio(g, new Rectangle(2, 2, d - 4, d - 4), new ColorScheme3d(getBackgroundColor()), radioPanel.isReadOnly());

	g.setColor(Win.CONTROL_TEXT_COLOR);

	if (isSelected()) {
	    // The dot is inset 5 px on each side. For example, d = 16 gives a 6 px dot inside the 12
	    // px circle.
	    g.fillOval(5, 5, d - 10, d - 10);
	}

	g.setColor(Win.CONTROL_TEXT_COLOR);
	// The label starts 3 px right of the circle, with its baseline at the ascent so the text sits
	// at the top.
	g.drawString(label, d + 3, fm.getAscent());

// draw focus rect
	if (hasKeyFocus()) {

	    g.drawTransparentRect(0, 0, getSize().getW() - 1, getSize().getH() - 1);
	}

    }

    public Rectangle getAbsoluteRectangle() {
	return super.getAbsoluteRectangle();
    }

    private Color backgroundColor = Win.CONTROL_AREA_COLOR;

    /** 
     * @return the backgroundColor
     */
    public Color getBackgroundColor() {
	return backgroundColor;
    }

    /** 
     * @param backgroundColor the backgroundColor to set
     */
    public void setBackgroundColor(Color backgroundColor) {
	this.backgroundColor = backgroundColor;
	needPaint();
    }

    public void setBackgroundColor(Param p) {
	// Detaches from the previous colour param first, so only one source drives the colour. A null
	// p stops following and keeps the current colour.
	if (colorParam != null) {
	    colorParam.removeChangeProc(colorChangeProc);
	}
	this.colorParam = p;
	if (colorParam != null) {
	    colorParam.addChangeProc(colorChangeProc);
	}
	_doColorChange();
    }

    public void _doColorChange() {
	// A null colour value is ignored, leaving the last colour in place.
	if (colorParam != null && colorParam.get() != null) {
	    setBackgroundColor((Color) colorParam.get());

	}
    }
}

/*
 * Grab handle on a desktop element, either a move handle at its centre or one of its four edges,
 * used for hit testing, dragging and drawing edge highlights. paint records the handle's anchor x,
 * y as fractions of the sheet, so it must run before clickedOn or push use them. push stores the
 * grab offset from that anchor, drag_to_position applies the offset and writes the element's
 * position or size, and clickOff ends the drag; both push and clickOff request a repaint of the
 * element.
 */
package qline.qdraw.desktop;

import qline.qdraw.elements.DesktopElement;
import qline.scm.Color;
import qline.scm.Graphics;

public class VButton {
	
	public static final int BUTTON_MOVE = 0;
	public static final int BUTTON_RIGHT_BORDER = 10;
	public static final int BUTTON_LEFT_BORDER = 11;
	public static final int BUTTON_TOP_BORDER = 12;
	public static final int BUTTON_BOTTOM_BORDER = 13;
	
	public static final int BUTTON_MARGIN = 5;
	
	private double x;
	private double y;
	/**
	 * Offset from the pointer to the anchor at push time, kept so that dragging moves the anchor
	 * by the pointer's motion instead of snapping it to the pointer.
	 */
	private double clickx;
	private double clicky;
	
	private int type;
	
	
	private VElement ve;
	private VDesktop vd;
	private DesktopEngine engine;
	
	private boolean pushed;
	private boolean doNotProcess = true;
	
	public VButton(VElement ve,VDesktop vd,DesktopEngine de,int type) {
		this.type = type;
		this.vd = vd;
		this.ve = ve;
		this.engine = de;
		pushed = false;
	}
	
	/**
	 * A left or right edge paired with a top or bottom edge sums to 22 to 24 and passes. The move
	 * handle never passes, since its sum is at most 13, and neither does a handle on another
	 * element.
	 */
	public boolean compatible(VButton b2) {
		if (b2.getVElement() != this.getVElement()) return false;
		int t1 = type;
		int t2 = b2.getType();
		if (t1+t2 < 22 || t1+t2 > 24) return false;
		return true;
	}

	public int getType() {
		return type;
	}
	public boolean isPushed() {
		return pushed;
	}
	
	
	public VElement getVElement() {
		return ve;
	}
	
	public int getCursor() {
		switch(type) {
			case BUTTON_RIGHT_BORDER: return 11;
			case BUTTON_LEFT_BORDER: return 10;
			case BUTTON_TOP_BORDER: return 8;
			case BUTTON_BOTTOM_BORDER: return 9;
			default: return 12;
		}
	}
	
	/**
	 * Returns a distance-like value, where smaller means nearer. The move handle gives a small
	 * constant inside the element box (half sizes w, h) and 100 outside it. An edge gives the
	 * zoomed distance across it or, beyond its ends, along it, whichever is larger. Example: a
	 * right edge at x 0.5 spanning y 0.2 to 0.5, with the pointer at 0.502, 0.3 and zoom 1000, is
	 * 0 along, so the result is 2.
	 */
	public double clickedOn(double px,double py) {
		switch(type) {
		case BUTTON_MOVE:
			double w = ve.getElement().width.getDouble()/engine.getSheetWidth()/2.0;
			double h = ve.getElement().height.getDouble()/engine.getSheetHeight()/2.0;
			if (Math.abs(px - x) < w && Math.abs(py - y) < h)
				return 0.008*(0.8+0.1*w*h);
			return 100;
		case BUTTON_RIGHT_BORDER:
		case BUTTON_LEFT_BORDER:
			double wzdluz = engine.getZoom()*Math.min(Math.abs(py-y),
			                  Math.abs(py-y - ve.getElement().height.getDouble()/engine.getSheetHeight()));
			if (py >= y && py <= y + ve.getElement().height.getDouble()/engine.getSheetHeight()) 
				wzdluz = 0;
			return Math.max(Math.abs(px-x)*engine.getZoom(),wzdluz);
		case BUTTON_TOP_BORDER:
		case BUTTON_BOTTOM_BORDER:
			double wszerz = engine.getZoom()*Math.min(Math.abs(px-x),
									Math.abs(px-x - ve.getElement().width.getDouble()/engine.getSheetWidth()));
			if (px - x >= 0 && px <= x + ve.getElement().width.getDouble()/engine.getSheetWidth())
				wszerz = 0;
			return Math.max(Math.abs(py-y)*engine.getZoom(),wszerz);

		}
		return 0;
	}
	
	public void push(double px,double py) {
		this.clickx = x - px;
		this.clicky = y - py;
		pushed = true;
		ve.getElement().needPaint();
	}
	
	public double clickedOnRightButton(double px,double py) {
		if (type == BUTTON_MOVE)
			return clickedOn(px,py);
		// Edges return 999, far above the move handle's in-box score.
		return 999;
	}
	
	public void clickOff() {
		pushed = false;
		ve.getElement().needPaint();
	}
	
	public void drag_to_position(double px, double py) {
		DesktopElement e = ve.getElement();

		px = px + clickx;
		py = py + clicky;

		switch(type) {
		case BUTTON_MOVE:
			double szer = e.width.getDouble()/engine.getSheetWidth();
			double wys = e.height.getDouble()/engine.getSheetHeight();
			// The anchor is the centre, so the corner lies half a size back and is kept on the
			// sheet. Example: width 0.2 with the anchor at 0.95 gives 0.85, clamped to 0.8.
			double nx = Math.max(0, Math.min(px-szer/2, 1-szer));
			double ny = Math.max(0, Math.min(py-wys/2, 1-wys));
			if (doNotProcess) {
				e.x.set(nx);
				e.y.set(ny);
			}
			else {
				e.x.set(processPosX(nx));
				e.y.set(processPosY(ny));
			}
			break;
		case BUTTON_RIGHT_BORDER:
			// The pointer is clamped between the left edge and 1, so the width never goes negative
			// and the element never passes the sheet's right side.
			double nw = (Math.max(e.x.getDouble(),Math.min(px,1))-e.x.getDouble())*engine.getSheetWidth();
			if (doNotProcess)
				e.width.set(nw);
			else
				e.width.set(processSize(nw));
			break;
		case BUTTON_LEFT_BORDER:
			// The right edge stays fixed while the left edge follows the pointer, clamped between
			// 0 and that right edge.
			double prawybrzeg = e.x.getDouble()+e.width.getDouble()/engine.getSheetWidth();
			nx = Math.min(prawybrzeg,Math.max(0,px));
			nw = (prawybrzeg - nx)*engine.getSheetWidth();
			if (doNotProcess) {
				e.width.set(nw);
				e.x.set(nx);
			}
			else {
				e.width.set(processSize(nw));
				e.x.set(processPosX(nx));
			}
			break;
		case BUTTON_TOP_BORDER:
			double dolnybrzeg = e.y.getDouble()+e.height.getDouble()/engine.getSheetHeight();
			ny = Math.min(dolnybrzeg,Math.max(0,py));
			double nh = (dolnybrzeg - ny)*engine.getSheetHeight();
			if (doNotProcess) {
				e.height.set(nh);
				e.y.set(ny);
			}
			else {
				e.height.set(processSize(nh));
				e.y.set(processPosY(ny));
			}
			break;
		case BUTTON_BOTTOM_BORDER:
			nh = (Math.max(e.y.getDouble(),Math.min(py,1))-e.y.getDouble())*engine.getSheetHeight();
			if (doNotProcess)
				e.height.set(nh);
			else
				e.height.set(processSize(nh));
			break;
		}
	}
	
	private double processSize(double s) {
		s = (double)(int)(s+0.5);
		return s;
	}
	
	private double processPosX(double s) {
		DesktopElement d = ve.getElement().getFather();
		return (double)(int)(0.5+s*d.width.getDouble())/d.width.getDouble();
		
	}
	
	private double processPosY(double s) {
		DesktopElement d = ve.getElement().getFather();
		return (double)(int)(0.5+s*d.height.getDouble())/d.height.getDouble();
	}
	
	public void paint(Graphics g) {
		DesktopElement e = ve.getElement();
		
		double startx = e.x.getDouble()*engine.getSheetWidth();
		double starty = e.y.getDouble()*engine.getSheetHeight();
		double width = e.width.getDouble();
		double height = e.height.getDouble();
		
		int d = 0;
		
		switch(type) {
		case BUTTON_MOVE:
			startx += width / 2;
			starty += height / 2;
			x = startx/engine.getSheetWidth();
			y = starty/engine.getSheetHeight();
			break;
		case BUTTON_RIGHT_BORDER:
			// The right edge anchors at the element's right side and falls through to the
			// left-edge drawing with d = -1. Its 2-pixel highlight then spans startx-2 to startx
			// instead of startx-1 to startx+1; the bottom edge does the same vertically.
			startx += width;
			d = -1;
		case BUTTON_LEFT_BORDER:
			x = startx/engine.getSheetWidth();
			y = starty/engine.getSheetHeight();
			// The yellow highlight is drawn only while this handle or the element's first button
			// is pushed.
			if (!((VButton)ve.getButtonsTable().get(0)).isPushed() && !pushed) break;
			g.setColor(Color.YELLOW);
			g.drawRect(vd.scalePosX(startx) + d -1, vd.scalePosY(starty)-1,2,vd.scaleSize(height)+2);
			break;
		case BUTTON_BOTTOM_BORDER:
			starty += height;
			d = -1;
		case BUTTON_TOP_BORDER:
			x = startx/engine.getSheetWidth();
			y = starty/engine.getSheetHeight();
			if (!((VButton)ve.getButtonsTable().get(0)).isPushed() && !pushed) break;
			g.setColor(Color.YELLOW);
			g.drawRect(vd.scalePosX(startx)-1, vd.scalePosY(starty) + d - 1,
			           vd.scaleSize(width)+2,2);
			break;
		}
	}
	
}

/*
 * Wraps a desktop element for display and editing on the desktop: it draws the frame, selection
 * dots, highlight and order-number badge over the element, and holds the drag state used to move
 * it. The constructor hands the engine to the element when the engine is active and, when it is
 * interactive, creates the VButton handles that the element's styles allow. A drag must start with
 * zeroDragValues, which records the start position; limitMovementX and limitMovementY then clip a
 * requested displacement, and performDrag applies it relative to that start.
 */
package qline.qdraw.desktop;

import qline.basics.Array;
import qline.qdraw.elements.DesktopElement;
import qline.scm.Color;
import qline.scm.Graphics;

/**
 * DESKTOP - VISIBLE ELEMENT
 * cechy:
 * Ka¿dy element eksportowany na pulpitcie dostaje element nadrzêdny z podstawow¹ obs³ug¹ graficzn¹.
 * Dzieki temu ka¿dy element pulpitu rozumie swoje po³o¿enie na pulpicie i mo¿e rysowaæ swoj¹
 * graficzn¹ reprezentacjê.
 */

public class VElement {

	private DesktopElement child;
	private VDesktop vd;
	/**
	 * Handles created in the constructor; the list stays empty when the engine is not interactive
	 * or the element is neither movable nor resizable.
	 */
	private Array buttonTable;
	private DesktopEngine engine;
	private boolean highlight;
	private boolean selected = false;


	/**
	 * Child's x and y at the start of a drag, as fractions of the father's size; only
	 * zeroDragValues sets them.
	 */
	private double dragStartPosX,dragStartPosY;



	VElement (DesktopEngine desktopEngine,DesktopElement childElement,VDesktop vd) {
		engine=desktopEngine;
		child=childElement;
		if (engine.isActive()) {
			childElement.setDesktopEngine(desktopEngine);
		}
		this.vd=vd;
		buttonTable=new Array();
		if (engine.isInteractive()) {
			if (childElement.hasStyle(DesktopElement.STYLE_MOVABLE)) {
				// One button for a movable element and four more for a resizable one; the numeric
				// codes are passed to VButton as they stand.
				buttonTable.add(new VButton(this,vd,engine,0));
			}

			if (childElement.hasStyle(DesktopElement.STYLE_RESIZABLE)) {
				buttonTable.add(new VButton(this,vd,engine,11));
				buttonTable.add(new VButton(this,vd,engine,10));

				buttonTable.add(new VButton(this,vd,engine,12));
				buttonTable.add(new VButton(this,vd,engine,13));
			}
		}
		highlight=false;

	}
	public void setHighlight(boolean highlighted) {
		// Repaints only on a real change, so repeated calls with the same value trigger no
		// repaint.
		if (highlighted!=highlight) {
			highlight=highlighted;
			child.needPaint();
		}
	}
	public void setSelected(boolean select) {
		// Unlike setHighlight, this always requests a repaint, even when the value is unchanged.
		selected=select;
		child.needPaint();
	}
	public boolean isSelected() {return selected;}
	public Array getButtonsTable() {return buttonTable;}
	/**
	 * @return element pulpitu, z którym obs³ugiwalny element jest zwi¹zany
	 */
	public DesktopElement getElement() {return child;}

	/**
	 * Rysowanie ramki elementu pulpitu wraz z zaznaczeniem, podœwietleniem i numerem.
	 * @param g gdzie rysowaæ
	 * @param isSelected czy ramka ma byæ rysowana kolorem zaznaczenia
	 */
	public void overPaint(Graphics g,boolean isSelected) {
		DesktopElement element=engine.getEditedElement();
		double x,y,w,h;
		int px,py,kx,ky;
		// child.x and child.y are fractions of the edited element's size, while width and height
		// are already absolute, so only the position is multiplied: for example x=0.25 on a width
		// of 200 gives 50.
		x=child.x.getDouble()*element.width.getDouble();
		y=child.y.getDouble()*element.height.getDouble();
		w=child.width.getDouble();
		h=child.height.getDouble();

		px=vd.scalePosX(x);
		py=vd.scalePosY(y);

		g.setColor(Color.BLUE);
		// The isSelected argument picks only the frame colour; the selected field drives the dot
		// pattern below.
		if (isSelected) g.setColor(Color.LIGHT_RED);

		kx=vd.scalePosX(x+w);
		ky=vd.scalePosY(y+h);
		g.drawTransparentRect(px,py,kx-px,ky-py);


		if (selected) {
			g.setColor(Color.CYAN);
			int nx,ny;
			// Two interleaved 6-pixel grids of single dots cover a selected element, cyan starting
			// 2 px in and white starting 5 px in.
			for (nx=px+2;nx<kx;nx+=6) {
				for (ny=py+2;ny<ky;ny+=6) {
					g.fillRect(nx,ny,1,1);
				}
			}
			g.setColor(Color.WHITE);
			for (nx=px+5;nx<kx;nx+=6) {
				for (ny=py+5;ny<ky;ny+=6) {
					g.fillRect(nx,ny,1,1);
				}
			}
		}

		if (highlight) {
			g.setColor(Color.YELLOW);
			// The highlight is two yellow outlines, one pixel inside and one pixel outside the
			// frame.
			g.drawTransparentRect(px+1,py+1,kx-px-2,ky-py-2);
			g.drawTransparentRect(px-1,py-1,kx-px+2,ky-py+2);
		}

		if (child.hasStyle(DesktopElement.STYLE_ORDERED)) {
			g.setFont(VDesktop.DESKTOP_FONT);
			String text = new String(child.number.getInt()+"");
			int rx=VDesktop.FONT_METRICS.getWidth(text);
			// The number badge goes in the bottom-right corner only when the scaled element is at
			// least 5 px wider than the text and 14 px tall, so it never spills outside a small
			// element.
			if ((vd.scaleSize(w)>=rx+5)&&(vd.scaleSize(h)>=14)) {

				g.setColor(Color.BLUE);
				g.drawRect(kx-rx-4,ky-13,rx+4,13);
				g.setColor(Color.YELLOW);
				g.fillRect(kx-rx-3,ky-12,rx+3,12);
				g.setColor(Color.BLACK);
				g.drawString(text,kx-rx-2,ky-2);
			}
		}

	}
	public double limitMovementX(double requested) {
		double min=0;
		// The displacement is in the father's units. A positive one is capped so the right edge
		// stays inside the father, and a negative one so the left edge does not pass zero. For
		// example, with a father width of 100, a start of 0.2 and a child width of 30, the cap is
		// 0.8*100-30=50.
		if (requested>=0) {
			min=Math.min (requested,
						  (1-dragStartPosX)*child.getFather().width.getDouble()-child.width.getDouble());
		} else {
			min=Math.max (requested,
						  -dragStartPosX*child.getFather().width.getDouble());
		}
		// The int cast truncates toward zero to a multiple of 1/father width: with a width of 100,
		// 12.345 becomes 1234/100=12.34.
		min= (int) (min*child.getFather().width.getDouble())/child.getFather().width.getDouble(); //przybli¿yc okolo piksela
		return min;
	}
	public double limitMovementY(double requested) {
		double min=0;
		// Same clamping and truncation as limitMovementX, applied along the father's height.
		if (requested>=0) {
			min=Math.min (requested,
						  (1-dragStartPosY)*child.getFather().height.getDouble()-child.height.getDouble());
		} else {
			min=Math.max (requested,
						  -dragStartPosY*child.getFather().height.getDouble());
		}
		min= (int) (min*child.getFather().height.getDouble() ) /child.getFather().height.getDouble(); //przybli¿yc okolo piksela
		return min;
	}

	public void performDrag(double reqx,double reqy) {
		// The displacement is turned back into a fraction of the father's size and added to the
		// start recorded by zeroDragValues, so repeated calls during one drag do not accumulate.
		double requestedPosX=dragStartPosX+reqx/child.getFather().width.getDouble();
		double requestedPosY=dragStartPosY+reqy/child.getFather().height.getDouble();

		child.x.set(requestedPosX);
		child.y.set(requestedPosY);
	}
	public void zeroDragValues() {

		// Must run before a drag begins; without it, the limits and performDrag work from the
		// previous drag's start, or from zero.
		dragStartPosX=child.x.getDouble();
		dragStartPosY=child.y.getDouble();
	}
}

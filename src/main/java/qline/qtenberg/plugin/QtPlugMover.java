/*
 * Lets the user drag an element inside its father. It outlines the element's absolute rectangle in
 * the button or highlight color, counts as hit only for a pointer inside that rectangle when a
 * father exists and is not of type 6, and clamps the dragged x and y so the element stays within
 * the father's width and height.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugButtonClient;
import qline.qtenberg.QtPlugHighlightpaintClient;
import qline.qtenberg.QtPlugOverpaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Graphics;

/**
 * przycisk przesuwający element w obrębie rodzica
 */
public class QtPlugMover extends QtPlugin implements QtPlugButtonClient,QtPlugOverpaintClient,QtPlugHighlightpaintClient
{
	/**
	 * Pointer minus the element's x and y at push, so the element keeps its grip point while
	 * dragged.
	 */
	protected double startdiffx;
	protected double startdiffy;

	/**
	 * Width and height are scaled stop minus scaled start, so both corners go through the same
	 * scaling.
	 */
	public void doPaint(Graphics g,QtElement e)
	{
		g.drawRect(paintS.scalePosX(getPaintStartX(e)),paintS.scalePosY(getPaintStartY(e)),paintS.scalePosX(getPaintStopX(e))- paintS.scalePosX(getPaintStartX(e)),paintS.scalePosY(getPaintStopY(e)) - paintS.scalePosY(getPaintStartY(e)));
	}

	public void overpaint(QtElement e,Graphics g)
	{
		g.setColor(QtConst.COLOR_BUTTON);
		doPaint(g,e);
	}

	public void highlightpaint(QtElement e,Graphics g)
	{
		g.setColor(QtConst.COLOR_BUTTON_HIGHLIGHT);
		doPaint(g,e);
	}

	public void setHighlight(QtElement e,boolean highlight)
	{
		paintS.needPaint(e,false);
	}

	protected double getPaintStartX(QtElement e)
	{
		return e.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
	}

	protected double getPaintStartY(QtElement e)
	{
		return e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
	}

	protected double getPaintStopX(QtElement e)
	{
		return e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)+e.getParamDouble(QtConst.PARAM_WIDTH);
	}

	protected double getPaintStopY(QtElement e)
	{
		return e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)+e.getParamDouble(QtConst.PARAM_HEIGHT);
	}

	public int getCursor(QtElement e)
	{
		return 13;
	}

	public double getDistance(QtElement e, double x, double y)
	{
		QtElement f = e.getFather();

		//bez rodzica nie da sie przesuwac
		if (f==null)
			return 2*buttonS.getClickTolerance();

		//rodzic typu 6 - tez nie przesuwamy
		if (f.getType()==6)
			return 2*buttonS.getClickTolerance();

		double x1,y1,x2,y2;

		x1 = getPaintStartX(e);
		y1 = getPaintStartY(e);

		x2 = getPaintStopX(e);
		y2 = getPaintStopY(e);

		// A miss returns twice the click tolerance; a hit returns the tolerance times 0.9 plus
		// (width+height)/10000, e.g. width 100 and height 50 give 0.915 times the tolerance, below
		// a miss while width plus height stays under 11000.
		if (! (x1 <= x && x <= x2 && y1 <= y && y <= y2) )
			return 2*buttonS.getClickTolerance();

		//im mniejszy element tym wiekszy priorytet
		return buttonS.getClickTolerance()*(0.9+e.getParamDouble(QtConst.PARAM_WIDTH)/10000+e.getParamDouble(QtConst.PARAM_HEIGHT)/10000);
	}

	public void push(QtElement e, double x, double y)
	{
		startdiffx = x-e.getParamDouble(QtConst.PARAM_X);
		startdiffy = y-e.getParamDouble(QtConst.PARAM_Y);
	}

	public void release(QtElement e)
	{}

	public void mouseDrag(QtElement e, double startx, double starty, double posx, double posy)
	{
		posx = posx - startdiffx;
		posy = posy - startdiffy;

		//pobiera sobie rodzica, i szuka jaki ma on rozmiar..
		QtElement f = e.getFather();
		double fatherw = f.getParamDouble(QtConst.PARAM_WIDTH);
		double fatherh = f.getParamDouble(QtConst.PARAM_HEIGHT);

		double w = e.getParamDouble(QtConst.PARAM_WIDTH);
		double h = e.getParamDouble(QtConst.PARAM_HEIGHT);

		// Example: father width 200, element width 50 and x after the offset 180 give
		// min(180,150)=150; when the element is wider than its father the upper bound is negative
		// and x becomes 0.
		e.setParam(QtConst.PARAM_X,Math.max(0,Math.min(posx, fatherw-w)));
		e.setParam(QtConst.PARAM_Y,Math.max(0,Math.min(posy,fatherh-h)));
	}
}

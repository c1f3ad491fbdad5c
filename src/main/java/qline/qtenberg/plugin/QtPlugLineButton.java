/*
 * Draws a draggable line handle over an element whose position on one axis is the element
 * parameter named by the init record's param entry, and dragging writes that parameter back. The
 * line is drawn through overpaint and highlightpaint in the button or highlight color, and
 * elements with a cell father are neither drawn nor hit. push records the offset that mouseDrag
 * later subtracts, so push must come before any drag.
 */
package qline.qtenberg.plugin;

import qline.basics.ReadOnlyRecord;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;
import qline.qtenberg.QtPlugButtonClient;
import qline.qtenberg.QtPlugHighlightpaintClient;
import qline.qtenberg.QtPlugOverpaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Graphics;

/**
 * przycisk w postaci linii (pionowej lub poziomej)<br>
 * przeciąganie zmienia parametr elementu wskazany w initRecordzie
 */
public class QtPlugLineButton extends QtPlugin implements QtPlugButtonClient,QtPlugOverpaintClient,QtPlugHighlightpaintClient
{
	/**
	 * Keys read from the init record; param, paintStart and paintLength name element parameters
	 * rather than holding values.
	 */
	public static String FIELD_PARAM = "param";
	public static String FIELD_ORIENTATION= "orientation";
	public static String FIELD_PAINT_START = "paintStart";
	public static String FIELD_PAINT_LENGTH= "paintLength";
	public static String FIELD_PREFIX= "element";


	/**
	 * Set once in init: orientation 0 gives a vertical line, whose x is the value and whose y runs
	 * from paint start over paint length; any other orientation swaps the axes.
	 */
	protected boolean vert;
	/**
	 * Offset between the pointer and the line value taken at push; mouseDrag subtracts it so the
	 * line keeps its distance from the pointer instead of jumping to it.
	 */
	protected double startdiff;
	String prefix = "";

	public boolean init(ReadOnlyRecord r,String name,QtEngine engine)
	{
		boolean res = super.init(r,name,engine);

		vert = ((initRecord.getInt(FIELD_ORIENTATION)==0) );

		prefix = initRecord.getString(FIELD_PREFIX,null);

		return res;
	}

	public void doPaint(QtElement e,Graphics g)
	{
		//nie rysuje dla elementów w komórce
		if (e.hasCellFather())
			return;

		g.drawLine(paintS.scalePosX(getPaintStartX(e)),paintS.scalePosY(getPaintStartY(e)),paintS.scalePosX(getPaintStopX(e)),paintS.scalePosY(getPaintStopY(e)));
	}

	public void overpaint(QtElement e,Graphics g)
	{
		if (e.hasCellFather())
			return;

		g.setColor(QtConst.COLOR_BUTTON);
		doPaint(e,g);
	}

	public void highlightpaint(QtElement e,Graphics g)
	{
		if (e.hasCellFather())
			return;

		g.setColor(QtConst.COLOR_BUTTON_HIGHLIGHT);
		doPaint(e,g);
	}

	public void setHighlight(QtElement e,boolean h)
	{
		paintS.needPaint(e,false);
	}

	/**
	 * Example, vertical line with value 40, paint start 10 and paint length 100: start is (40,10)
	 * and stop is (40,110).
	 */
	protected double getPaintStartX(QtElement e)
	{
		if (vert)
			return  getValue(e);
		else
			return  e.getParamDouble(initRecord.getString(FIELD_PAINT_START));
	}

	protected double getPaintStartY(QtElement e)
	{
		if (!vert)
			return  getValue(e);
		else
			return  e.getParamDouble(initRecord.getString(FIELD_PAINT_START));
	}

	protected double getPaintStopX(QtElement e)
	{
		if (vert)
			return  getValue(e);
		else
			return  e.getParamDouble(initRecord.getString(FIELD_PAINT_START))+e.getParamDouble(initRecord.getString(FIELD_PAINT_LENGTH));
	}

	protected double getPaintStopY(QtElement e)
	{
		if (!vert)
			return  getValue(e);
		else
			return  e.getParamDouble(initRecord.getString(FIELD_PAINT_START))+e.getParamDouble(initRecord.getString(FIELD_PAINT_LENGTH));
	}

	public int getCursor(QtElement e)
	{
		if (vert)
			return 11;
		else
			return 9;
	}

	public double getDistance(QtElement e, double x, double y)
	{
		if (e.hasCellFather())
			return 99999;
		
		double x1 = getPaintStartX(e);
		double y1 = getPaintStartY(e);

		double x2 = getPaintStopX(e);
		double y2 = getPaintStopY(e);

		// Each axis distance is the gap to the nearer end, or zero strictly between the ends, so
		// for a vertical line deltax is just the gap to its x. Example: line at x=40 from y=10 to
		// 110 and point (43,50) give 3 plus the area term.
		double deltax = Math.min(Math.abs(x1-x),Math.abs(x2-x));
		//wewnatrz zakresu odleglosc w x jest zerowa
		if (x1 < x && x < x2)
		deltax = 0;

		double deltay = Math.min(Math.abs(y1-y),Math.abs(y2-y));
		//wewnatrz zakresu odleglosc w y jest zerowa
		if (y1 < y && y < y2)
		deltay = 0;

		double field = e.getParamDouble(QtConst.PARAM_WIDTH)  * e.getParamDouble(QtConst.PARAM_HEIGHT);
		//mala poprawka od pola elementu - mniejsze elementy maja pierwszenstwo
		return Math.sqrt(deltax*deltax+deltay*deltay)+(field/1048575);
	}
	/**
	 * Example, vertical: value 40, pointer x=45 and absolute x minus x equal to 5 give startdiff
	 * 10; a drag to posx 60 then sets the value to 50.
	 */
	public void push(QtElement e, double x, double y)
	{
		if (vert)
			startdiff = x-getValue(e)+e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)-e.getParamDouble(QtConst.PARAM_X);
		else
			startdiff = y-getValue(e)+e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)-e.getParamDouble(QtConst.PARAM_Y);
	}
	public void release(QtElement e)
	{}
	public void mouseDrag(QtElement e, double startx, double starty, double posx, double posy)
	{
		double val =  posx;
		if (!vert)	val = posy;
		val = val -	startdiff;
		
		//nie pozwala zejsc ponizej 0
		setValue(e,Math.max(0,val));
	}
	protected void setValue(QtElement e,double val)
	{
		e.setParam(initRecord.getString(FIELD_PARAM),val);
	}
	protected double getValue(QtElement e)
	{
		return e.getParamDouble(initRecord.getString(FIELD_PARAM));
	}
}

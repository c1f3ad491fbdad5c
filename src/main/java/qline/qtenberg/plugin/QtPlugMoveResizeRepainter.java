/*
 * Repaints the area an element covered before and after a change of its x, y, width or height.
 * helloInCache seeds the old-position parameters and each change refreshes them, so every repaint
 * covers the union of the previous and current rectangles; rescale repaints the element itself.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugHelloClient;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugRescalingClient;
import qline.qtenberg.QtPlugin;

/**
 * QtPlugMoveResizeRepainter odświeża obszar zajmowany przez element
 * przed i po jego przesunięciu lub zmianie rozmiaru
 */
public class QtPlugMoveResizeRepainter extends QtPlugin implements QtPlugHelloClient, QtPlugRescalingClient
{
	public static int REPAINT_BONUS = 20;


	public void rescale(QtElement e)
	{
		paintS.needPaint(e,false);
	}

	public Array getChangeProcs()
	{
		Array procs = new Array();
		procs.add(new QtPlugMethod(QtConst.PARAM_X,this,"valuesChange"));
		procs.add(new QtPlugMethod(QtConst.PARAM_Y,this,"valuesChange"));
		procs.add(new QtPlugMethod(QtConst.PARAM_WIDTH,this,"valuesChange"));
		procs.add(new QtPlugMethod(QtConst.PARAM_HEIGHT,this,"valuesChange"));
		return procs;
	}

	/**
	 * Gives the first change after the element enters the cache an old rectangle to compare with.
	 */
	public void helloInCache(QtElement e)
	{
		e.setParam(QtConst.PARAM_OLD_X,e.getParamDouble(QtConst.PARAM_X));
		e.setParam(QtConst.PARAM_OLD_Y,e.getParamDouble(QtConst.PARAM_Y));
		e.setParam(QtConst.PARAM_OLD_WIDTH,e.getParamDouble(QtConst.PARAM_WIDTH));
		e.setParam(QtConst.PARAM_OLD_HEIGHT,e.getParamDouble(QtConst.PARAM_HEIGHT));
	}

	public void byebyeFromCache(QtElement e)
	{}

	public void valuesChange(QtElement e)
	{
		before(e.getName());
		double x1,y1,x2,y2;

		//obszar obejmujacy stare i nowe polozenie
		x1 = Math.min(e.getParamDouble(QtConst.PARAM_X),e.getParamDouble(QtConst.PARAM_OLD_X));
		// Bounds of the union of old and new rectangles; e.g. old x=10 width 20 and new x=25 width
		// 20 give x1=10, x2=45.
		x2 = Math.max(e.getParamDouble(QtConst.PARAM_X)+e.getParamDouble(QtConst.PARAM_WIDTH),e.getParamDouble(QtConst.PARAM_OLD_X)+e.getParamDouble(QtConst.PARAM_OLD_WIDTH));

		y1 = Math.min(e.getParamDouble(QtConst.PARAM_Y),e.getParamDouble(QtConst.PARAM_OLD_Y));
		y2 = Math.max(e.getParamDouble(QtConst.PARAM_Y)+e.getParamDouble(QtConst.PARAM_HEIGHT),e.getParamDouble(QtConst.PARAM_OLD_Y)+e.getParamDouble(QtConst.PARAM_OLD_HEIGHT));

		//przesuniecie do wspolrzednych bezwzglednych
		double xplus = e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)-e.getParamDouble(QtConst.PARAM_X);
		// Absolute minus local position gives the father's offset, which shifts the union into
		// absolute coordinates.
		double yplus = e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)-e.getParamDouble(QtConst.PARAM_Y);

		// Old values are overwritten only after the union is computed, so the next change starts
		// from this rectangle.
		e.setParam(QtConst.PARAM_OLD_X,e.getParamDouble(QtConst.PARAM_X));
		e.setParam(QtConst.PARAM_OLD_Y,e.getParamDouble(QtConst.PARAM_Y));
		e.setParam(QtConst.PARAM_OLD_WIDTH,e.getParamDouble(QtConst.PARAM_WIDTH));
		e.setParam(QtConst.PARAM_OLD_HEIGHT,e.getParamDouble(QtConst.PARAM_HEIGHT));

		// REPAINT_BONUS pixels, converted by pixelsToMM, widen the repaint area on every side.
		double margin = paintS.pixelsToMM(REPAINT_BONUS);
		paintS.needPaint(e,x1+xplus-margin,y1+yplus-margin,x2+xplus+margin,y2+yplus+margin);
		after();
	}
	private void before(String name)
	{};
	private void after()
	{};
}

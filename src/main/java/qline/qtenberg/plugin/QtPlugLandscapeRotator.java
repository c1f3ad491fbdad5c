/*
 * Switches an element between portrait and landscape when its landscape flag changes: the element,
 * its print area and every fragment of that area get width and height swapped and are moved to
 * 0,0. Nothing changes unless every check in tryRotate passes; the first failure shows a message
 * box and stops the method.
 */
package qline.qtenberg.plugin;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugin;
import qline.qwindows.MessageWindow;

/**
 * aktualizuje pozycje i wielkości aktualnego obiektu, jego obszaru druku
 * i ich fragmentów w wyniku zmiany orientacji
 */
public class QtPlugLandscapeRotator extends QtPlugin
{
	public static int REPAINT_BONUS = 20;




	public Array getChangeProcs()
	{
		Array procs = new Array();
		procs.add(new QtPlugMethod(QtConst.PARAM_IS_LANDSCAPE,this,"valuesChange"));
		return procs;
	}

	public void valuesChange(QtElement e)
	{
		//pobierz obszar druku
		QtElement printArea = (QtElement) e.getParamValue(QtConst.PARAM_PRINT_AREA);

		//pobierz kidki obszaru druku
		ReadOnlyArray frags = printArea.getParamArray(QtConst.PARAM_KIDS);

		//najpierw sprobuj poobracac wszystko
		boolean ok;

		// All checks run before any rotation, so an early return here or in the loop below leaves
		// every size untouched.
		ok = tryRotate(e);
		if (!ok)
			return;

		for (int i=0;i<frags.getSize();i++)
		{
			ok = tryRotate((QtElement) frags.get(i));
			if (!ok)
				return;
		}

		//teraz, skoro poszlo, to obracamy in real !
		for (int i=0;i<frags.getSize();i++)
			rotate((QtElement) frags.get(i));

		rotate(printArea);
		rotate(e);

		paintS.needPaintAll(e);
	}

	/**
	 * Checks that each kid still fits once width and height are swapped: its right edge is
	 * compared with the old height and its bottom edge with the old width. Example: for w=210,
	 * h=297 a kid at y=200 with height 50 reaches 250 > 210 and fails.
	 */
	public boolean tryRotate(QtElement e)
	{
		double w = e.getParamDouble(QtConst.PARAM_WIDTH);
		double h = e.getParamDouble(QtConst.PARAM_HEIGHT);
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);

		for (int i=0;i<kids.getSize();i++)
		{
			QtElement k = (QtElement)kids.get(i);

			double kx = k.getParamDouble(QtConst.PARAM_X);
			double ky = k.getParamDouble(QtConst.PARAM_Y);

			double kw = k.getParamDouble(QtConst.PARAM_WIDTH);
			double kh = k.getParamDouble(QtConst.PARAM_HEIGHT);
			
			if (kx+kw>h || ky+kh>w)
			{
				String mesg =
				QtConst.translate("Nie mo\u017cna zmieni\u0107 orientacji strony, gdy\u017c:\n przy nowym rozmiarze nie zmie\u015bci\u0142yby si\u0119 wszystkie\nelementy!\nnp.");
				// The element's number in the message is its index in its father's kids list plus
				// one.
				mesg += k.getName()+" ("+QtConst.translate("sprawd\u017a")+" "+e.getName()+" "+QtConst.translate("numer")+" "+(e.getFather().getParamArray(QtConst.PARAM_KIDS).find(e)+1)+")";

				Application.app.messageBox(
				null,QtConst.translate("Nie uda\u0142o si\u0119"),mesg ,MessageWindow.STYLE_OK);

				return false;
			}
		}
		return true;
	}

	/**
	 * Swaps the two sizes and puts the element at the origin, e.g. 210 x 297 becomes 297 x 210 at
	 * 0,0.
	 */
	public void rotate(QtElement e)
	{
		double w = e.getParamDouble(QtConst.PARAM_WIDTH);
		double h = e.getParamDouble(QtConst.PARAM_HEIGHT);

		e.setParam(QtConst.PARAM_X,0);
		e.setParam(QtConst.PARAM_Y,0);
		e.setParam(QtConst.PARAM_WIDTH,h);
		e.setParam(QtConst.PARAM_HEIGHT,w);
	}
}

/*
 * Registers a change handler for the cell-is-table parameter; when it fires, the changed element's
 * grandparent is marked for repainting through paintS.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugHelloClient;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugin;

public class QtPlugCellIsTableRepainter 
extends QtPlugin 
implements QtPlugHelloClient
{
	public void helloCreated(QtElement e)
	{
	}
	
	public Array getChangeProcs()
	{
		Array a = new Array();
		a.add(new QtPlugMethod(QtConst.PARAM_CELL_IS_TABLE, this, "tableChange"));
		return a;
	}
	
	public void helloInCache(QtElement e)
	{
	}
	
	public void byebyeFromCache(QtElement e)
	{
	}
	
	public void tableChange(QtElement e)
	{
		// The grandparent, not the changed element, goes to needPaint, so a missing father or
		// grandparent would fail here.
		QtElement table = e.getFather().getFather();
		paintS.needPaint(table, false);
	}
}

/*
 * Delete client that allows removal of any element without a cell father by taking it out of its
 * father's kids list.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugDeleteClient;
import qline.qtenberg.QtPlugin;

public class QtPlugSimpleDelete extends QtPlugin implements  QtPlugDeleteClient {
  
	public boolean isDeletable(QtElement e) {
		return !e.hasCellFather();
	}
  
	public void delete(QtElement e) {
    // The kids list is rebuilt and written back through setParam rather than edited where it sits.
    Array a = new Array(e.getFather().getParamArray(QtConst.PARAM_KIDS));
    a.remove(e);
    e.getFather().setParam(QtConst.PARAM_KIDS, a);
    // Identity check: if the deleted element was active, activation moves to whatever the element
    // param holds.
    if (engine.getActiveParam().get() == e)
      engine.activate((QtElement)engine.getElementParam().get());
  }
}

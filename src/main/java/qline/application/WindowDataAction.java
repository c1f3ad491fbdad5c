/*
 * Runnable that can also be handed a window and a data object.
 */
package qline.application;

import qline.qwindows.engine.Window;

public interface WindowDataAction extends Runnable {
	public void setParams(Window w);
	public void setData(Object data);
}

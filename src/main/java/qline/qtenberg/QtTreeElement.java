package qline.qtenberg;

import qline.basics.Array;
import qline.scm.Canvas;

/**
 * Node shown by QtTreeWindow; setRefreshMethod receives a callback that rebuilds this node's row
 * in its current expanded or collapsed state.
 */
public interface QtTreeElement{
	public Array getChildren();
	public String getName();
	public boolean isFolder();
	public void setRefreshMethod(Runnable refresh);
	public Canvas getCanvas();
	public void rightClick();
	public Object getValue();
	
}

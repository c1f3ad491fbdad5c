package qline.qtenberg;

import qline.qwindows.engine.Window;

///how plugin presents its parameters to the gui
public interface QtPlugPropertiesClient
{
	/**
	 * The caller supplies posx and action. The returned Window is the tab for sender.
	 */
	Window getWindowTab(QtElement sender,int posx,Runnable action);
}

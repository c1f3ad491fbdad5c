package qline.qtenberg;

import qline.basics.ReadOnlyRecord;
import qline.qwindows.engine.Window;
import qline.win.conductors.KeyShortcut;

///how plugin communicates with the engine
public interface QtPlugSetupServer
{
	/**
	 * These two calls bracket one new activation.
	 */
	void newActivationStarted();
	void newActivationFinished();
	void addElement(String name,ReadOnlyRecord red,String path);

	/**
	 * The name given here is the key later passed to removeToolWindow.
	 */
	void setToolWindow(String name,Window w);
	//removes such window, name is the same as in setToolWindow.
	void removeToolWindow(String name);
	void rebuildPrintoutStructureWindow();
	void setEnabledMetrics(boolean set);
	void setEnabledUndo(boolean set);
	void showHint(String s);

	Window getMainWindow();
	
	/**
	 * removeKeyShortcut takes the same KeyShortcut that was registered here.
	 */
	void addKeyShortcut(KeyShortcut ncs,Runnable task);
	void removeKeyShortcut(KeyShortcut kst);
}

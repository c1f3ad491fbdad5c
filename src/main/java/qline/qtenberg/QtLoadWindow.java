/*
 * A dialog for choosing a printout, titled with a translated prompt; on OK it copies the chosen
 * value from tempFile into the caller's Param.
 */
package qline.qtenberg;

import qline.basics.Param;
import qline.qwindows.engine.ClosableWindow;

/** <i>QtLoadWindow</i> is a window for choosing a printout to load.
 */

public class QtLoadWindow extends ClosableWindow {
		
	/**
	 * currentFile is the Param passed in by the caller; tempFile is the source read on OK.
	 */
	Param tempFile, currentFile;
	
	//=========================================================================

	public QtLoadWindow(Param currentFile) {
		super("QtLoad");
		this.currentFile = currentFile;
		setTitle(QtConst.translate("Wybierz wydruk"));
	}
	
	//=========================================================================

	public void _ok() {
		currentFile.set(tempFile.get());
	}
	
	//=========================================================================

}

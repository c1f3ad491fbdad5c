/*
 * Runs TransferEngine.exportAllData while a frozen FILEEX_INFO progress window shows the engine's
 * INFO messages.
 */
package qline.qdds;

import qline.application.ProgressInfoWindow;
import qline.basics.Param;
import qline.menu.DefaultMenuActionFunction;
import qline.recordedit.RecordEditTabDefBlock;

public class MenuActionTransferAll extends DefaultMenuActionFunction {

	/**
	 * Exports all data to other units
	 */
	 public void run()
	  {
	    RecordEditTabDefBlock retdb = new RecordEditTabDefBlock("FILEEX_INFO");
	    ProgressInfoWindow pi = new ProgressInfoWindow(
	    		this.mp, retdb, false);
	    Param p = pi.getOrCreateControlParam("INFO");
	    // The engine gets the progress window's frame as its modal parent, so its dialogs appear
	    // above that window.
	    TransferEngine engine = new TransferEngine(p, pi.getFrame());
		pi.runAndFreeze();
	    engine.exportAllData();
	    pi.unFreeze();
	  }
}

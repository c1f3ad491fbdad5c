/*
 * Record edit window meant to sit inside a parent window. It passes true to the superclass and
 * gives the parent to bromgr, so browsers created for it attach to that parent.
 */
package qline.recordedit;

import qline.qwindows.engine.Window;

public class EmbeddedRecordEditWindow extends RecordEditWindow {

	public EmbeddedRecordEditWindow(RecordEditTabDefBlock retdb, boolean readonly,
			int status, Window parentWindow) {
		super(retdb, readonly, status, parentWindow, true);
		bromgr.setParentWin(parentWindow);
	}

	public void runF2() {
		fldactmgr.run();
	}

}

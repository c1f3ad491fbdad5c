/*
 * Opens the browser's current row read-only in the record editor, or reports that no row is
 * current.
 */
package qline.browser.action.standard;

import qline.basics.Record;
import qline.recordedit.RecordEditWindow;

public class ViewBrowserAction extends DataAccessBrowserAction {

	public ViewBrowserAction() {
		
	}
	
	public void run() {
		if (!bw.getTable().isCurrent()) {
			noCurrentInfo();
			return;
		}
		runRecordEdit(new Record(bw.getTable().get()), true, RecordEditWindow.EDIT_STATUS_VIEW, 
				bw.getParentRelationData(), bw);
	}
	
}

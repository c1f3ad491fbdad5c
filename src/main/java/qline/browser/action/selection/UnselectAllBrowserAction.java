/*
 * Clears the whole selection in one call by deleting the selection table of the raw copy's
 * selection manager, with no per-row scan, while a wait window is shown. It returns true in every
 * case, so the base class accepts the transaction.
 */
package qline.browser.action.selection;

import qline.application.Application;
import qline.database.Table;
import qline.qwindows.ModalInfoWindow;
import qline.qwindows.engine.Window;

public class UnselectAllBrowserAction extends BasicSelectionBrowserAction
{

	public boolean runProcess()
	{
		ModalInfoWindow w = Application.app.showModalInfo(Window
				.getModalParentFromWindow(bw.getChildrenModalParent()),
				Application.app.translate("QLINE", ""),
				Application.app.translate("QLINE", "Trwa odznaczanie rekordów."));

		source.openTable();
		Table mainTable=source.getSelectionManager().getSelection().getTable();		
		mainTable.deleteTable();
		source.disposeTable();		
		
		Application.app.hideModalInfo(w);
		
		return true;
	}	
}

/*
 * Deselects the real rows from the browser's current row up to the start of the raw copy. The
 * copy's cursor is placed with search on the row current in the browser's live table, then walks
 * backwards with prev. It queues the RECID of each selected row and deletes the queue from the
 * selection table in blocks of OPERATION_BLOCK_SIZE. Returning false on cancel makes the base
 * class refuse the transaction.
 */
package qline.browser.action.selection;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.DualTable;
import qline.database.Table;
import qline.qwindows.engine.Window;

public class UnselectUpBrowserAction extends BasicSelectionBrowserAction
{
	private ValidatedProgressInfo vpi;

	public boolean runProcess()
	{
		
		vpi = new ValidatedProgressInfo(Window.getModalParentFromWindow(bw.getChildrenModalParent()),
				Application.app.translate("QLINE", "Odzaznaczanie rekordów powyżej bieżącego"), null,
				Application.app.translate("QLINE", "Rekordy sprawdzone:"),
				Application.app.translate("QLINE", "Rekordy zmienione:"),
				true
				);
		
		vpi.run();
		
		source.openTable();
		DualTable mainTable=source.getTable();		
		Table selTable=source.getSelectionManager().getSelection().getTable();

		DualTable originalTable = bw.getTableSource().getTable();

		// When the browser has no current row, currentRec stays null and that null is what search
		// receives.
		ReadOnlyRecord currentRec = null;
		if (originalTable.isCurrent())
		{
			currentRec=originalTable.getView();
		}		
		
		// The walk starts wherever search leaves the cursor, so that row is the first one
		// examined.
		mainTable.search(currentRec);

		Record searchRec=new Record();		
		Array delArr=null;
		
		while (mainTable.isCurrent() && !vpi.isCanceled())
		{			
			if(delArr == null) delArr=new Array();			
			
			ReadOnlyRecord r = mainTable.getView();			
			boolean virtual = r.get("__GRPLINE__") != null;			
			// Group lines, marked by a __GRPLINE__ value, are skipped; unselected rows are counted
			// but not queued.
			if(!virtual) 
			{
				long id = r.getLong("ID");
				boolean selected = r.get("SELECTED")!=null;
				searchRec.put("RECID", id);

				if(selected)
				{
					delArr.add(new Record(searchRec));
					vpi.incValidated();
				}
				vpi.inc();
			}
			mainTable.prev();
			
			// For example, 1100 selected rows above the start give two deletions of 500 here and a
			// final one of 100.
			if(delArr.getSize()>=OPERATION_BLOCK_SIZE)
			{
				selTable.deleteBlock(delArr);
				delArr=null;
			}
		}
		
		// On cancel the partial block is dropped, and the base class refuses the transaction
		// holding earlier deletions.
		if(!vpi.isCanceled())
		{
			if(delArr != null && delArr.getSize() >= 0)
			{
				selTable.deleteBlock(delArr);				
			}
		}		
		
		source.disposeTable();

		vpi.stop();
		
		return !vpi.isCanceled();
	}
	
}

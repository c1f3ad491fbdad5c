/*
 * Selects the real rows from the browser's current row up to the start of the raw copy. The copy's
 * cursor is placed with search on the row current in the browser's live table, then walks
 * backwards with prev. It queues the RECID of each unselected row and adds the queue to the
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

public class SelectUpBrowserAction extends BasicSelectionBrowserAction
{
	private ValidatedProgressInfo vpi;

	public boolean runProcess()
	{
		vpi = new ValidatedProgressInfo(Window.getModalParentFromWindow(bw.getChildrenModalParent()),
				Application.app.translate("QLINE", "Zaznaczanie rekordów powyżej bieżącego"), null,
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
		Array addArr=null;
		
		while (mainTable.isCurrent() && !vpi.isCanceled())
		{			
			if(addArr == null) addArr=new Array();			
			
			ReadOnlyRecord r = mainTable.getView();			
			boolean virtual = r.get("__GRPLINE__") != null;			
			// Group lines, marked by a __GRPLINE__ value, are skipped; selected rows are counted
			// but not queued.
			if(!virtual) 
			{
				long id = r.getLong("ID");
				boolean selected = r.get("SELECTED")!=null;
				searchRec.put("RECID", id);

				if(!selected)
				{
					addArr.add(new Record(searchRec));
					vpi.incValidated();
				}
				vpi.inc();
			}
			mainTable.prev();			
			
			// For example, 700 unselected rows above the start give one block of 500 here and a
			// final block of 200.
			if(addArr.getSize()>=OPERATION_BLOCK_SIZE)
			{
				selTable.addBlock(addArr);
				addArr=null;
			}
		}
		
		// On cancel the partial block is dropped, and the base class refuses the transaction
		// holding earlier blocks.
		if(!vpi.isCanceled())
		{
			if(addArr != null && addArr.getSize() >= 0)
			{
				selTable.addBlock(addArr);				
			}
		}
		source.disposeTable();

		vpi.stop();
		
		return !vpi.isCanceled();
	}	
}

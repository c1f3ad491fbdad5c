/*
 * Inverts the selection of every real row in the raw copy. RECIDs of unselected rows are queued
 * for adding to the selection table, and RECIDs of selected rows are queued for deletion. Each
 * queue is sent in blocks of OPERATION_BLOCK_SIZE. Returning false on cancel makes the base class
 * refuse the transaction.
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

public class InvertAllBrowserAction extends BasicSelectionBrowserAction
{
	private ValidatedProgressInfo vpi;

	public boolean runProcess()
	{
		
		vpi = new ValidatedProgressInfo(Window.getModalParentFromWindow(bw.getChildrenModalParent()),
				Application.app.translate("QLINE", "Odwrócenie zaznaczeń wszystkich rekordów"), null,
				Application.app.translate("QLINE", "Rekordy sprawdzone:"),
				Application.app.translate("QLINE", "Rekordy zaznaczone:"),
				true
				);
		
		vpi.run();
		
		source.openTable();
		DualTable mainTable=source.getTable();		
		Table selTable=source.getSelectionManager().getSelection().getTable();

		// searchRec is reused for every row and only its RECID changes; each queued entry is built
		// from it with new Record.
		Record searchRec=new Record();		
		
		Array addArr=null, delArr=null;
		
		while (mainTable.isCurrent() && !vpi.isCanceled())
		{			
			// A queue set to null after a block was sent is recreated here on the next pass.
			if(addArr == null) addArr=new Array();			
			if(delArr == null) delArr=new Array();
			
			ReadOnlyRecord r = mainTable.getView();			
			boolean virtual = r.get("__GRPLINE__") != null;			
			if(!virtual) 
			{
				long id = r.getLong("ID");
				searchRec.put("RECID", id);
				boolean selected = r.get("SELECTED")!=null;

				if(!selected)
				{
					addArr.add(new Record(searchRec));
					vpi.incValidated();
				}
				else
				{
					delArr.add(new Record(searchRec));
				}
				vpi.inc();
			}
			mainTable.next();
			
			// Queues are checked after each step; for example, the 500th unselected row sends the
			// add queue and it restarts empty.
			if(addArr.getSize()>=OPERATION_BLOCK_SIZE)
			{
				selTable.addBlock(addArr);
				addArr=null;
			}
			
			if(delArr.getSize()>=OPERATION_BLOCK_SIZE)
			{
				selTable.deleteBlock(delArr);
				delArr=null;
			}
		}
		
		// On cancel the partial queues are not sent; blocks already sent remain in the
		// transaction, which the base class then refuses.
		if(!vpi.isCanceled())
		{
			if(addArr != null && addArr.getSize() >= 0)
			{
				selTable.addBlock(addArr);				
			}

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

/*
 * Selects every real row in the raw copy. It walks the whole table and queues the RECID of each
 * unselected row, adding the queue to the selection table in blocks of OPERATION_BLOCK_SIZE. Rows
 * already selected are counted but not queued. Returning false on cancel makes the base class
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

public class SelectAllBrowserAction extends BasicSelectionBrowserAction
{
	private ValidatedProgressInfo vpi;

	public boolean runProcess()
	{
		vpi = new ValidatedProgressInfo(Window.getModalParentFromWindow(bw.getChildrenModalParent()),
				Application.app.translate("QLINE", "Zaznaczanie wszystkich rekordów"), null,
				Application.app.translate("QLINE", "Rekordy sprawdzone:"),
				Application.app.translate("QLINE", "Rekordy zmienione:"),
				true
				);
		
		vpi.run();
		
		source.openTable();
		DualTable mainTable=source.getTable();		
		Table selTable=source.getSelectionManager().getSelection().getTable();

		Record searchRec=new Record();		
		// The queue is created lazily and set to null after each block, so it is recreated on the
		// next pass.
		Array addArr=null;
		
		while (mainTable.isCurrent() && !vpi.isCanceled())
		{			
			if(addArr == null) addArr=new Array();			
			
			ReadOnlyRecord r = mainTable.getView();			
			// Rows holding a __GRPLINE__ value are group lines and are neither counted nor
			// selected.
			boolean virtual = r.get("__GRPLINE__") != null;			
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
			mainTable.next();
			
			// For example, 1200 unselected rows give two blocks of 500 inside the loop and a final
			// block of 200 after it.
			if(addArr.getSize()>=OPERATION_BLOCK_SIZE)
			{
				selTable.addBlock(addArr);
				addArr=null;
			}
		}
		
		// On cancel the partial block is dropped; the transaction holding the earlier blocks is
		// refused by the base class.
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

/*
 * Counts the visible real rows, and how many of them carry a SELECTED value, by walking the raw
 * copy under a cancelable progress dialog. Group lines are skipped. dispose always refuses the
 * transaction, and it runs a CounterRunner on the browser only when the count finished without a
 * cancel.
 */
package qline.browser.action.selection;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.ReadOnlyRecord;
import qline.browser.action.standard.recordcounter.CounterRunner;
import qline.database.DualTable;
import qline.qwindows.engine.Window;

public class CountRecordsBrowserAction extends BasicSelectionBrowserAction
{
	private ValidatedProgressInfo vpi;
	private long allCount;
	private long selectedCount;

	public boolean runProcess()
	{
		
		vpi = new ValidatedProgressInfo(Window.getModalParentFromWindow(bw.getChildrenModalParent()),
				Application.app.translate("QLINE", "Zliczanie rekordów"), null,
				Application.app.translate("QLINE", "Rekordy widoczne:"),
				Application.app.translate("QLINE", "Rekordy zaznaczone:"),
				true
				);
		
		vpi.run();
		
		source.openTable();
		DualTable mainTable=source.getTable();		
		source.getSelectionManager().getSelection().getTable();

		// The walk stops at the table's end or on cancel; inc counts each real row and
		// incValidated each selected one.
		while (mainTable.isCurrent() && !vpi.isCanceled())
		{			
			ReadOnlyRecord r = mainTable.getView();			
			// Rows holding a __GRPLINE__ value are group lines and are not counted.
			boolean virtual = r.get("__GRPLINE__") != null;			
			if(!virtual) 
			{
				long id = r.getLong("ID");
				boolean selected = r.get("SELECTED")!=null;
				
				if(selected)vpi.incValidated();
				vpi.inc();
			}
			mainTable.next();
		}
		source.disposeTable();		

		vpi.stop();
		
		// Totals are read after the dialog stops; for example, 10 real rows with 3 selected give
		// allCount 10 and selectedCount 3.
		allCount=vpi.getValue();
		selectedCount=vpi.getValidated();
		
		return !vpi.isCanceled();
	}
	

	protected void dispose(boolean acceptTransaction)
	{
		// false is passed whatever runProcess returned, so the transaction is always refused; the
		// flag only decides whether the counter runs.
		super.dispose(false);
		
		if (acceptTransaction)
		{
			CounterRunner cr=new CounterRunner(bw);
			cr.run();
		}
	}
}

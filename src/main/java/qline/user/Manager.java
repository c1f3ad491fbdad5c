/*
 * Abstract base for user-admin panels, holding the selected param and the owning window. Its
 * static helpers build record-edit windows from named tab definitions. getRecEditConfig loads the
 * definition, runs its lookups on a copy of setRec, picks the status and returns the configured
 * window.
 */
package qline.user;

import qline.application.Application;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.Component;

public abstract class Manager 
{
	protected Param selected;
	protected Window w;

	public Manager(Param selected, Window w)
	{
		this.selected = selected;
		this.w = w;
	}

	public abstract Component getButtonsManager();

	public static RecordEditWindow getRecEditConfig(String tabDefName, ReadOnlyRecord setRec, int status, Transaction tr)
	{
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tabDefName);
		// An unknown definition name yields null, which callers must handle before running the
		// window.
		if(tabdef == null) return null;
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
		Record r = (setRec == null) ? new Record() : new Record(setRec);
		recdef.runLookups(r, Application.app);
		// -1: derive the status from whether a record was given
		if(status == -1) status = (setRec == null) ? RecordEditWindow.EDIT_STATUS_INSERT : RecordEditWindow.EDIT_STATUS_MODIFY;
		// Only status EDIT_STATUS_VIEW sets the boolean flag; statuses EDIT_STATUS_INSERT and EDIT_STATUS_MODIFY both pass false.
		RecordEditWindow recEd = new RecordEditWindow(recdef, status == RecordEditWindow.EDIT_STATUS_VIEW, status);
		recEd.setRecord(r);
		if(tr != null) recEd.setTransaction(tr);
		return recEd;
	}

	public static RecordEditWindow getRecEditConfig(String tabDefName, ReadOnlyRecord setRec)
	{
		// Shortcut for callers that fix neither a status nor a transaction.
		return getRecEditConfig(tabDefName, setRec, -1, null);
	}
}

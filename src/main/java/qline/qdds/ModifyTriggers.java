/*
 * Vetoes modify and delete on a table's records using TransferAgent's lock and ownership checks,
 * with a message box for each refusal. register(tabName) installs both handlers for one table and
 * must be called once per table; the no-argument register does nothing. Each handler first refuses
 * locked records unless adminMode is set. It then allows the change only when mayChange holds.
 */
package qline.qdds;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.browser.triggers.BeforeDeleteTriggerPlugin;
import qline.browser.triggers.BeforeDeleteTriggerResult;
import qline.browser.triggers.BeforeDeleteTriggerSelector;
import qline.browser.triggers.BeforeModifyTriggerPlugin;
import qline.browser.triggers.BeforeModifyTriggerResult;
import qline.browser.triggers.BeforeModifyTriggerSelector;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;

/**
 * Vetoes modify and delete of records that are locked, or owned by another unit and not locked
 * remotely by this transaction, unless TransferAgent.adminMode is set.
 */
public class ModifyTriggers extends DefaultTriggerSet implements BeforeModifyTriggerPlugin, BeforeDeleteTriggerPlugin{

	public void register(String tabName)
	  {
	    // Both registrations are kept through addHandle with the same selector argument, so modify
	    // and delete are guarded alike.
	    addHandle(TriggerManager.register(new BeforeModifyTriggerSelector(tabName, 3), this, true));

	    addHandle(TriggerManager.register(new BeforeDeleteTriggerSelector(tabName, 3), this, true));
	  }


	@Override
	public void register() {
		//NOP
	}
	
	/**
	 * The owner may change the record, and another unit once this transaction holds the record's
	 * remote lock (TransferAgent takes it when the browser locks the row, before this trigger).
	 */
	private static boolean mayChange(Transaction tr, RecordEditTabDefBlock retdb, ReadOnlyRecord record) {
		return TransferAgent.canModify(record) || TransferAgent.adminMode
				|| TransferAgent.lockedByMe(tr, retdb.getTabDefinitionBlock().getBaseTableName(), record);
	}

	//przed zmianą rekordu
	@Override
	public BeforeModifyTriggerResult runBeforeModifyRecord(Transaction tr,
			RecordEditTabDefBlock retdb, ReadOnlyRecord record, Window parentw) {

	    // Computed before the lock check, but used only when the record is not locked.
	    boolean domodify = mayChange(tr, retdb, record);
	    
	    // A locked record is refused even for its owner unless adminMode is set. It gets the lock
	    // message rather than the ownership message.
	    if (TransferAgent.recordLocked(record) && !TransferAgent.adminMode)
	    {
	    	Application.app.messageBox(Window.getModalParentFromWindow(parentw), 
	        "TransferAgent", 
	        Application.app.translate("QDDS", "Nie można zmodyfikować rekordu, gdyż inna jednostka zablokowała i go zmiania!"),
	        MessageWindow.STYLE_OK);
	    	return new BeforeModifyTriggerResult(false);
	    }
	    System.out.println("ModifyTrigger");

	    // An ownership refusal is reported here, and domodify (false) becomes the result.
	    if (!(domodify)) {
	      Application.app.messageBox(Window.getModalParentFromWindow(parentw), 
	        "TransferAgent", 
	        Application.app.translate("QDDS", "Nie można zmodyfikować rekordu, gdyż inna jednostka jest jego właścicielem"),
	        MessageWindow.STYLE_OK);
	    }
	    return new BeforeModifyTriggerResult(domodify);
	}

	//przed usunięciem rekordu
	@Override
	public BeforeDeleteTriggerResult runBeforeDeleteRecord(Transaction tr,
			RecordEditTabDefBlock retdb, ReadOnlyRecord record, Window parentw,
			BrowserWindow browser) {
		
	    System.out.println("ModifyTrigger");
	    
	    // The same permission rule as for modify, with the table name taken from retdb's base
	    // table.
	    boolean dodelete = mayChange(tr, retdb, record);
	    
	    // The lock check comes before ownership, as in modify, so a locked record owned by another
	    // unit shows only the lock message.
	    if (TransferAgent.recordLocked(record) && !TransferAgent.adminMode)
	    {
	    	Application.app.messageBox(Window.getModalParentFromWindow(parentw), 
	        "TransferAgent", 
	        Application.app.translate("QDDS", "Nie można usunąć rekordu, gdyż inna jednostka zablokowała i go zmiania!"),
	        MessageWindow.STYLE_OK);
	    	return new BeforeDeleteTriggerResult(false);
	    }
	    
	    
	    // Any refusal shows a message; an allowed delete returns silently.
	    if (!(dodelete)) {
	      Application.app.messageBox(Window.getModalParentFromWindow(parentw), 
	        "TransferAgent", 
	        Application.app.translate("QDDS", "Nie można usunąć rekordu, gdyż inna jednostka jest jego właścicielem"),
	        MessageWindow.STYLE_OK);
	    }
	    return new BeforeDeleteTriggerResult(dodelete);

	}

}

/*
 * Bridges browser record triggers to the audit Tracer. register creates the Tracer and subscribes
 * this object to the three trigger kinds. Each handler then passes the operation type, the
 * browser's transaction, the table definition and the before and after record images to
 * Tracer.tracer.logAction.
 */
package qline.traces;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.browser.triggers.AfterInsertTriggerPlugin;
import qline.browser.triggers.AfterInsertTriggerResult;
import qline.browser.triggers.AfterInsertTriggerSelector;
import qline.browser.triggers.AfterModifyTriggerPlugin;
import qline.browser.triggers.AfterModifyTriggerResult;
import qline.browser.triggers.AfterModifyTriggerSelector;
import qline.browser.triggers.BeforeDeleteTriggerPlugin;
import qline.browser.triggers.BeforeDeleteTriggerResult;
import qline.browser.triggers.BeforeDeleteTriggerSelector;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.trigger.DefaultTriggerSet;

/**
 * Joins the audit trail to the browsers: creates the Tracer (traces.cfg) and hands it every record
 * inserted, modified or deleted in a browser, in the browser's transaction. The results are null,
 * so the browsers go on as without it.
 */
public class TracesTriggerSet extends DefaultTriggerSet
		implements AfterInsertTriggerPlugin, AfterModifyTriggerPlugin, BeforeDeleteTriggerPlugin {

	public void register() {
		// The new instance is not held here; the handlers reach the tracer only through the static
		// Tracer.tracer.
		new Tracer();
		addPlugin(new AfterInsertTriggerSelector(null), this, false);
		addPlugin(new AfterModifyTriggerSelector(null), this, false);
		addPlugin(new BeforeDeleteTriggerSelector(null), this, false);
	}

	public AfterInsertTriggerResult runAfterInsertRecord(Transaction tr, BrowserTabDefBlock btdf,
			ReadOnlyRecord record, Window parentw) {
		// An insert has no earlier state, so the before image is null and the inserted record is
		// the after image.
		Tracer.tracer.logAction(Tracer.OPERATION_TYPE_INSERT, tr, btdf.getTabDefinitionBlock(), null, record);
		return null;
	}

	public AfterModifyTriggerResult runAfterModifyRecord(Transaction tr, BrowserTabDefBlock btdf,
			ReadOnlyRecord recbef, ReadOnlyRecord recaft, Window parentw) {
		// Both images are passed, in the same before-then-after order as the insert and delete
		// handlers.
		Tracer.tracer.logAction(Tracer.OPERATION_TYPE_MODIFY, tr, btdf.getTabDefinitionBlock(), recbef, recaft);
		return null;
	}

	public BeforeDeleteTriggerResult runBeforeDeleteRecord(Transaction tr, RecordEditTabDefBlock retdb,
			ReadOnlyRecord record, Window parentw, BrowserWindow browser) {
		// This runs before the row is removed, so the record goes in as the before image with a
		// null after image.
		Tracer.tracer.logAction(Tracer.OPERATION_TYPE_DELETE, tr, retdb.getTabDefinitionBlock(), record, null);
		return null;
	}
}

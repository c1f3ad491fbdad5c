/*
 * Runs the action registered for whichever field the record manager reports as current, after
 * preparing that field's control parameter and giving the action the field control manager.
 * Nothing happens when there is no current field or no action for it.
 */
package qline.recordedit;

import qline.basics.Record;
import qline.recordedit.action.FieldAssociatedAction;

public class RecordEditFieldAssociatedActionManager implements Runnable
	{
	private FieldControlManager fldMgr;

	private Record actions;

	public RecordEditFieldAssociatedActionManager(FieldControlManager m)
		{
		this.fldMgr = m;
		this.actions = new Record();
		}

	public void addAction(String fieldId, FieldAssociatedAction action)
		{
		this.actions.put(fieldId, action);
		}

	@Override
	public void run()
		{
		final RecordEditRecordManager recMgr = this.fldMgr.getRecordEditRecordManager();
		final String fieldId = this.fldMgr.getRecordEditRecordManager().getCurrentFieldId();
		if (fieldId == null)
			return;

		final FieldAssociatedAction action = (FieldAssociatedAction) this.actions.get(fieldId);
		if (action == null)
			return;
		this.fldMgr.getRecordEditParamsManager().getOrCreateControlParam(fieldId); // Parameter vorbereiten
		action.setManagers(this.fldMgr);
		// Focushandling zeitweise aussetzen
		recMgr.disableFocusCheck();
		try
			{
			action.run();
			}
		finally
			{
			recMgr.enableFocusCheck();
			}
		}

	}

/*
 * Builds the mail client screen as a record-edit window from the MAIL_CLIENT_WND tab definition,
 * opened in insert mode on an empty record. Its exit and receive buttons are rebound to doExit and
 * doReceive. doExit closes the edit window; doReceive downloads mail for every configured account
 * through ReceiveManager. runAtPoint shows the inner edit window, so that window is what the user
 * sees.
 */
package qline.email.client;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.email.EMailPropertiesEngine;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.action.ProcButtonFieldAction;
import qline.scm.ModalParent;
import qline.scm.Point;

public class MailClientWindow extends ClosableWindow
{
	private RecordEditWindow recEd;
	private Window parentWindow;
	private ReadOnlyRecord params;
	private EMailPropertiesEngine propEngine;
	
	public MailClientWindow(Window parentWindow)
	{
		this(null, parentWindow);
	}
	
	/**
	 * params may be null, as it is from the one-argument constructor; it is stored here but not
	 * read by this class.
	 */
	public MailClientWindow(ReadOnlyRecord params, Window parentWindow)
	{
		super("MailClient");

		this.parentWindow = parentWindow;
		propEngine = new EMailPropertiesEngine();
		this.params = params;
		
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock("MAIL_CLIENT_WND");
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);

		recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
		Record r = new Record();
		recEd.setRecord(r);
		// The buttons are bound to this object's methods by name string, so doExit and doReceive
		// must keep these names.
		recEd.getButtonFieldActionManager().getActionInfo("EXIT_BUTTON").getAction().replaceProc(new ProcButtonFieldAction(new MethodProc(this, "doExit")));
		recEd.getButtonFieldActionManager().getActionInfo("RECEIVE_BUTTON").getAction().replaceProc(new ProcButtonFieldAction(new MethodProc(this, "doReceive")));
	}
	
	public void runAtPoint(ModalParent mp, Window parentWin, Point p)
	{
		recEd.runAtPoint(mp, parentWin, p);
	}
	
	public void doReceive()
	{
		// The edit window is passed as the parent for the progress and error windows
		// ReceiveManager opens.
		ReceiveManager recMan = new ReceiveManager(recEd);
		recMan.receiveAll();
	}
	
	public void doExit()
	{
		recEd._runClose();
	}
	
	public void _runProperties()
	{
	}
}

/*
 * Modal editor for one user's record, with hooks that subclasses override. runAtPoint shows recEd,
 * passes a non-null result to accept, and then fires selected's change procs whether or not the
 * edit was confirmed. accept writes the fields into the selected UserInfo and saves it through
 * UsersEngine with retries. On success it refreshes the parent and the user data.
 */
package qline.user;

import qline.application.Application;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;
import qline.scm.Point;

public class EditUserWindow extends ClosableWindow
{
	/**
	 * Holds the UserInfo being edited; for subclasses it holds the node the dialog acts on.
	 */
	protected Param selected;
	protected RecordEditWindow recEd;

	public EditUserWindow(Param selected)
	{
		super("EditUserWindow");
		this.selected = selected;

		UserInfo ui = (UserInfo)selected.get();

		// Starts from a copy of the user's record, so the editor shows the current values.
		Record setRec = new Record(ui.getRecord());

		if (ui.getFather() != null) {
			setRec.put("FATHERNAME", ui.getFather().getName());
		}
		recEd = Manager.getRecEditConfig("USER_EDIT", setRec, RecordEditWindow.EDIT_STATUS_MODIFY, null);
	}

	public void runAtPoint(ModalParent mp, Window parentw, Point p)
	{
		recEd.runAtPoint(mp, parentw, p);
		if(recEd.getResult() != null)
		{
			accept(mp, recEd.getResult());
		}
		selected.runChangeProc();
	}

	protected void accept(ModalParent mp, ReadOnlyRecord res)
	{
		Record result = new Record(res);
		result.put("QLOGIN", result.getString("QLOGIN", "").toUpperCase());
		UsersEngine ue = Application.app.getUsersEngine();
		UserInfo user = (UserInfo)selected.get();
		user.setFirstName(result.getString("NAME"));
		user.setLastName(result.getString("LASTNAME"));
		user.setLogin(result.getString("QLOGIN"));
		user.setAdditionalData(result);
		user.setExpiring(result);
		int prob = 3;
		boolean saved;
		user.setTryLogin(result);
		// retry the update up to three times
		while(!(saved = ue.changeUserData(user)) && prob>0) prob--;

		if(!saved)
		{
			Application.app.messageBox(mp, Application.app.translate("QLINE", "Błąd"), Application.app.translate("QLINE", "Nie powiodła się modyfikacja użytkownika (?) "), MessageWindow.STYLE_OK);
		}
		else
		{
			// The parent's cached entry for this child is refreshed before the parent itself.
			user.getFather().refreshChildUser(user);
			user.getFather().refresh();
			ue.refreshUsersData();
		}
	}
}

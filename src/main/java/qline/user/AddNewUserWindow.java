/*
 * Dialog for creating a user or group beneath the node in selected, which acts as the parent. The
 * constructor replaces the inherited USER_EDIT editor with an insert editor prefilled with the
 * parent's name. accept validates the login, builds the new UserInfo and, on success, attaches it
 * to the parent.
 */
package qline.user;

import qline.application.Application;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.MessageWindow;
import qline.scm.ModalParent;
import qline.win.bricks.Password;
import qline.recordedit.RecordEditWindow;

public class AddNewUserWindow extends EditUserWindow 
{
	private boolean grupa;

	public AddNewUserWindow(Param selected, boolean grupa)
	{
		super(selected);

		this.grupa = grupa;

		Record setRec = new Record();
		setRec.put("FATHERNAME", ((UserInfo)selected.get()).getName());
		setRec.put("ISGROUP", grupa ? 1 : 0);
		recEd = Manager.getRecEditConfig(grupa ? "GROUP_INSERT" : "USER_INSERT", setRec, RecordEditWindow.EDIT_STATUS_INSERT, null);
	}

	protected void accept(ModalParent mp, ReadOnlyRecord res)
	{
		Record result = new Record(res);
		// Logins are stored in upper case, so the uniqueness check sees them in the same form.
		result.put("QLOGIN", result.getString("QLOGIN", "").toUpperCase());
		if(Application.app.getUsersEngine().isLoginUsed(result.getString("QLOGIN", "")))
		{
			Application.app.messageBox(mp, Application.app.translate("QLINE", "Błąd"), Application.app.translate("QLINE","Grupa / Użytkownik o takim LOGINIE już istnieje"), MessageWindow.STYLE_OK);
			return;
		}
		UsersEngine ue = Application.app.getUsersEngine();
		Record r = new Record(result);
		// Only users get a password, stored as the BigInteger produced by Password.
		if(!grupa) r.put("PASSWORD", new Password(result.getString("PASSWORD", "") ).getBigInteger());
		r.put("FATHERID", ((UserInfo)selected.get()).getId());
		r.put("QLOGIN", result.get("QLOGIN"));
		r.put("ISGROUP", grupa ? 0 : 1);
		UserInfo u = new UserInfo(r.makeFinal());
		// retry the insert up to three times
		int prob = 3;
		boolean ok;
		while(!(ok = ue.addUser(u)) && prob>0) prob--;

		if(!ok)
		{
			Application.app.messageBox(mp, Application.app.translate("QLINE", "Błąd"), Application.app.translate("QLINE", "Nie powiodło się utworzenie użytkownika (?) "), MessageWindow.STYLE_OK);
		}
		else 
			((UserInfo)selected.get()).addChild(u);
	}
}

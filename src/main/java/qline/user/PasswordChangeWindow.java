/*
 * Lets a user change their password. A PASSWORD_EDIT record form, prefilled with the login, is
 * run, and its result is checked against the stored password before the new one is saved through
 * the users engine.
 */
package qline.user;

import java.math.BigInteger;

import qline.application.Application;
import qline.basics.Date;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.win.bricks.Password;

public class PasswordChangeWindow extends ClosableWindow {

	protected UserInfo ui;
	protected RecordEditWindow recEd;
	
	
	/**
	 * The Param must hold a UserInfo; anything else fails the cast.
	 */
	public PasswordChangeWindow(Param selected) {
		this((UserInfo) selected.get());
	}

	
	public PasswordChangeWindow(UserInfo ui) {
		super("PasswordChangeWindow");
		this.ui = ui;
		Record setRec = new Record();
		setRec.put("QLOGIN", ui.getName());
		
		recEd = Manager.getRecEditConfig("PASSWORD_EDIT", setRec, RecordEditWindow.EDIT_STATUS_INSERT, null);
	}
	
	
	@Override
	public void runAtPoint(ModalParent mp, Window parentw, Point p) {
		recEd.runAtPoint(mp, parent, p);
		// accept runs only when the form returned a record; otherwise the stored password is left
		// as it was.
		if(recEd.getResult() != null)
			accept(mp, recEd.getResult());
	}
	
	
	protected void accept(ModalParent mp, ReadOnlyRecord res) {
		Record result = new Record(res);
		UsersEngine ue= Application.app.getUsersEngine();

		String s = "";
		Object pass = ui.getPassword();
		// The stored password is kept as a number in text form. OLD_PASS, defaulting to an empty
		// string, must match it, or the change stops with an error.
		Password p = new Password(new BigInteger(pass.toString()));
		if (!p.compare(result.getString("OLD_PASS", s))) {
			Application.app.messageBox(mp, Application.app.translate("QLINE", "Błąd"), Application.app.translate("QLINE",
				"Poprzednie hasło zostało podane niepoprawnie.\nHasło nie zostało zmienione."), MessageWindow.STYLE_OK);
			return;
		}
		ui.setPassword(new Password(result.getString("PASSWORD")).getBigInteger());
		ui.setDatePassChange(Date.getCurrent().getDayNumber());
		// up to three retries of the user data update
		int prob = 3;
		boolean saved;
		// changeUserData is called at most four times: the first try plus one more for each of the
		// three decrements of prob. saved holds the outcome of the last call.
		while (!(saved = ue.changeUserData(ui)) && prob > 0) {
			--prob;
		}
		if (!saved)
			Application.app.messageBox(mp, Application.app.translate("QLINE", "Błąd"), Application.app.translate("QLINE", "Nie powiodła się modyfikacja użytkownika."), MessageWindow.STYLE_OK);
		else {
			Application.app.messageBox(mp, Application.app.translate("QLINE", "Zmiana hasła"), Application.app.translate("QLINE", "Hasło użytkownika zostało zmienione."), MessageWindow.STYLE_OK);
			ui.getFather().refresh();
		}
	}
	
}

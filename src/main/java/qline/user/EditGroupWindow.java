/*
 * Edit dialog for a group, built on EditUserWindow's run-then-accept flow. The constructor swaps
 * in a GROUP_EDIT editor, or no editor for the root group ALL, in which case runAtPoint only shows
 * a notice. accept copies the new login and the extra data into the selected UserInfo and saves it
 * through UsersEngine.
 */
package qline.user;

import qline.application.Application;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.recordedit.RecordEditWindow;

public class EditGroupWindow extends EditUserWindow {
	public EditGroupWindow(Param selected) 
	{
		super(selected); 
		
		Record setRec = new Record();
		UserInfo ui = (UserInfo)selected.get();
		if (ui.getFather() != null) {
			setRec.put("FATHERNAME", ui.getFather().getName());
		}
		// The field is prefilled from getName, while accept reads it back as the login.
		setRec.put("QLOGIN", ui.getName());
		setRec.put("ISGROUP", 1);

		// the root group ALL cannot be edited
		if (!ui.getLogin().equals("ALL")) {
			recEd = Manager.getRecEditConfig("GROUP_EDIT", setRec, RecordEditWindow.EDIT_STATUS_INSERT, null);
		} else {
			recEd = null;
		} 
    } 

	public void runAtPoint(ModalParent mp, Window parentw, Point p) 
	{ 
		if (recEd != null) {
			super.runAtPoint(mp, parentw, p); 
		} else {
			Application.app.messageBox(Window.getModalParentFromWindow(parentw), Application.app.translate("QLINE", "Uwaga"), Application.app.translate("QLINE", "Nie można edytować grupy ")+ "ALL", MessageWindow.STYLE_OK); 

		}
		
	} 
	
	protected void accept(ModalParent mp, ReadOnlyRecord res) 
	{ 
		UserInfo ui = (UserInfo)selected.get(); 

		ui.setLogin(res.getString("QLOGIN")); 
		ui.setAdditionalData(res); 

		String login = res.getString("QLOGIN", ""); 

		UsersEngine ue = Application.app.getUsersEngine(); 
		// retry the update up to three times
		int prob = 3; 
		boolean ok;
		while(!(ok = ue.changeUserData(ui)) && prob>0) prob--; 

		if(!ok) { 
			Application.app.messageBox(mp, Application.app.translate("QLINE", "Błąd"), Application.app.translate("QLINE", "Nie powiodła się modyfikacja użytkownika (grupy)"), MessageWindow.STYLE_OK); 
		} else { 
			ui.setLogin(login); 
		} 
		// super.runAtPoint fires the change procs again after accept returns, so on this path they
		// run twice.
		selected.runChangeProc(); 
		ue.refreshUsersData(); 
		ui.getFather().refresh();
	} 
}

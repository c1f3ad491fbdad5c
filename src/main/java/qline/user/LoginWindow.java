/*
 * Start-up window that either checks a login or shows a plain welcome, when the users engine
 * reports no users under the super user. The constructor initialises the users engine and lays out
 * an optional logo, the fields and the buttons in one horizontal panel. It binds Escape and the
 * cancel button to _exit. _change keeps the start button enabled only while both params hold
 * values. _ok checks the login, applies the password-expiry rules and ends the modal loop on
 * success.
 */
package qline.user;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Date;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.io.File;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.PasswordField;
import qline.win.bricks.QImage;
import qline.win.bricks.StringEdit;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

public class LoginWindow extends Window
{
	/**
	 * Both params are created only in the login branch, and _change and _ok run only there.
	 */
	private Param username;
	private Param passwd;
	private Action action;

	public LoginWindow()
	{
		super("Login");
		Application.app.getUsersEngine().initUsersEngine();

		boolean anyUser = Application.app.getUsersEngine().isAnyUser(Application.app.getUsersEngine().getSuperUser());

		SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
		s.setGap(new Dimension(5,5));

		File f = new File("pic/application.gif");
		if(f.exists()) s.add(new QImage("pic/application.gif"));

		if(anyUser)
		{
			 username = new Param();
			 passwd = new Param(new String(""));
			 setTitle(Application.app.translate("QLINE", "Login"));
			s.add(new Label(Application.app.translate("QLINE", "Identyfikator:")));
			s.add(new StringEdit(username, 20, 20));
			s.add(new Label(Application.app.translate("QLINE", "Hasło:")));
			s.add(new PasswordField(passwd, false));
			username.addChangeProc(new MethodProc(this, "_change"));
			passwd.addChangeProc(new MethodProc(this, "_change"));
			action = new Action(new MethodProc(this, "_ok"), true, Application.app.translate("QLINE", "Rozpocznij pracę"));
			s.add(new Button(action));
			// Sets the button's initial state before any typing.
			_change();
		}
		else
		{
			// no users defined yet: just a welcome screen
			setTitle(Application.app.translate("QLINE", "Powitanie"));
			// Here the start button just closes the modal window, with no credentials.
			action = new Action(new MethodProc(frame, "stopModal"), true, Application.app.translate("QLINE", "Rozpocznij pracę"));
			s.add(new Button(action));
		}
		frame.setChild(s);
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), new MethodProc(this, "_exit"));

		Action cancel = new Action(new MethodProc(this, "_exit"), true, Application.app.translate("QLINE", "Koniec"));
		s.add(new Button(cancel));
	}

	public void _exit()
	{
		// Ends the whole process, not just this window.
		System.exit(0);
	}

	public void _change()
	{
		if((username.getString() != null) && (passwd.get() != null))
		{
			action.setEnabled(true);
		}
		else action.setEnabled(false);
	}

	public void _ok()
	{
		// The existence check uses the login in upper case, the form in which new logins are
		// stored.
		boolean loginexists = Application.app.getUsersEngine().isLoginUsed(username.getString().toUpperCase());
		if(!loginexists)
			Application.app.messageBox(frame, Application.app.translate("QLINE", "Błąd"), Application.app.translate("QLINE", "Nieprawidłowy identyfikator"), MessageWindow.STYLE_OK);
		else
		{
			// login receives the name as typed and the password Param itself.
			if(Application.app.getUsersEngine().login(username.getString(), passwd))
			{
				UserInfo ui = Application.app.getUser();
				// A zero from getPassExpired means no expiry check; otherwise the stored day
				// number is compared with today's.
				if(ui.getPassExpired()!=0)
				{
					if(ui.getDateExpired() < Date.getCurrent().getDayNumber())
					{
						// With no logins left, the message is shown and stopModal is not called,
						// so the window stays open.
						if(ui.getLeftLogin()==0)
						{
							Application.app.messageBox(frame, Application.app.translate("QLINE", "Hasło wygasło"),
								Application.app.translate("QLINE", "Ważność hasło wygasła. Nie ma już możliwości pracy."), MessageWindow.STYLE_OK);
						}
						else
						{
							// MessageWindow.YES: the user chose to change the password now
							if(Application.app.messageBox(frame, Application.app.translate("QLINE", "Hasło wygasło"),
							Application.app.translate("QLINE","Ważność hasło wygasła. Pozostało/a jeszcze " + ui.getLeftLogin() + " możliwość/ci wejścia.\nCzy chcesz teraz zmienić hasło?"), MessageWindow.STYLE_YES_NO)==MessageWindow.YES)
							{
								new PasswordChangeWindow(ui).runCenter(frame, null);
								frame.stopModal();
							}
							else
							{
								// Example: with 2 logins left, a user who declines has 1 saved
								// before entering.
								ui.setLeftLogin(ui.getLeftLogin() - 1);
								Application.app.getUsersEngine().changeUserData(ui);
								frame.stopModal();
							}
						}
					}
					else
					{
						frame.stopModal();
					}
				}
				else
				{
					frame.stopModal();
				}
				// a good password clears the failed attempts, after the writes of ui above
				new PasswordManager().unlock(ui.getLogin());
			}
			else
			{
				PasswordManager pm = new PasswordManager();
				// Records a failed attempt against the login in upper case.
				pm.lock(username.getString().toUpperCase());
				Application.app.messageBox(frame, Application.app.translate("QLINE", "Błąd"), Application.app.translate("QLINE", "Nieprawidłowe hasło"), MessageWindow.STYLE_OK);
			}
		}
	}
}

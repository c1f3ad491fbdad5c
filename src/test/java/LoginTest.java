import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.KeyEvent;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import programtest.Users;
import qline.application.Application;
import qline.application.ParamsToolkit;

/**
 * Login with a user in USERS: a blocked account and a wrong password are refused, the right one
 * opens the main menu, clears the failed logins and keeps the user's own parameters under his login.
 */
public class LoginTest {

	@Test
	public void refusesABlockedAccountAndAWrongPasswordAndAcceptsTheRightOne() throws InterruptedException {
		ProgramDriver.emptyTables("USERS");
		// a user made as the user administration window makes one, in an application without a frame
		Users.application();
		// JAN new to the parameters too: his node and his name in them removed
		Application.app.initParamsEngine();
		new ParamsToolkit().removeUser("JAN");
		ProgramDriver.sql("DELETE FROM PARAMS_NAMES WHERE \"NAME\"='JAN'");
		Application.app.getParamsEngine().clearNamesCache();
		Users.make("JAN", "tajne", null);
		Users.make("EWA", "haslo", null);
		Application.app.dispose();
		// EWA's account blocked, two failed logins of JAN in an earlier session
		ProgramDriver.sql("UPDATE USERS SET \"BLOCK_LOGIN\"=1 WHERE \"QLOGIN\"='EWA'",
				"UPDATE USERS SET \"TRY_LOGIN\"=2 WHERE \"QLOGIN\"='JAN'");

		Thread program = ProgramDriver.startInBackground(() -> new Start("./"));
		ProgramDriver.waitForWindow("Login");
		ProgramDriver.type("ewa");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		refused("haslo");

		// back to the identifier: JAN, a wrong password
		ProgramDriver.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
		ProgramDriver.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
		ProgramDriver.keys(KeyEvent.VK_BACK_SPACE, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_BACK_SPACE);
		ProgramDriver.type("jan");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		for (int i = 0; i < 5; i++)
			ProgramDriver.keys(KeyEvent.VK_BACK_SPACE);
		refused("zle");
		assertFalse(ProgramDriver.windowTitles().contains("Menu g\u0142\u00f3wne"));

		// back to the password field, the right password, start
		ProgramDriver.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
		ProgramDriver.keys(KeyEvent.VK_BACK_SPACE, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_BACK_SPACE);
		ProgramDriver.type("tajne");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Menu g\u0142\u00f3wne");
		assertEquals("JAN", Application.app.getUserName());
		assertEquals("[0]", ProgramDriver.column("SELECT \"TRY_LOGIN\" FROM USERS WHERE \"QLOGIN\"='JAN'").toString());
		// a parameter of the user (as the default tax form stores its code) read back from the table
		Application.app.getParamsEngine().put("LoginTest", "7kraj", true);
		Application.app.getParamsEngine().clearNamesCache();
		assertEquals("7kraj", Application.app.getParamsEngine().get("LoginTest", true));

		Controls.leave(program, 1);
	}

	/** The password typed, start, and the login refused with an error. */
	private static void refused(String password) {
		ProgramDriver.type(password);
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("B\u0142\u0105d");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("B\u0142\u0105d");
	}
}

/*
 * Makes user JAN with a known password, logs in as him and opens the password change window twice
 * from the users menu. The first try uses a wrong old password and expects an error window with
 * the stored password unchanged; the second uses the right one and expects the stored password to
 * match the new one. stored() re-reads the users' data on each call, so every check sees what the
 * window has written.
 */
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigInteger;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import programtest.Users;
import qline.application.Application;
import qline.win.bricks.Password;

/**
 * SYS PASSWD: a wrong old password is refused and nothing changes; with the right one the new
 * password is stored and the old one no longer matches.
 */
public class PasswordChangeTest {

	@Test
	public void changesThePasswordOnlyWithTheRightOldOne() throws InterruptedException {
		ProgramDriver.emptyTables("USERS");
		Application setup = Users.application();
		Users.make("JAN", "tajne", null);
		// The setup application is disposed of before Start builds the program's own.
		setup.dispose();

		Thread program = ProgramDriver.startInBackground(() -> new Start("./"));
		Controls.login("jan", "tajne");
		ProgramDriver.keys(KeyEvent.VK_U);
		ProgramDriver.waitForWindow("U\u017cytkownicy i licencja");

		ProgramDriver.keys(KeyEvent.VK_H);
		ProgramDriver.waitForWindow("Zmiana has\u0142a");
		ProgramDriver.type("zle");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("nowe");
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.waitForWindow("B\u0142\u0105d");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("B\u0142\u0105d");
		assertTrue(stored().compare("tajne"));

		ProgramDriver.keys(KeyEvent.VK_H);
		ProgramDriver.waitForWindow("Zmiana has\u0142a");
		ProgramDriver.type("tajne");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("nowe");
		ProgramDriver.keys(KeyEvent.VK_F10);
		// Polled rather than asserted at once, because the save follows the F10 key; each check
		// re-reads the password through stored().
		ProgramDriver.waitFor(() -> !stored().compare("tajne"), "the new password");
		assertTrue(stored().compare("nowe"));
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("Zmiana has\u0142a");

		Controls.leave(program, 2);
	}

	private static Password stored() {
		Application.app.getUsersEngine().refreshUsersData();
		return new Password((BigInteger) Users.find("JAN").getPassword());
	}
}

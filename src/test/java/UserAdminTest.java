import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigInteger;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import programtest.Users;
import qline.application.Application;
import qline.user.UserInfo;
import qline.win.bricks.Password;

/**
 * SYS USERADMIN: a user made in the user administration window (its toolbar button, its form) is
 * stored in USERS with its password coded, in the group selected in the tree, and removed.
 */
public class UserAdminTest {

	@Test
	public void makesAUserInTheSelectedGroup() throws InterruptedException {
		Thread program = Controls.welcome();
		ProgramDriver.keys(KeyEvent.VK_U);
		ProgramDriver.waitForWindow("U\u017cytkownicy i licencja");
		ProgramDriver.keys(KeyEvent.VK_G);
		ProgramDriver.waitForWindow("Zarz\u0105dzanie u\u017cytkownikami programu");
		Controls.click("Dodanie u\u017cytkownika");
		ProgramDriver.waitForWindow("Nowy u\u017cytkownik");
		ProgramDriver.type("ewa");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_TAB);
		ProgramDriver.type("haslo1");
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.waitForNoWindow("Nowy u\u017cytkownik");

		Application.app.getUsersEngine().refreshUsersData();
		UserInfo ewa = Users.find("EWA");
		assertFalse(ewa.isFolder());
		assertEquals(Users.find("ALL").getId(), ewa.getFatherId());
		Password stored = new Password((BigInteger) ewa.getPassword());
		assertTrue(stored.compare("haslo1"));
		assertFalse(stored.compare("haslo2"));

		// a node of the tree is removed after the users were read again (as the edit windows do)
		Application.app.getUsersEngine().refreshUsersData();
		assertTrue(Application.app.getUsersEngine().removeUser(ewa));
		assertNull(Users.find("EWA"));

		Controls.leave(program, 3);
	}
}

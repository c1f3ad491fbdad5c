/*
 * Checks how the rights that UserADMRights stores for a user combine with the rights of that
 * user's group. The class setup empties USERS and ADM_RIGHTS, makes the group KSIEGOWI with
 * members JAN and EWA, and stores two group rows and one own row for EWA under one menu. The tests
 * then read rights back through a fresh UserADMRights, an ADMRightsChecker or an ActionADMManager.
 * All tests share the application in app and the rows written at setup, so the delete test works
 * on OtherMenu and then checks that EWA's MENU row survived.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import programtest.ProgramDriver;
import programtest.Users;
import qline.adm.ADMParentObject;
import qline.adm.ADMRightsChecker;
import qline.adm.ADMTableArray;
import qline.adm.ActionADMManager;
import qline.adm.UserADMRights;
import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/**
 * Rights of ADM_RIGHTS through groups: a user takes the rows of its groups, its own row wins, the
 * rights are read only with ADM on, restoring a group's rights clears its users' rows too, and a
 * refused action cannot be enabled.
 */
public class RightsRulesTest {

	private static Application app;
	/**
	 * The parent object that every helper without a parent argument writes to and reads from.
	 */
	private static final ADMParentObject MENU = MenuRightsTest.menu("UsersMenu");

	@BeforeClass
	public static void users() {
		// Emptied before any user is made, so Users.find sees only the users created here and no
		// older rights rows are read.
		ProgramDriver.emptyTables("USERS", "ADM_RIGHTS");
		app = Users.application();
		Users.make("KSIEGOWI", null, null);
		Users.make("JAN", "tajne", "KSIEGOWI");
		Users.make("EWA", "tajne", "KSIEGOWI");
		// Group rows: license is enabled and not visible, tabrights is visible and not enabled.
		// EWA's own license row, with both set to 0, applies to EWA only.
		put(MENU, "KSIEGOWI", "license", 1, 0);
		put(MENU, "KSIEGOWI", "tabrights", 0, 1);
		put(MENU, "EWA", "license", 0, 0);
	}

	@AfterClass
	public static void close() {
		app.dispose();
	}

	/** A row as the rights window stores it for that user or group. */
	private static void put(ADMParentObject parent, String login, String object, int enabled, int visible) {
		// Each call stores a one-element array for that parent through a UserADMRights opened with
		// true, and disposes it before returning.
		Record r = new Record();
		r.put("QUSER", login);
		r.put("OBJECT_PARENT_ID", parent.getADMId());
		r.put("OBJECT_ID", object);
		r.put("ENABLED", enabled);
		r.put("VISABLED", visible);
		UserADMRights rights = new UserADMRights(Users.find(login), true);
		rights.putADMTableArray(parent, Array.createOneElementArray(r));
		rights.dispose();
	}

	private static ReadOnlyRecord right(String login, String object, boolean on) {
		return right(MENU, login, object, on);
	}

	private static ReadOnlyRecord right(ADMParentObject parent, String login, String object, boolean on) {
		// The flag is passed as the ADM switch; with false the test expects no row at all. The
		// array is taken before dispose and the record is read from it afterwards.
		UserADMRights rights = new UserADMRights(Users.find(login), on);
		ADMTableArray a = rights.getADMTableArray(parent);
		rights.dispose();
		return a.getADMObjectRightsRecord(object);
	}

	@Test
	public void aUserTakesTheRowsOfItsGroupAndItsOwnRowWins() {
		// JAN has no own row, so license comes from the group row with ENABLED 1 and no COLOR.
		// EWA's own row gives 0 and carries a COLOR.
		assertEquals(1, right("JAN", "license", true).getInt("ENABLED"));
		assertNull(right("JAN", "license", true).get("COLOR"));
		assertEquals(0, right("EWA", "license", true).getInt("ENABLED"));
		assertNotNull(right("EWA", "license", true).get("COLOR"));
		// Neither JAN nor its group has a passwd row, and with ADM off even license gives null.
		assertNull(right("JAN", "passwd", true));
		assertNull(right("JAN", "license", false));
	}

	@Test
	public void theCheckerLooksUpTheGroupsOfTheLoggedInUser() {
		// The checker reads the logged-in user set here. canView follows ENABLED: tabrights
		// (ENABLED 0, VISABLED 1) is refused, and license (ENABLED 1, VISABLED 0) is allowed.
		app.setUser(Users.find("JAN"));
		ADMRightsChecker checker = new ADMRightsChecker();
		checker.open();
		assertFalse(checker.canView(MENU.getADMId(), "tabrights"));
		assertTrue(checker.canView(MENU.getADMId(), "license"));
		checker.dispose();
	}

	@Test
	public void aRefusedActionStaysDisabled() {
		// JAN's record is the inherited group row (ENABLED 1, VISABLED 0, no COLOR), and
		// setEnabled(true) leaves the action disabled. EWA's own row (both 0, with COLOR) lets
		// setEnabled turn it off and back on.
		ActionADMManager a = new ActionADMManager(new Action(), right("JAN", "license", true), "license");
		a.setEnabled(true);
		assertFalse(a.isEnabled());
		ActionADMManager b = new ActionADMManager(new Action(), right("EWA", "license", true), "license");
		b.setEnabled(false);
		assertFalse(b.isEnabled());
		b.setEnabled(true);
		assertTrue(b.isEnabled());
	}

	@Test
	public void restoringAGroupsRightsClearsItsUsersRows() {
		ADMParentObject other = MenuRightsTest.menu("OtherMenu");
		put(other, "KSIEGOWI", "passwd", 1, 1);
		put(other, "EWA", "passwd", 0, 0);
		UserADMRights rights = new UserADMRights(Users.find("KSIEGOWI"), true);
		// Deleting the group's rights on OtherMenu removes both the group's passwd row and EWA's
		// own row. JAN, who only inherited, reads null too.
		rights.deleteGroupRights(other, Users.find("KSIEGOWI"));
		rights.dispose();
		assertNull(right(other, "EWA", "passwd", true));
		assertNull(right(other, "JAN", "passwd", true));
		assertNotNull(right("EWA", "license", true));
	}

	/**
	 * The timeout fails the test instead of letting it wait if reading ADAM's rights never
	 * returns.
	 */
	@Test(timeout = 60000)
	public void aUserWhoseGroupWasDeletedStillGetsItsRights() {
		Users.make("ZNIKLA", null, null);
		Users.make("ADAM", "tajne", "ZNIKLA");
		put(MENU, "ADAM", "license", 0, 1);
		// ZNIKLA is deleted by SQL after ADAM and ADAM's own row exist, so ADAM's father is gone
		// when VISABLED 1 is read back.
		ProgramDriver.sql("DELETE FROM USERS WHERE \"QLOGIN\"='ZNIKLA'");
		assertEquals(1, right("ADAM", "license", true).getInt("VISABLED"));
	}
}

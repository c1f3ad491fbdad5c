import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import programtest.Users;
import qline.adm.ADMParentObject;
import qline.adm.UserADMRights;
import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;

/**
 * Rights on (the rights configuration, ADM = "true"): a menu item refused to a group in ADM_RIGHTS
 * is disabled for a user of that group; the other items stay enabled.
 */
public class MenuRightsTest {

	@Test
	public void refusesAMenuItemToAUserOfTheGroup() throws Exception {
		ProgramDriver.emptyTables("USERS", "ADM_RIGHTS");
		Application setup = Users.application();
		Users.make("KSIEGOWI", null, null);
		Users.make("JAN", "tajne", "KSIEGOWI");
		// stored as the rights window stores it (ADMManager._saveADM)
		Record refused = new Record();
		refused.put("QUSER", "KSIEGOWI");
		refused.put("OBJECT_PARENT_ID", "UsersMenu");
		refused.put("OBJECT_ID", "license");
		refused.put("ENABLED", 1);
		refused.put("VISABLED", 0);
		UserADMRights rights = new UserADMRights(Users.find("KSIEGOWI"), true);
		rights.putADMTableArray(menu("UsersMenu"), Array.createOneElementArray(refused));
		rights.dispose();
		setup.dispose();

		Users.useRightsConfiguration();
		Thread program = ProgramDriver.startInBackground(() -> new Start("./"));
		Controls.login("jan", "tajne");
		assertTrue(Application.app.isADMOn());
		ProgramDriver.keys(KeyEvent.VK_U);
		ProgramDriver.waitForWindow("U\u017cytkownicy i licencja");
		assertFalse(Controls.action("Licencja").isEnabled());
		assertTrue(Controls.action("Prawa do tabel").isEnabled());

		Controls.leave(program, 2);
	}

	/** A protected window of this ADM id, as a menu window is. */
	static ADMParentObject menu(String id) {
		return new ADMParentObject() {
			public void setADMId(String admId) {
			}

			public String getADMId() {
				return id;
			}

			public ReadOnlyArray getProtectedChildrenObjects() {
				return null;
			}
		};
	}
}

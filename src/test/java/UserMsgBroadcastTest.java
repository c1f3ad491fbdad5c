import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import programtest.Users;
import qline.application.Application;
import qline.broadcast.UserMsgBroadcastWindow;
import qline.scm.Component;
import qline.win.bricks.StringEdit;

/**
 * User messages over UDP on loopback (app/broadcast.txt) from the mail menu's "Komunikaty": a
 * message to the logged-in user's group reaches the message panel on the desktop, one for another
 * user is filtered out.
 */
public class UserMsgBroadcastTest {

	@Test
	public void onlyTheMessageForTheUsersGroupIsShown() {
		ProgramDriver.emptyTables("USERS");
		Users.application();
		Users.make("KSIEGOWI", null, null);
		Users.make("JAN", "tajne", "KSIEGOWI");
		Application.app.dispose();
		ProgramDriver.startInBackground(() -> new Start("./"));
		Controls.login("jan", "tajne");
		ProgramDriver.keys(KeyEvent.VK_M);
		ProgramDriver.waitForWindow("Poczta i replikacja");
		send("OBCY", "nie do mnie");
		// to JAN's group
		send("KSIEGOWI", "zebranie o 10");
		UserMsgBroadcastWindow shown = ProgramDriver.find(UserMsgBroadcastWindow.class, w -> true);
		ProgramDriver.waitFor(() -> "zebranie o 10".equals(ProgramDriver.field(shown, "msg1")), "the message");
		assertEquals("", ProgramDriver.field(shown, "msg2"));
	}

	static void send(String to, String text) {
		ProgramDriver.post(() -> Controls.action("Komunikaty").run());
		ProgramDriver.waitForWindow("Komunikat");
		List<Component> fields = ProgramDriver.find("Komunikat", StringEdit.class);
		ProgramDriver.post(() -> {
			((StringEdit) fields.get(0)).getParam().set(to);
			((StringEdit) fields.get(1)).getParam().set(text);
		});
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.waitForNoWindow("Komunikat");
	}
}

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import qline.broadcast.UserMsgBroadcastWindow;

/**
 * "Komunikaty" twice in the session the welcome screen starts (no users: the user is NOUSER): a
 * message to another user is filtered out, one to NOUSER is shown.
 */
public class UserMsgNoUserTest {

	@Test
	public void theMessageForNoUserIsShownOnTheSecondRun() {
		Controls.welcome();
		ProgramDriver.keys(KeyEvent.VK_M);
		ProgramDriver.waitForWindow("Poczta i replikacja");
		UserMsgBroadcastTest.send("OBCY", "nie do mnie");
		UserMsgBroadcastTest.send("NOUSER", "witaj");
		UserMsgBroadcastWindow shown = ProgramDriver.find(UserMsgBroadcastWindow.class, w -> true);
		ProgramDriver.waitFor(() -> "witaj".equals(ProgramDriver.field(shown, "msg1")), "the message");
		assertEquals("", ProgramDriver.field(shown, "msg2"));
	}
}

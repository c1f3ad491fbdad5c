package qline.broadcast;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import programtest.ProgramDriver;
import qline.application.Application;
import qline.basics.Array;

/**
 * User messages over UDP on loopback (app/broadcast.txt): a message for the logged-in user reaches
 * the message window, one for another user is filtered out.
 */
public class UserMsgBroadcastTest {

	@Test
	public void onlyTheMessageForTheLoggedInUserIsShown() {
		Application app = ProgramDriver.openWithoutFrame();
		app.getUsersEngine().refreshUsersData();
		app.setUser(app.getUsersEngine().getSuperUser());
		List<String> shown = new ArrayList<String>();
		UserMsgBroadcastWindow window = new UserMsgBroadcastWindow() {
			public void newMsg(String msg) {
				super.newMsg(msg);
				shown.add(msg);
			}
		};
		BroadcastManager manager = new BroadcastManager();
		BroadcastService service = manager.getBroadcastService("USERMSG");
		((UserMsgBroadcastClient) service.getClient()).setConsumer(window);
		manager.runReceivers();

		service.getSender().setEnCapsulateParams(Array.createArray("obcy"));
		service.send("nie do mnie");
		service.getSender().setEnCapsulateParams(Array.createArray(app.getUser().getName()));
		service.send("zebranie o 10");
		ProgramDriver.waitFor(() -> shown.size() > 0, "a message");
		ProgramDriver.pause(500);
		assertEquals("[zebranie o 10]", shown.toString());
		manager.dispose();
	}
}

package qline.broadcast;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Record;
import qline.menu.DefaultMenuActionFunction;
import qline.recordedit.RecordEditWindow;
import qline.scm.Point;

/**
 * "Komunikaty" (FUNC in the mail menu): the first run starts the user messages of broadcast.txt
 * and shows the last three received in the desktop's lower right corner; each run sends the text
 * typed in USERMSG_SEND to the user or group named there.
 */
public class UserMsgBroadcastMenuActionFunction extends DefaultMenuActionFunction {

    private static final String SERVICE = "USERMSG";
    private static BroadcastManager manager;

    public void run() {
        if (manager == null) {
            manager = new BroadcastManager();
            UserMsgBroadcastWindow messages = new UserMsgBroadcastWindow();
            ((UserMsgBroadcastClient) manager.getBroadcastService(SERVICE).getClient()).setConsumer(messages);
            manager.runReceivers();
            Application.app.getMainPanel().add(messages, new Point(100, 100));
        }
        Record r = RecordEditWindow.runRecordEditWithParams(null, mp, "USERMSG_SEND", true);
        if (r == null) return;
        BroadcastService service = manager.getBroadcastService(SERVICE);
        service.getSender().setEnCapsulateParams(Array.createArray(r.getString("TO")));
        service.send(r.getString("TEXT"));
    }
}

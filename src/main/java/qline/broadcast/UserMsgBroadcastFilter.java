/*
 * Reads messages laid out as a recipient name padded to the width of the USERS NAME field,
 * followed by the text.
 */
package qline.broadcast;

import qline.application.Application;
import qline.basics.Array;
import qline.user.UserInfo;

public class UserMsgBroadcastFilter implements BroadcastFilter {
    
    public UserMsgBroadcastFilter() {
    }
    
    public boolean isForMe(String msg) {
        int length = Application.app.getTabDefinitionBlock("USERS").getFieldLength("NAME");
        // Messages shorter than that width, or a negative width, cannot be split and are refused.
        if (msg == null || length < 0 || msg.length() < length) {
            return false;
        }
        UserInfo me = Application.app.getUser();
        String to = deCapsulate(msg).getString(0);
        // no login (an empty USERS table): the user is NOUSER
        return me == null ? to.trim().equals(Application.app.getUserName()) : me.isMyFatherOrMe(to);
    }
    
    /**
     * With a width of 8, "ADMIN   hello" splits into "ADMIN   " and "hello".
     */
    public Array deCapsulate(String msg) {
        int length = Application.app.getTabDefinitionBlock("USERS").getFieldLength("NAME");
        Array ret = new Array();
        ret.add(msg.substring(0, length));
        ret.add(msg.substring(length));
        return ret;
    }
}

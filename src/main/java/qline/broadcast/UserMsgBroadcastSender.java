/*
 * Prefixes messages with the recipient name set to the USERS NAME field width, the layout
 * UserMsgBroadcastFilter splits.
 */
package qline.broadcast;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.StringUtil;

public class UserMsgBroadcastSender implements BroadcastSender {
    private String toUser = null;
    private int length = 0;
    
    public UserMsgBroadcastSender() {
    }

    /**
     * Must be called before enCapsulate; params index 0 holds the recipient name.
     */
    public void setEnCapsulateParams(Array params) {
        length = Application.app.getTabDefinitionBlock("USERS").getFieldLength("NAME");
        StringUtil name = new StringUtil(params.getString(0));
        name.setLength(length);
        toUser = name.toString();
        
    }
    
    public String enCapsulate(String msg) {
        return toUser + msg;
    }
    
}

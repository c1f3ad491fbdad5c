/*
 * Passes the text of each user message to a UserMsgBroadcastWindow.
 */
package qline.broadcast;

import qline.basics.Array;

public class UserMsgBroadcastClient  implements BroadcastClient{
  public UserMsgBroadcastWindow consumerObj;
  public void setConsumer(UserMsgBroadcastWindow consumerObj){
    this.consumerObj=consumerObj;
  }
    /**
     * Requires setConsumer first; index 1 is the text after the recipient name.
     */
    public void doSomethingWith(Array deCapsulatedMsg) {
      consumerObj.newMsg(deCapsulatedMsg.getString(1));
    }

}

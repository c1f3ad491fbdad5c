/*
 * Wraps outgoing text with addressing set up by setEnCapsulateParams.
 */
package qline.broadcast;

import qline.basics.Array;

public interface BroadcastSender {

    void setEnCapsulateParams(Array params);
    String enCapsulate(String msg);
}

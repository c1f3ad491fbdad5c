/*
 * Callback that receives each filtered, decapsulated broadcast message.
 */
package qline.broadcast;

import qline.basics.Array;

public interface BroadcastClient {
    void doSomethingWith(Array deCapsulatedMsg);
}

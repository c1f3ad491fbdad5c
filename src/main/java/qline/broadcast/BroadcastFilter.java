/*
 * Decides whether a raw message is addressed here and splits it.
 */
package qline.broadcast;

import qline.basics.Array;

public interface BroadcastFilter {
    boolean isForMe(String msg);

    Array deCapsulate(String msg);
}

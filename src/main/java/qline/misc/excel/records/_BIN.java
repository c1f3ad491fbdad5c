/*
 * Wraps raw bytes supplied by the caller: the constructor casts each int to a byte into a buffer
 * of the same length, so build has nothing left to do.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class _BIN extends BiffRecord {
    public _BIN(int[] vals) {
	super();
	bin = new BinBuilder(vals.length);
	for (int i=0;i<vals.length;i++) {
	    bin.put(i,(byte)vals[i],1);
	}
    }
    public void build() {}
}

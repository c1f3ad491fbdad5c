/*
 * Builds a 6-byte record: number 0x81, payload length 2, and the flags word set through setFlags,
 * which defaults to 0.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class WSBOOL extends BiffRecord {

    static int rec_number = 0x81;
    private int flags=0;
    
    public void build() {
	bin = new BinBuilder(6);
	bin.put2(0, rec_number);
	bin.put2(2,2);
	bin.put2(4,flags);
    }
    public void setFlags(int flags) { this.flags = flags; }
}

/*
 * Builds a 4-byte record that is only a header: number 10 and payload length 0.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class EOF extends BiffRecord {
    static int rec_number = 10;
    
    public void build() {
	bin = new BinBuilder(4);
	bin.put2(0, rec_number);
	bin.put2(2,0);
    }
}

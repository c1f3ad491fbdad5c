/*
 * Builds a 6-byte record: number 0x55, payload length 2, then the default width, which is 8 unless
 * setWidth changes it.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class DEFCOLWIDTH extends BiffRecord {

    static int rec_number = 0x55;
    private int defWidth = 8;

    public void build() {
	bin = new BinBuilder(6);
	bin.put2(0, rec_number);
	bin.put2(2,2);
	bin.put2(4,defWidth);
    }

    public void setWidth(int width_in_characters) { defWidth = width_in_characters; }
}

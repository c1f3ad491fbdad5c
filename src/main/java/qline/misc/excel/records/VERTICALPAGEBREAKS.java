/*
 * Builds a record listing the columns given to addCol: number 0x1a, payload length 2+2*count, the
 * count, then each column as a 2-byte value in the order added. With two columns the buffer is 10
 * bytes.
 */
package qline.misc.excel.records;

import qline.basics.Array;
import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class VERTICALPAGEBREAKS extends BiffRecord {

    static int rec_number = 0x1a;
    private Array cols = new Array();

    public void build() {
	int cnt = cols.getSize();
	bin = new BinBuilder(6+cnt*2);
	bin.put2(0, rec_number);
	bin.put2(2,2+cnt*2);
	bin.put2(4,cnt);
	for (int i=0;i<cnt;i++) {
	    bin.put2(6+2*i, cols.getInt(i));
	}
    }

    public void addCol(int col) { cols.add(col); }
}

/*
 * Builds a 10-byte record: record number 513, payload length 6, then the row, the column and the
 * XF index, which stays 0x7fff unless setXF is called.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class BLANK extends BiffRecord {
    static int rec_number = 513;
    private int rw=0;
    private int col=0;
    private int xf=0x7fff;

    public void build() {
	bin = new BinBuilder(10);
	bin.put2(0, rec_number);
	bin.put2(2,6);
	bin.put2(4,rw);
	bin.put2(6,col);
	bin.put2(8,xf);
    }

    public void setRw(int rw) { this.rw = rw; }
    public void setCol(int col) { this.col = col; }
    public void setXF(int xf) { this.xf = xf; }
}

/*
 * Builds an 18-byte record: number 0x203, payload length 14, row, column and XF index, then the
 * value's IEEE 754 bit pattern from Double.doubleToLongBits, placed with putLong at offset 10.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class NUMBER extends BiffRecord {
    static int rec_number = 0x203;
    
    private int rw=0;
    private int col=0;
    private int xf=0x7fff;
    double val = 0;

    public void build() {
	bin = new BinBuilder(18);
	bin.put2(0, rec_number);
	bin.put2(2,14);
	bin.put2(4,rw);
	bin.put2(6,col);
	bin.put2(8,xf);
	bin.putLong(10,Double.doubleToLongBits(val));
    }

    public void setValue(double val) { this.val = val; }
    public void setRw(int rw) { this.rw = rw; }
    public void setCol(int col) { this.col = col; }
    public void setXF(int xf) { this.xf = xf; }
}

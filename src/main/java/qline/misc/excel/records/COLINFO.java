/*
 * Builds a 16-byte record: number 0x7d, payload length 12, then the first and last column, the
 * width, the XF index, grbit and a constant 0xff word. setRange sets both ends together; with the
 * defaults the range is column 0 alone.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class COLINFO extends BiffRecord {

    static int rec_number = 0x7d;
    private int colWidth=0x800;
    private int colFirst=0;
    private int colLast=0;
    private int xf=0x7fff;
    private int grbit=0;

    public void build() {
	bin = new BinBuilder(16);
	bin.put2(0, rec_number);
	bin.put2(2,12);
	bin.put2(4,colFirst);
	bin.put2(6,colLast);
	bin.put2(8,colWidth);
	bin.put2(10,xf);
	bin.put2(12,grbit);
	bin.put2(14,0xff);
    }

    public void setWidth(int width_in_1_256_of_character) { colWidth = width_in_1_256_of_character; }
    public void setXF(int xf) { this.xf = xf; }
    public void setRange(int colFirst, int colLast) {
	this.colFirst=colFirst;  this.colLast=colLast; }
    
}

/*
 * Builds a record of 12 bytes plus the text length: number 0x204, payload length 8+strlen, row,
 * column, XF index, a 2-byte length and then the text.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class LABEL extends BiffRecord {
    static int rec_number = 0x204;
    
    private int rw=0;
    private int col=0;
    private int xf=0x7fff;
    private String str="";

    public void build() {
	int strlen = str.length();
	bin = new BinBuilder(12+strlen);
	bin.put2(0, rec_number);
	bin.put2(2,8+strlen);
	bin.put2(4,rw);
	bin.put2(6,col);
	bin.put2(8,xf);
	bin.put2(10,strlen);
	bin.put(12,str);
    }

    public void setString(String s) {
	// Text of 256 or more characters is cut down to its first 255, so a 300-character string is
	// stored as 255.
	if (s.length() >= 256) s = s.substring(0,255);
	str = s; }
    public void setRw(int rw) { this.rw = rw; }
    public void setCol(int col) { this.col = col; }
    public void setXF(int xf) { this.xf = xf; }
}

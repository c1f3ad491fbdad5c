/*
 * Builds a 38-byte record: number 0xa1, payload length 34, then paper size, scale, start page, fit
 * width and height, grbit, and the two resolutions as 2-byte values, followed by two 8-byte values
 * and the copy count. Only the fit and the scale can be changed after construction.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class SETUP extends BiffRecord {
    static int rec_number = 0xa1;
    private int iPaperSize=9;
    private int iScale=100;
    private int iPageStart=1;
    private int iFitWidth=1;
    private int iFitHeight=1;
    private int grbit=0;
    private int iRes=600;
    private int iVRes=600;
    private int numHdr;
    private int numFtr=0;
    private int iCopies;
    
    public SETUP() {
	numHdr = 0;
	iCopies = 1;
    }
    public void build() {
	bin = new BinBuilder(38);
	bin.put2(0, rec_number);
	bin.put2(2,34);
	bin.put2(4,iPaperSize);
	bin.put2(6,iScale);
	bin.put2(8,iPageStart);
	bin.put2(10,iFitWidth);
	bin.put2(12,iFitHeight);
	bin.put2(14,grbit);
	bin.put2(16,iRes);
	bin.put2(18,iVRes);
	// numHdr and numFtr are ints, but each one is written as the 8-byte bit pattern of its double
	// value, at offsets 20 and 28.
	bin.putLong(20,Double.doubleToLongBits(numHdr));
	bin.putLong(28,Double.doubleToLongBits(numFtr));
	bin.put2(36,iCopies);
    }
    public void setFit(int x, int y) { iFitWidth = x; iFitHeight = y; }
    public void setScale(int scale) { iScale =  scale; }
}

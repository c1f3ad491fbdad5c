/*
 * Builds a record of 11 bytes plus the name length. The height is stored as dyHeight*20, so the
 * default size of 10 writes 200. The name length takes one byte at offset 10 and the name follows
 * it. The f-constants are bit values meant to be ORed together for setGrbit.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class FONT extends BiffRecord {
    static int rec_number = 561;
    public static int fStrikeout = 0x08;
    public static int fUnderline = 0x04;
    public static int fItalic    = 0x02;
    public static int fBold      = 0x01;
    
    private int grbit=0;
    private int dyHeight=10;
    private int icv=0x7fff;
    private String rgch= "Arial";

    public void build() {
	int cch = rgch.length();
	bin = new BinBuilder(11+cch);
	bin.put2(0, rec_number);
	bin.put2(2,7+cch);
	bin.put2(4,dyHeight*20);
	bin.put2(6,grbit);
	bin.put2(8,icv);
	bin.put(10,cch,1);
	bin.put(11,rgch);
    }
    public void setGrbit(int val) { grbit = val; }
    public void setSize(int val) { dyHeight = val; }

}

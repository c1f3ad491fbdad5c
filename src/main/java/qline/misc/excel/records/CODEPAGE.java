/*
 * Builds a 6-byte record: number 0x42, payload length 2, and the code page. The constructor stores
 * the code page, and setCP can replace it before build.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class CODEPAGE extends BiffRecord {

    static int rec_number = 0x42;
    public static final int CP_1250 = 0x4e2;
    
    private int cp=CP_1250;

    public CODEPAGE(int cp) { setCP(cp); }
    
    public void build() {
	bin = new BinBuilder(6);
	bin.put2(0, rec_number);
	bin.put2(2,2);
	bin.put2(4,cp);
    }

    public void setCP(int cp) { this.cp = cp; }
}

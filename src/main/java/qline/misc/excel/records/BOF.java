/*
 * Builds a 10-byte record holding number 0x409, payload length 6, then the version, the substream
 * type and the fixed word kept in something. The defaults are VERSION_NONE and
 * SUBSTREAM_WORKSHEET, and setVers and setDt only take effect if they are called before build.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class BOF extends BiffRecord {
    static int rec_number = 0x409;
    public static final int VERSION_NONE = 0;
    public static final int VERSION_BIFF5 = 0x0500;
    public static final int VERSION_BIFF6_PROBABLY = 0x0600;
    private int vers=0;
    public static final int SUBSTREAM_WORKBOOK_GLOBALS = 0x0005;
    public static final int SUBSTREAM_WORKSHEET = 0x0010;
    private int dt=SUBSTREAM_WORKSHEET;
    private int something=0x18af;
    
    public void build() {
	bin = new BinBuilder(10);
	bin.put2(0, rec_number);
	bin.put2(2,6);
	bin.put2(4, vers);
	bin.put2(6, dt);
	bin.put2(8, something);
    }
    public void setDt(int val) { dt = val; }
    public void setVers(int val) { vers = val; }
}

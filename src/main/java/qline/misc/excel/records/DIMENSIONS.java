/*
 * Builds a 14-byte record: number 512, payload length 10, then rwMic, rwMac, colMic and colMac in
 * that order, followed by a zero word. All four bounds stay 0 unless their setters are called
 * before build.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class DIMENSIONS extends BiffRecord {
    static int rec_number = 512;
    private int rwMic=0;
    private int rwMac=0;
    private int colMic=0;
    private int colMac=0;

    public void build() {
	bin = new BinBuilder(14);
	bin.put2(0, rec_number);
	bin.put2(2,10);
	bin.put2(4,rwMic);
	bin.put2(6,rwMac);
	bin.put2(8,colMic);
	bin.put2(10,colMac);
	bin.put2(12,0);
    }
    
    public void setRwMic(int val) { rwMic = val; }
    public void setRwMac(int val) { rwMac = val; }
    public void setColMic(int val) { colMic = val; }
    public void setColMac(int val) { colMac = val; }
}

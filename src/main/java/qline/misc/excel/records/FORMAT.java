/*
 * Builds a record of 7 bytes plus the mask length: number 0x41e, payload length 3+masklen, a zero
 * word, a one-byte length, then the mask. CharToByteConverter.DEFAULT fills a byte array sized to
 * the character count, and exactly that many bytes are copied in.
 */
package qline.misc.excel.records;

import qline.io.CharToByteConverter;
import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class FORMAT extends BiffRecord {
    static int rec_number = 0x41e;
    private String mask="";
    
    public FORMAT(String mask) { setMask(mask); }
    public void build() {
	int masklen = mask.length();
	bin = new BinBuilder(7+masklen);
	bin.put2(0, rec_number);
	bin.put2(2,3+masklen);
	bin.put2(4,0);
	bin.put1(6,masklen);
	byte[] maskBytes = new byte[masklen];
	CharToByteConverter.DEFAULT.getBytes(mask,maskBytes,0);
	for (int i=0;i<masklen;i++) bin.put1(7+i,maskBytes[i]);
    }
    public void setMask(String mask) { this.mask = mask; }
}

/*
 * Fixed-length byte buffer for binary records: the constructor fixes the length, the put methods
 * write little-endian numbers or CP1250 text at absolute offsets, and save streams the bytes in
 * index order.
 */
package qline.misc.excel;

import qline.basics.Array;
import qline.basics.Basic;
import qline.io.CharToByteConverter;
import qline.io.OutputStream;

public class BinBuilder {
    private Array bin = new Array();

    public BinBuilder(int len) {
        bin.setSize(len);
    }

    public int getLen() {
        return bin.getSize();
    }

    public int getByte(int pos) {
        return bin.getInt(pos);
    }

    public boolean equals(BinBuilder bb2) {
        int bb2len = bb2.getLen();
        int mylen = getLen();
        if (mylen != bb2len)
            return false;
        for (int i = 0; i < mylen; i++) {
            if (getByte(i) != bb2.getByte(i))
                return false;
        }
        return true;
    }

    /**
     * A write past the constructor length is reported through Basic.error and does not grow the
     * buffer.
     */
    private void setByte(int i, int b) {
        if (i >= bin.getSize())
            Basic.error("setByte " + i + " to big");
        bin.put(i, b);
    }

    public void save(OutputStream es) {
        for (int i = 0; i < bin.getSize(); i++) {
            // -666 marks a position that was never written, so every byte below getLen must be set
            // before save.
            int val = bin.getInt(i, -666);
            if (val == -666)
                Basic.error("no value defined for i=" + i);
            es.writeByte((byte) val);
        }
    }

    public void putLong(int pos, long val) {
        for (int i = 0; i < 8; i++) {
            setByte(pos + i, (byte) (val % 256));
            val >>= 8;
        }
    }

    /**
     * Least significant byte first: put(0, 0x1234, 2) stores 0x34 at 0 and 0x12 at 1, and higher
     * bytes are dropped.
     */
    public void put(int pos, int val, int bytes) {
        for (int i = 0; i < bytes; i++) {
            setByte(pos + i, val % 256);
            val >>= 8;
        }
    }

    public void put2(int pos, int val) {
        put(pos, val, 2);
    }

    public void put1(int pos, int val) {
        put(pos, val, 1);
    }

    /**
     * One byte per character in CP1250, so the text takes exactly its length in the buffer.
     */
    public void put(int pos, String val) {
        int sl = val.length();
        byte[] buf = new byte[sl];
        CharToByteConverter.CP1250.getBytes(val, buf, 0);
        for (int i = 0; i < sl; i++) {
            setByte(pos + i, buf[i]);
        }
    }
}

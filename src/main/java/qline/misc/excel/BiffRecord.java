/*
 * Base for binary records that fill the shared BinBuilder in build(); save and getBin rebuild
 * first.
 */
package qline.misc.excel;

import qline.io.OutputStream;

public abstract class BiffRecord {
    static int rec_number = 0;

    protected BinBuilder bin;

    public abstract void build();

    public void save(OutputStream os) {
        build();
        bin.save(os);
    }

    public BinBuilder getBin() {
        build();
        return bin;
    }

}

/*
 * Stands in a record list for a file's contents. build makes no bytes, and save opens fname,
 * copies it to the given stream with copyTo, and disposes the input stream in finally even if the
 * copy fails.
 */
package qline.misc.excel.records;

import qline.io.BufferedInputStream;
import qline.io.FileInputStream;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.misc.excel.BiffRecord;

public class _FILE extends BiffRecord {
    private String fname;
    
    public _FILE(String fname) { this.fname = fname; }

    public void build() { }

    public void save(OutputStream os) {
	InputStream fis = new BufferedInputStream(new FileInputStream(fname));
	try {
	    fis.copyTo(os,1048576L);
	} finally {
	    fis.dispose();
	}
    }
}

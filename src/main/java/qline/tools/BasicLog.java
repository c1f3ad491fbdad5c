/*
 * Appends timestamped lines to a log file, opening and closing the file on every write under the
 * lock monitor so writes through this object don't interleave. The constructor creates missing
 * parent directories, clear deletes the file, and the next write creates it again.
 */
package qline.tools;

import qline.basics.Date;
import qline.basics.Monitor;
import qline.basics.StringUtil;
import qline.basics.Time;
import qline.io.File;
import qline.io.OutputStream;
import qline.io.OutputStreamWriter;
import qline.io.Writer;

public class BasicLog implements Log {

	private File file;
	private static final String TERM_STR = "\r\n";
	public Monitor lock;

	public BasicLog(String filename) {
		file = new File(filename);
		new File(file.getAbsolutePath()).getParent().mkdirs();
		lock = new Monitor();
	}

	/**
	 * Replaces %d with the current date as YYYYMMDD and %t with the current time as hhmmss, so
	 * "log_%d_%t.txt" gets both stamps.
	 */
	public static String getLogFileName(String mask) {
		StringUtil su = new StringUtil(mask);
		String date = Date.getCurrent().toString("YYYYMMDD");
		String time = Time.getCurrentDST().toString("hhmmss");
		su.set(su.stringReplace("%d", date));
		su.set(su.stringReplace("%t", time));
		return su.toString();
	}

	@Override
	public void println(String s) {
		synchronized (lock) {
			// Opens in append mode, keeping earlier lines.
			OutputStream out = file.openOutputStream(true);
			Writer wri = new OutputStreamWriter(out);
			Date cur = Date.getCurrent();
			Time t = Time.getCurrentDST();
			String ds = "D: "+cur.toString() + " T:" +t.toString("hh:mm:ss.iii")+" ";
			wri.writeString(ds + s + TERM_STR);
			wri.close();
		}
	}

	@Override
	public void clear() {
		if (file.exists())
			file.delete();
	}
	
	/**
	 * Like println but without the date and time prefix.
	 */
	public void printlnSimple(String s) {
		synchronized (lock) {
			OutputStream out = file.openOutputStream(true);
			Writer wri = new OutputStreamWriter(out);
			wri.writeString(s+ TERM_STR);
			wri.close();
		}		
	}
	
	public String getFileName(){
		return file.getAbsolutePath();
	}
}

/*
 * Fills a file name pattern: each %d becomes today's date (pattern YYYY-MM-DD), %t the current
 * time (hh-mm-ss), and %n the export name.
 */
package qline.xmlexchange;

import qline.basics.Date;
import qline.basics.Time;

public class XmlExchangeUtils {

	public static String expandFileName(String filename, String exportName) {
		filename = filename.replaceAll("%d", Date.getCurrent().toString("YYYY-MM-DD"));
		filename = filename.replaceAll("%t", Time.getCurrent().toString("hh-mm-ss"));
		filename = filename.replace("%n", exportName);

		return filename;
	}

}

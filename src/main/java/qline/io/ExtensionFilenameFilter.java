/*
 * Accepts file names ending in the given extension, ignoring case; e.g. ".txt" accepts "a.TXT" but
 * not "a.txt.bak".
 */
package qline.io;

import java.io.FilenameFilter;

public class ExtensionFilenameFilter implements FilenameFilter {
	private String extension;

	public ExtensionFilenameFilter(String extensionWithDot) {
		extension = extensionWithDot;
		extension = extension.toUpperCase();
	}

	public boolean accept(java.io.File dir, String name) {
		name = name.toUpperCase();
		if (name.lastIndexOf(extension) >= 0
				&& name.substring(name.lastIndexOf(extension)).equals(extension)) {
			return true;
		}
		return false;
	}

}

/*
 * Scans a source tree for calls written as translate("MODULE", "TEXT") and prints each module's
 * distinct texts to standard output, each followed by an empty translation. extract walks
 * directories recursively and hands each file to extractFromFile, which loads it into the shared
 * buffer. The pos cursor then moves through that buffer using readString, skipTagIfMatches and
 * skipBlanks, so these helpers only work on the file loaded last. Results gather in translations,
 * keyed by module, and writeResult prints them once the crawl ends.
 */
package qline.tools;

import java.io.FileReader;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.Tokenizer;
import qline.io.File;

public class CodeCrawler {

	/**
	 * Each file is read with one read call of at most this many characters; the rest of a longer
	 * file is not scanned.
	 */
	static final int MAX_FILE_SIZE = 300000;
	int files = 0;
	Record translations = new Record();

	/**
	 * Keeps texts in first-seen order and skips a text already listed for the module.
	 */
	private void addTranslation(String module, String original) {
		Array list = new Array();
		if (translations.hasField(module)) {
			list = (Array) translations.getArray(module);
		}
		if (list.find(original) == -1) {
			list.add(original);
		}
		translations.put(module, list);
	}

	/**
	 * Extract all occurrences of translate("MODULE", "TXT") from a
	 * sourcecode directory (recursive).
	 * 
	 * @param directoryName
	 *            directory with source code
	 */
	public void extractTranslations(String directoryName) {
		System.out.print("crawling");
		extract(directoryName);
		System.out.println("done (" + files + " files checked)");
		writeResult();
	}

	private void extract(String fileName) {

		File f = new File(fileName);

		if (!f.exists())
			return;

		if (f.isDirectory()) {
			ReadOnlyArray children = f.getFileList();
			for (int i = 0; i < children.getSize(); i++) {
				String s = ((File) children.get(i)).getPath();
				extract(s);
			}
			return;
		}

		extractFromFile(fileName);

	}

	int pos = 0;
	char[] buffer = null;
	int size = 0;

	private void extractFromFile(String filename) {

		buffer = new char[MAX_FILE_SIZE];
		try {
			FileReader fr = new FileReader(filename);
			// read returns -1 for an empty file, so the scan loop below does not run.
			size = fr.read(buffer);
			fr.close();
		} catch (Exception e) {
			return;
		}

		pos = 0;
		while (pos < size) {
			// Jumps to the next 't', the only character a match can start with.
			while (pos < size && buffer[pos] != 't')
				pos++;
			// The match is exact: no space may come before "(" or between "(" and the opening
			// quote of the module.
			if (skipTagIfMatches("translate(")) {
				String module = readString();
				skipBlanks();
				if (module != null) {
					if (skipTagIfMatches(",")) {
						skipBlanks();
						String original = readString();
						if (original != null) {
							addTranslation(module, original);
						}
					}
				}
			} else
				pos++;
		}

		System.out.print(".");
		files++;

	}

	/**
	 * Reads a double-quoted string at pos and moves pos past its closing quote; returns null if
	 * pos is not at a quote, the text runs to the end or reaches 255 characters, and a backslash
	 * gets no special treatment.
	 */
	private String readString() {
		if (pos >= size)
			return null;
		if (buffer[pos] != '"')
			return null;
		pos++;
		if (pos >= size)
			return null;

		String s = "";
		for (int i = 0; i < 255; i++) {
			if (pos + i >= size)
				return null;
			if (buffer[pos + i] == '"') {
				pos = pos + i + 1;
				return s;
			} else
				s += buffer[pos + i];
		}
		return null;
	}

	/**
	 * pos moves only on a full match and stays put otherwise.
	 */
	private boolean skipTagIfMatches(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (pos + i >= size)
				return false;
			if (buffer[pos + i] != s.charAt(i))
				return false;
		}
		pos += s.length();
		return true;
	}

	/**
	 * Skips spaces, CR and LF only; tabs are not skipped.
	 */
	private void skipBlanks() {
		while (pos < size
				&& (buffer[pos] == ' ' || buffer[pos] == '\n' || buffer[pos] == '\r'))
			pos++;
	}

	private void writeGroup(String name, ReadOnlyArray items) {
		System.out.println("[" + name + "]");
		for (int i = 0; i < items.getSize(); i++) {
			// Each text is written quoted, followed by a colon, then an empty quoted line.
			System.out.println(Tokenizer.toQuotedString(items.getString(i))
					+ ":");
			System.out.println("\"\"");
		}
		System.out.println();
		System.out.println();
	}

	private void writeResult() {
		ReadOnlyArray groups = translations.getFields();
		for (int i = 0; i < groups.getSize(); i++) {
			String group = groups.getString(i);
			writeGroup(group, translations.getArray(group));
		}
	}

}

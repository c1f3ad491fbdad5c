/*
 * Loads every ACC_GEN_TRANSLATIONS row of a print version, in ID order, and wraps each one as a
 * TranslationObject that callers read by index. Each object states one code change from the
 * previous version: an added code, a dropped code or a rename.
 */
package kpir.gener.translations;

import kpir.gener.PrintVersionObject;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.database.BufferedTable;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;

public class TranslationDefinitions {
	private Array translationObjs = new Array();
	private PrintVersionObject pvo;

	public TranslationDefinitions(PrintVersionObject pvo) {
		this.pvo = pvo;
	}

	void add(TranslationObject tobj) {
		translationObjs.add(tobj);
	}

	public TranslationObject get(int i) {
		return (TranslationObject) translationObjs.get(i);
	}

	public int getSize() {
		return translationObjs.getSize();
	}

	public static TranslationDefinitions loadDefinitions(Transaction tr, PrintVersionObject pvo) {
		TranslationDefinitions td = new TranslationDefinitions(pvo);

		Table t = tr.openTable("ACC_GEN_TRANSLATIONS", pvo.getSearchOrder().append("ID"));

		// Only rows whose leading key fields match the version's search record are kept, so
		// definitions of other versions are skipped.
		t = new NarrowTable(t, pvo.getSearchRec(), pvo.getSearchOrder().getSize());
		t = new BufferedTable(t);

		for (t.setFirst(); t.isCurrent(); t.next()) {
			FinalRecord r = t.get();

			TranslationObject tobj = new TranslationObject(r);
			td.add(tobj);
		}
		t.dispose();

		return td;
	}

}

/*
 * Turns an exchange document into a new BOOK record. convert starts from a blank BOOK record, sets
 * header fields from the document and runs the subclass hook. It then trims strings and recounts
 * fields by the BOOK_EDIT definition before returning the record.
 */
package kpir.xml;

import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;
import qline.tools.MappingRecWrapper;
import qline.xmlexchange.objects.Document;

public class DocumentConverter {
	
	protected Transaction tr;
	
	protected MappingRecWrapper mrw;

	protected Document doc;
	
	public DocumentConverter(Transaction tr) {
		this.tr = tr;
	}
	
	public ReadOnlyRecord convert(Document aDoc) {
		doc = aDoc;
		mrw = new MappingRecWrapper(newHeadRecord());
		convertHead();
		convertAdditional();
		mrw.limitStrings("BOOK_EDIT");
		mrw.recountAll(tr, "BOOK_EDIT");
		return mrw.getSepRecord();
	}
	
	private Record newHeadRecord() {
		Table t = tr.openTable("BOOK", Array.createArray("ID"));
		try {
			return t.newRecord();
		}finally {
			t.dispose();
		}
	}
	
	private void convertHead() {
		mrw.set("ENTRY_NO", doc.getDocNumber());
		if (doc.getCreationDate() != null) {
			mrw.set("DATE", doc.getCreationDate());
			// MONTH is stored one lower than getMonth(); without a creation date neither DATE nor
			// MONTH is set.
			mrw.set("MONTH", doc.getCreationDate().getMonth()-1);
		}
		String docType = doc.getDocType();
		int index = 1;
		// Only FV gives 0; any other type, or none, gives 1.
		if (docType != null && docType.equals("FV")) index = 0;
		mrw.set("DOC_TYPE", index);
		mrw.set("FLG_TU", 1);
		mrw.set("FLG_GD", 0);
		mrw.set("FLG_POD", 0);
		mrw.set("FLG_ST", 0);
	}
	
	protected void convertAdditional() {}

}

/*
 * Menu action that imports one invoice or contract from pasted XML into the book. Each pass asks
 * for the source, decodes it if it does not parse as XML, and builds an exchange object from the
 * root tag. That object becomes a BOOK record, which is refused if it duplicates an entry, may be
 * moved to the browsed month or edited by the user, and is then added. All writes of a pass go
 * through one transaction that is accepted only when every step succeeds. Dialog choices are kept
 * in the application's parameter store and become the next defaults.
 */
package kpir.xml;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.CancelException;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.browser.narrower.Narrower;
import qline.browser.narrower.PrefixNarrower;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.DefaultMenuActionFunction;
import qline.qwindows.WinProcessCommunicator;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.xmlexchange.XmlExchangeObject;
import qline.xmlexchange.objects.Contract;
import qline.xmlexchange.objects.ExchangeObjectFactory;
import qline.xmlexchange.objects.Invoice;

public class ImportFromXml extends DefaultMenuActionFunction {
	
	private ProcessCommunicator pcomm;
	private Transaction tr;
	private String source;
	private XmlExchangeObject decodedObj;
	private ReadOnlyRecord headRec;

	/**
	 * Repeats imports while the stored return setting is 1 and the last pass succeeded; the
	 * setting is read after each pass, so a change made in the dialog applies at once.
	 */
	public void run() {
		boolean isOk = _run();
		while (getDefaultReturnToWindowBehaviour() == 1 && isOk) isOk = _run();
	}
	
	private boolean _run() {
		boolean isOk = true;
		pcomm = new WinProcessCommunicator(mp);
		tr = Application.app.getDefaultBaseNode().createTransaction();
		// Any exception, a cancel included, skips acceptance, is handed to pcomm as an error and
		// stops the repeat loop.
		try {
			doRun();
			tr.acceptTransaction();
			((BrowserWindow)parentWindow).rebuildComponent();
			scrollBrowserToHead();
		}catch (Exception e) {
			isOk = false;
			e.printStackTrace();
			pcomm.addError(e);
		}finally {
			tr.dispose();
			if (pcomm.isProgressComponentShown()) pcomm.stop();
		}		
		pcomm.showErrors();
		return isOk;
	}
	
	private void doRun() {
		// Each step feeds the next through fields: source yields decodedObj, which yields headRec,
		// used by every later step.
		askForSource();
		decodeSourceIfNeeded();
		readObjectFromSource();
		convertObjectToRecords();
		// The duplicate check comes before any dialog, so a repeated document is refused without
		// asking the user, and the browser is left on the existing entry.
		if (sameDocExists()) throw new RuntimeException(getDocExistsMessage()); 
		checkDocMonth();
		// The month is settled before the edit dialog, so the user sees and can still change the
		// final month.
		if (userWantsToSeeDoc()) showHead();
		saveHead();
		Sounds.docAdded();		
	}
	
	private void checkDocMonth() {
		Narrower narrower = ((BrowserWindow) parentWindow).getTableSource().getNarrower();
		// Only a browser narrowed by prefix with a MONTH value gives a month to compare; otherwise
		// the check is skipped.
		if (!(narrower instanceof PrefixNarrower)) return;
		PrefixNarrower prefixNarrower = (PrefixNarrower) narrower;
		FinalRecord narrRecord = prefixNarrower.getNarrowRecord();
		if (narrRecord == null || narrRecord.get("MONTH") == null) return;
		// MONTH values are stored one lower than shown: with the browser at MONTH 2 and a document
		// at MONTH 4, the question names months 3 and 5, and a yes stores MONTH 2. A head without
		// MONTH defaults to the browsed month and is never asked about.
		int currentMonth = narrRecord.getInt("MONTH") + 1;
		int month = headRec.getInt("MONTH", currentMonth - 1) + 1;
		if (month != currentMonth) {
			if (pcomm.askYesNoQuestion("Aktualy ekran pracy jest otwarty na miesiącu "+Date.getMonthNamePl(currentMonth)+", "
					+"natomiast wprowadzany dokument jest z miesiąca "+Date.getMonthNamePl(month)+".\n"
					+"Czy zaksięgować na aktualny miesiąc "+Date.getMonthNamePl(currentMonth)+"?", true)) {
				Record rec = new Record(headRec);
				rec.put("MONTH", currentMonth-1);
				headRec = rec.makeFinal();
			}
		}	
	}
	
	private String getDocExistsMessage() {
		return "Istnieje już dokument nr "+headRec.getString("ENTRY_NO", "[bez numeru]")+" dla kontrahenta "+headRec.get("CLIENT");
	}
	
	private boolean sameDocExists() {
		Table bookT = tr.openTable("BOOK", Array.createArray("ENTRY_NO", "CLIENT"));
		try {
			// Looks for an entry with the same ENTRY_NO and CLIENT as the new head record.
			if (!bookT.search(headRec, 2)) return false;
			scrollBrowserToHead();
		}finally {
			bookT.dispose();
		}
		return true;
	}

	private void askForSource() {
		Record start = new Record();
		// The dialog opens with the preferences stored by earlier passes.
		start.put("SHOW", userWantsToSeeDoc() ? 1 : 0);
		start.put("INCOME_FLD", getDefaultIncomeField());
		start.put("EXPENSES_FLD", getDefaultExpensesField());		
		start.put("CLOSE", getDefaultCloseWindowBehaviour());
		start.put("RETURN", getDefaultReturnToWindowBehaviour());
		final RecordEditWindow recEdit = new RecordEditWindow(new RecordEditTabDefBlock("ASK_XML_SOURCE"), false, RecordEditWindow.EDIT_STATUS_INSERT);
		recEdit.setRecord(start.makeFinal());
		Param p = recEdit.getParamManager().getOrCreateRecordParam("SOURCE");
		final Param autoAccepted = new Param(Boolean.FALSE);
		// accept the dialog as soon as a source is entered, if the user chose so
		p.addChangeProc(new Runnable() {
			public void run() {
				// CLOSE is read from the record being edited, so ticking it in the same dialog
				// already applies to the next source change.
				if (recEdit.getRecordManager().getCurrentRecord().getInt("CLOSE", 0) == 1) {
					autoAccepted.set(Boolean.TRUE);
					recEdit.doAcceptRecordEdit();
				}
			}
		});
		recEdit.runCenter(mp, parentWindow);
		ReadOnlyRecord r = recEdit.getResult();
		// Closing the dialog or leaving the source blank cancels; preferences are saved only after
		// a non-empty source.
		if (r == null) throw new CancelException();
		source = r.getString("SOURCE", "");
		if (source.trim().equals("")) throw new CancelException();
		boolean show = r.getInt("SHOW", 0) > 0;
		int income = r.getInt("INCOME_FLD", 0);
		int expenses = r.getInt("EXPENSES_FLD", 0);
		int close = r.getInt("CLOSE", 0);
		int ret = r.getInt("RETURN", 0);
		saveUserWantsToSeeDoc(show);
		saveDefaultIncomeField(income);
		saveDefaultExpensesField(expenses);
		saveDefaultCloseWindowBehaviour(close);
		saveDefaultReturnToWindowBehaviour(ret);
	}
	
	// a source that is not plain XML is treated as zipped, Base64-encoded XML
	private void decodeSourceIfNeeded() {
		if (!isValidXml()) {
			byte[] debased = Base64.decode(source);
			byte[] unzipped = Zip.unzip(debased);
			try {
				// The decoded bytes are read as UTF-8 and replace source, so the later steps parse
				// them as XML.
				source = new String(unzipped, "UTF-8");
			}catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	private void readObjectFromSource() {
		Element e = readXmlFromSource();
		// The root element's tag picks the exchange object class, which then fills itself from the
		// element.
		decodedObj = ExchangeObjectFactory.instance().getObjectForTag(e.getName());
		decodedObj.initializeFromXML(e);
	}
	
	private boolean isValidXml() {
		try {
			// Parses the whole source once only to test it; readObjectFromSource parses it again.
			readXmlFromSource();
			return true;
		}catch (Exception e) {
			return false;
		}
	}
	
	private Element readXmlFromSource() {
		SAXReader sr = new SAXReader();
		try {
			// External general and parameter entities and external DTDs are not loaded while
			// parsing.
			sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document d = sr.read(new StringReader(source));
			return d.getRootElement();
		}catch (DocumentException de) {
			// Parser errors are rethrown unchecked so they reach the catch in _run.
			throw new RuntimeException(de);
		}catch (SAXException se) {
			throw new RuntimeException(se);
		}
	}
	
	private void convertObjectToRecords() {
		// Only Invoice and Contract objects are handled; any other root tag ends the pass with an
		// error.
		if (decodedObj instanceof Invoice) headRec = new InvoiceConverter(tr, pcomm, mp).convert((Invoice)decodedObj);
		else if (decodedObj instanceof Contract) headRec = new ContractConverter(tr, pcomm).convert((Contract)decodedObj);
		else throw new RuntimeException("Nie przygotowano importu dla tego typu elementów");
	}
	
	private void showHead() {
		ReadOnlyRecord rec = RecordEditWindow.runRecordEdit(tr, mp, "BOOK_EDIT", headRec.makeFinal(), RecordEditWindow.EDIT_STATUS_MODIFY);
		// Cancelling the editor cancels the import; otherwise the edited record replaces headRec.
		if (rec == null) throw new CancelException();
		headRec = rec.makeFinal();
	}
	
	private void saveHead() {
		Table t = tr.openTable("BOOK", Array.createArray("ID"));
		try {
			// Nothing is stored until this add, and it still takes effect only once _run accepts
			// tr.
			t.add(headRec);
		}finally {
			t.dispose();
		}
	}
	
	private void scrollBrowserToHead() {
		((BrowserWindow)parentWindow).getTable().search(headRec);
	}
	
	private boolean userWantsToSeeDoc() {
		Number result = (Number)Application.app.getParamsEngine().get("xml_doc_creation_interactive");
		// With no stored value the document is shown; any positive value also shows it.
		if (result == null) return true;
		if (result.intValue() > 0) return true;
		return false;
	}
	
	private void saveUserWantsToSeeDoc(boolean show) {
		Application.app.getParamsEngine().put("xml_doc_creation_interactive", show ? 1 : 0);
	}
	
	/**
	 * The other stored preferences default to 0 when never saved.
	 */
	private int getDefaultIncomeField() {
		Number result = (Number)Application.app.getParamsEngine().get("xml_doc_creation_income_field");
		if (result == null) return 0;
		return result.intValue();
	}
	
	private void saveDefaultIncomeField(int field) {
		Application.app.getParamsEngine().put("xml_doc_creation_income_field", field);
	}
	
	private int getDefaultExpensesField() {
		Number result = (Number)Application.app.getParamsEngine().get("xml_doc_creation_expenses_field");
		if (result == null) return 0;
		return result.intValue();
	}
	
	private void saveDefaultExpensesField(int field) {
		Application.app.getParamsEngine().put("xml_doc_creation_expenses_field", field);
	}

	private int getDefaultCloseWindowBehaviour() {
		Number result = (Number)Application.app.getParamsEngine().get("xml_doc_creation_close_window_behaviour");
		if (result == null) return 0;
		return result.intValue();
	}
	
	private void saveDefaultCloseWindowBehaviour(int field) {
		Application.app.getParamsEngine().put("xml_doc_creation_close_window_behaviour", field);
	}

	private int getDefaultReturnToWindowBehaviour() {
		Number result = (Number)Application.app.getParamsEngine().get("xml_doc_creation_return_to_window_behaviour");
		if (result == null) return 0;
		return result.intValue();
	}
	
	private void saveDefaultReturnToWindowBehaviour(int field) {
		Application.app.getParamsEngine().put("xml_doc_creation_return_to_window_behaviour", field);
	}

}

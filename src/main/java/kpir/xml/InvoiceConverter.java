/*
 * Turns an imported invoice document into a ledger entry held in mrw. It treats the invoice as a
 * sale when the supplier's tax number is the own company's, and as a purchase when the receiver's
 * is. Each branch sets the shared fields (customer, spec table, entry type, net amount column) and
 * then runs the same three fill steps. VAT rates from the document are resolved against the VAT
 * table by exact code or by a delimited alias list in SUB_CODE. The user can map an unknown rate
 * to an existing code, and that choice is written back as a new alias.
 */
package kpir.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;
import qline.tools.MappingRecWrapper;
import qline.xmlexchange.objects.Company;
import qline.xmlexchange.objects.Invoice;
import qline.xmlexchange.objects.InvoiceSpec;

public class InvoiceConverter extends DocumentConverter {
	/**
	 * Maximum length of the SUB_CODE alias string; an alias that would push it past this is not
	 * stored.
	 */
	private static final int SUB_CODE_LENGTH = 200;
	private ProcessCommunicator pcomm;
	private Invoice inv;
	private Company customer;
	/**
	 * type, nettoAmountFld, specTable and descPrefix are set by convertSaleInv or
	 * convertPurchaseInv and read by the fill steps, so one of those must run first.
	 */
	private String type;
	private String nettoAmountFld;
	private String specTable;  
	private String descPrefix;
	private ModalParent mp;
	
	public InvoiceConverter(Transaction tr, ProcessCommunicator pcomm, ModalParent mp) {
		super(tr);
		this.pcomm = pcomm;
		this.mp = mp;
	}

	@Override
	protected void convertAdditional() {
		// The supplier is checked first, so an invoice whose both parties match the own tax number
		// is taken as a sale.
		inv = (Invoice)doc;
		if (looksLikeMe(inv.getSupplier()))
			convertSaleInv();
		else if (looksLikeMe(inv.getReceiver()))
			convertPurchaseInv();
		else 
			throw new RuntimeException("Nie udało się ustalić typu FV (zakup / sprzedaż) na podstawie danych kontrahentów.\n"+
					  "Proszę upewnić się, że dane w karcie 'Moje dane' zostały prawidłowo uzupełnione, w szczególności NIP.");
	}

	private void convertSaleInv() {
		int income = 0;	
		// A parameter value of 1 sends the net sum to O_INCOME; a missing parameter or any other
		// value keeps SALE.
		Number result = (Number)Application.app.getParamsEngine().get("xml_doc_creation_income_field");
		if (result != null)
			income = result.intValue();	
		customer = inv.getReceiver();
		descPrefix = ""; 
		specTable = "VAT_REG_SALE";
		type = "PRZYCHÓD";
		nettoAmountFld = "SALE";
		if (income == 1)
			nettoAmountFld = "O_INCOME";	
		
		doConvertAdditional(); 	
	}

//odwrotnie niz przy convertSaleInv (tutaj expenses_field)
	private void convertPurchaseInv() {
		int expenses = 0;	
		Number result = (Number)Application.app.getParamsEngine().get("xml_doc_creation_expenses_field");
		if (result != null)
			expenses = result.intValue();
		customer = inv.getSupplier();
		descPrefix = "";  
		specTable = "VAT_REG_BUY";
		type = "ROZCHÓD";
		nettoAmountFld = "BUY";
		// Values 1 to 4 pick a cost column; 0, a missing parameter or any other value leaves BUY.
		switch (expenses) {
			case 1: 
				nettoAmountFld = "SIDE_COSTS";
				break;
			case 2: 
				nettoAmountFld = "REPR_COSTS";
				break;
			case 3: 
				nettoAmountFld = "PAYS";
				break;
			case 4: 
				nettoAmountFld = "O_EXPENSES";  
				break;
		}
		
		doConvertAdditional(); 
	}
	
	protected void doConvertAdditional() {
		// fillSpecification reads the entry ID from mrw, so that ID must already be set when this
		// runs.
		fillCustomer();
		fillSpecification();		
		fillAdditionalFields();
	}

	private void fillCustomer() {
		CompanyMatcher cMatch = new CompanyMatcher(tr, pcomm);
		// The matched customer record supplies the code and company name copied into the entry.
		ReadOnlyRecord cust = cMatch.getCustomerRec(customer.getCustData());
		mrw.set("CLIENT", cust.getString("CODE"));
		mrw.set("NAME", cust.getString("COMPANY"));	
	}

	private void fillSpecification() {
			List<ReadOnlyRecord> specRecs = groupSpec();
			// The table is wrapped with the entry ID before rows are added, and the finally
			// disposes whichever table specT refers to at that point.
			Table specT = tr.openTable(specTable, Array.createArray("ENTRY_NO", "ID"));
			try {
				specT = new NarrowTable(specT, mrw.getInteger("ID"));
				for (ReadOnlyRecord specRec : specRecs)
					specT.add(specT.newRecord(specRec));
			} 
			finally { 
				specT.dispose(); 
			}
	}
	
	private List<ReadOnlyRecord> groupSpec() {  // metoda obslugująca strukture specyfikacji
	// Builds one row per VAT rate, adding each line's amounts to the running sum for its rate. For
	// example, two lines at rate "23" with netto 100 and 50 give one row with VNETTO 150. CODE and
	// VAT come from the group's last line, and the row order follows the HashMap, not the
	// document.
	Map<String, ReadOnlyRecord> specMap = new HashMap<String, ReadOnlyRecord>();	
		
	for (InvoiceSpec spec : inv.getSpecification()) {
		Record rec = new Record(convertSpecElem(spec));
		if (specMap.containsKey(spec.getVatRate())) {  // odwołanie do (mapy+ContainsKey+parametr=wartość pod kluczem spec.getVetRate
			ReadOnlyRecord curRec = specMap.get(spec.getVatRate());  // curRec bierzemy z mapy SOecMap
			rec.put("VNETTO", rec.getDouble("VNETTO") + curRec.getDouble("VNETTO"));
			rec.put("VVAT", rec.getDouble("VVAT") + curRec.getDouble("VVAT"));
			rec.put("VBRUTTO", rec.getDouble("VBRUTTO") + curRec.getDouble("VBRUTTO"));
		}
		specMap.put(spec.getVatRate(), rec); 
	}
	return new ArrayList<ReadOnlyRecord>(specMap.values()); 
}


	private ReadOnlyRecord convertSpecElem(InvoiceSpec spec) {  
		// getVatCode may prompt the user, and lookupVat then reads the VALUE for the resolved
		// code.
		MappingRecWrapper wrap = new MappingRecWrapper(); //stąd (tej klasy) się biorą getSepRecord itd.
		wrap.set("CODE", getVatCode(spec.getVatRate()));
		wrap.set("VAT", lookupVat(wrap.getString("CODE")));
		wrap.set("VNETTO", spec.getNetto());  wrap.set("VVAT", spec.getVat());  wrap.set("VBRUTTO", spec.getBrutto());
		return wrap.getSepRecord();
	}
	
	/**
	 * Returns VALUE from the first row in table order whose CODE starts with the given code, or 0
	 * if none matches. Callers pass a code already resolved by getVatCode, which also matches
	 * itself as a prefix.
	 */
	private int lookupVat(String vatRate) {
		Table t = tr.openTable("VAT", Array.createArray("CODE"));
		try {  // sprawdzenie, czy code zaczyna się od vatRate, więc jesli stawka 23 to 23-1, 23-2 , 23-3, ale nie wykryje 7 czy 78
			t.setFirst();
			while (t.isCurrent()&& !t.get().getString("CODE", "").startsWith(vatRate)) t.next();
			if (t.isCurrent()) 
			   return t.get().getInt("VALUE");
		} finally { 
			t.dispose(); 
		}
		return 0; 
	}

	
	private void fillAdditionalFields() {
		// DOC_TYPE is always 0, and the net sum goes to the column chosen by the sale or purchase
		// branch.
		mrw.set("TYPE", type);
		mrw.set("DOC_TYPE", 0);
		mrw.set("EV_DESCR", getDescription());
		mrw.set(nettoAmountFld, inv.getNettoSum());
	}

	private String getDescription() {
		// Joins the line descriptions with ", " after the prefix. For example, "A" and "B" give
		// "A, B", and an empty specification gives only the prefix.
		StringBuilder sb = new StringBuilder(descPrefix);
		boolean first = true;
		for (InvoiceSpec spec : inv.getSpecification()) {
			if (!first) sb.append(", ");
			first = false;
			sb.append(spec.getDesc());
		}
		return sb.toString();
	}

	private boolean looksLikeMe(Company company) {
		// The sale or purchase decision rests only on the tax number (NIP) of the party.
		return CompanyMatcher.isItMe(company.getCustData().getNip());
	}
	
	/**
	 * Tries an exact CODE match first, then falls back to the alias search on the same open table.
	 * It throws if neither resolves the code, and the finally disposes the table on every path.
	 */
	private String getVatCode(String code) {
		Table t = tr.openTable("VAT", Array.createArray("CODE"));
		try {
			t.setFirst();
			while (t.isCurrent()) {
				if (t.get().getString("CODE", "").equals(code)) { 
					return t.get().getString("CODE"); } ;
				t.next();
			}
			String vatCode = getCodeWithSubCode(code, t);
			if (vatCode != null) return vatCode;
			throw new RuntimeException("W słowniku stawek VAT nie ma stawki '"+code+"'.\n"
					+"Wejdź do pozycji 'Słowniki pomocnicze/Stawki VAT' w menu głównym programu "
					+"oraz sprawdź czy dana stawka istnieje.\nW słowniku 'Kod podatku' powinien być nazwany jako '"+code+"'.");
		} finally { t.dispose(); }
	}
	
	private String getCodeWithSubCode(String code, Table vatTable) {
		// Aliases are stored as "||a||b||", so wrapping the code in "||" prevents partial hits:
		// "7" does not match inside "||17||".
		vatTable.setFirst();
		while (vatTable.isCurrent()) {
			if (vatTable.get().getString("SUB_CODE", "").contains("||"+code+"||"))  
				return vatTable.get().getString("CODE");
			vatTable.next();
		}
		// A "no" answer, a cancelled dialog or an empty chosen code each return null, which makes
		// getVatCode throw.
		if (!pcomm.askYesNoQuestion("UWAGA! \nStawka VAT '"+code+"' odczytana z dokumentu nie jest rozpoznawana w programie."
		+"\nMożesz wybrać jedną z istniejących stawek VAT, aby program rozpoznawał \nw przyszłości odczytaną stawkę jako wybraną."
		+"\nJeśli na liście nie ma odpowiedniej stawki VAT należy dodać poprawną \nstawkę VAT (w 'Słowniki pomocnicze' -> 'Stawki VAT') i ponownie wczytać dokument."
		+"\nCzy wybrać z istniejących?"
		, true) ) return null;
		RecordEditTabDefBlock myDialog = new RecordEditTabDefBlock("ADD_SUBCODE_EDIT");
		ReadOnlyRecord rec = new Record();
		rec = RecordEditWindow.runRecordEdit(tr, mp, myDialog, rec, RecordEditWindow.EDIT_STATUS_INSERT);
		if (rec == null || rec.getString("CODE").equals("")) return null;
		// Saving the alias lets later imports resolve this rate without asking.
		addCodeToSubCode(rec.getString("CODE"), code, vatTable);
		return rec.getString("CODE");
	}

	private void addCodeToSubCode(String vatCode, String newSubCode, Table vatTable) {
		Record search = new Record();
		Record vat;
		search.put("CODE", vatCode);
		// If the chosen code has no row in the table, nothing is saved.
		if (vatTable.search(search)) {
			vat = new Record(vatTable.get());
			String subCode = vat.getString("SUB_CODE");
			// An empty list starts as "||" so every alias is enclosed by delimiters. For example,
			// adding "8" gives "||8||", and then adding "5" gives "||8||5||".
			if (subCode==null || subCode.equals(""))
				subCode = "||";
			subCode += newSubCode+"||"; 
			// When the list would grow too long, the user is told and nothing is saved, but the
			// chosen code is still used for this document.
			if (subCode.length() > SUB_CODE_LENGTH) {
				pcomm.showMessage("Z powodu braku pamięci kod nie został zapamiętany.\n"
						+"Przy każdym wprowadzeniu dokumetu z tym kodem trzeba będzie wybrać odpowiednią stawkę VAT.\n"+
						  "W celu zwiększenia pamięci skontaktuj się z Firmą Przykładową.");
				return;
			}
			vat.put("SUB_CODE", subCode);
			vatTable.modify(vat);
		} 
	}
}

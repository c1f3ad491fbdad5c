/*
 * Finds the CLIENTS record for a company read from an exchange document. getCustomerRec first
 * scans for a stored NIP with the same digits. If none matches, it asks the user either to pick an
 * existing customer by code or to create one from the document's company data. The company, dialog
 * answer and match are kept in fields, so one instance serves one lookup at a time. A cancelled
 * dialog or an unknown chosen code ends the lookup with CancelException.
 */
package kpir.xml;

import java.util.StringTokenizer;

import kpir.gener.KpirConsts;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.CancelException;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.TopBottomTable;
import qline.database.Transaction;
import qline.xmlexchange.objects.CompanyData;

public class CompanyMatcher {
	
	private Transaction tr;
	private ProcessCommunicator pcomm;
	
	private CompanyData companyToMatch;
	private ReadOnlyRecord answerRec;
	private ReadOnlyRecord matchedCustRec;
	
	public CompanyMatcher(Transaction tr, ProcessCommunicator pcomm) {
		this.tr = tr;
		this.pcomm = pcomm;
	}
	
	public ReadOnlyRecord getCustomerRec(CompanyData cust) {
		this.companyToMatch = cust;
		
		if (!matchCustomerByNip()) matchCustomerManually();
		
		return matchedCustRec;
	}
	
	private boolean matchCustomerByNip() {
		matchedCustRec = getCustomerByNip(companyToMatch.getNip());
		if (matchedCustRec != null) return true;
		return false;
	}
	
	private void matchCustomerManually() {
		Sounds.error();
		
		askUserWhatToDo();
		if (otherCustomerSelected()) matchBySelectedCode();
		else addNewCustomer();
	}
	
	private void matchBySelectedCode() {
		// CLIENT holds the customer code chosen in the dialog; a code with no CLIENTS row cancels
		// the import.
		matchedCustRec = getCustomerBy("CODE", answerRec.getString("CLIENT", ""));
		if (matchedCustRec == null) throw new CancelException();
	}
	
	private void askUserWhatToDo() {
		String msg = "Nie udało się znaleźć kontrahenta o numerze NIP "+companyToMatch.getNip()+" ("+companyToMatch.getName()+")";
		Record r = new Record();
		r.put("MESSAGE", msg);
		answerRec = pcomm.askParams("CHOOSE_CUSTOMER", null, r.makeFinal());
		if (answerRec == null) throw new CancelException();
	}
	
	private boolean otherCustomerSelected() {
		// A missing ACTION counts as 0, which means choosing an existing customer rather than
		// adding one.
		if (answerRec.getInt("ACTION", 0) == 0) return true;
		return false;
	}
	
	private void addNewCustomer() {
		// Uses its own transaction, accepted here before returning, so the new customer is stored
		// apart from the caller's transaction; cancelling the edit dialog throws before that
		// acceptance.
		Transaction vocTr = Application.app.getDefaultBaseNode().createTransaction();
		try {
			Table t = vocTr.openTable("CLIENTS", Array.createArray("ID"));
			try {
				ReadOnlyRecord custR = t.newRecord(getProposedNewCustRec());
				custR = pcomm.askParams("CLIENTS_EDIT", vocTr, custR.makeFinal());
				if (custR == null) throw new CancelException();
				t.add(custR);
				matchedCustRec = custR;
			}finally {
				t.dispose();
			}
			vocTr.acceptTransaction();
		}finally {
			vocTr.dispose();
		}
	}
	
	private ReadOnlyRecord getProposedNewCustRec() {
		Record r = new Record();
		r.put("COMPANY", companyToMatch.getName());
		r.put("STREET", companyToMatch.getAddress());
		r.put("REG_PES", companyToMatch.getRegon());
		r.put("PNA", companyToMatch.getZipCode());
		r.put("CITY", companyToMatch.getPostOffice());
		String nip = companyToMatch.getNip();
		boolean success = false;
		// Only NIPs of 10 to 13 characters are reformatted: dashes are dropped and, if exactly ten
		// characters remain, they are rewritten as 3-3-2-2, e.g. 1234567890 becomes 123-456-78-90;
		// anything else is stored as given.
		if (nip.length() > 9 && nip.length() < 14) {
			StringTokenizer st = new StringTokenizer(nip, "-"); 
			nip = ""; while (st.hasMoreTokens()) nip = nip + st.nextToken();
			char[] nip_char = nip.toCharArray();
			if (nip_char.length == 10) {
				nip = "";
				for (int i = 0; i < nip_char.length; i++) {
					nip += nip_char[i];
					if (i == 2 || i == 5 || i == 7) nip += "-";
				}
				success = true;
			}
		}
		if (success) r.put("NIP", nip);
		else r.put("NIP", companyToMatch.getNip());
		return r;
	}
	
	private ReadOnlyRecord getCustomerBy(String field, String value) {
		Table t = tr.openTable("CLIENTS", Array.createArray(new String[] { field, "ID"}));
		try {
			if (!t.search(value)) return null;
			return t.get();
		}finally {
			t.dispose();
		}
	}
	
	private ReadOnlyRecord getCustomerByNip(String nip) {
		nip = removeNonDigits(nip);
		if (nip == null) return null;
		Table t = tr.openTable("CLIENTS", Array.createArray(new String[] { "NIP", "ID" }));
		// With at least three digits, the scan is narrowed to stored NIP strings starting with
		// those three digits, e.g. 1234567890 gives the range 123 to 123~.
		if (nip.length() >= 3) {
			String prefix = nip.substring(0,3);
			t = new TopBottomTable(t, prefix, prefix+"~", true, true);
		}
		try {
			t.setFirst();
			while (t.isCurrent()) {
				ReadOnlyRecord custRec = t.get();
				String custNip = removeNonDigits(custRec.getString("NIP"));
				// Comparison uses digits only, so differently dashed forms of one number match.
				if (nip.equals(custNip)) return custRec;
				t.next();
			}
			return null;
		}finally {
			t.dispose();
		}
	}
	
	private static String removeNonDigits(String string) {
		if (string == null) return null;
		StringBuilder sb = new StringBuilder();
		for (char c : string.toCharArray()) if (Character.isDigit(c)) sb.append(c);
		String result = sb.toString();
		// A string without digits becomes null, so callers treat it as no NIP at all.
		if (result.equals("")) return null;
		return result;
	}

	/**
	 * Tells whether a NIP equals the owner's NIP from KpirConsts, comparing digits only; false if
	 * either has no digits.
	 */
	public static boolean isItMe(String nip) {
		String myNip = KpirConsts.getOwnerParams().getString("NIP", "");
		myNip = removeNonDigits(myNip); nip = removeNonDigits(nip);
		if (myNip == null || nip == null) return false;
		return myNip.equals(nip);
	}

}

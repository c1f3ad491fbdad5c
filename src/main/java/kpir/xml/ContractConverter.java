/*
 * Fills the contract-specific part of a book entry. After the base conversion, the supplier is
 * matched to a CLIENTS record, whose code and company name are copied in. The entry then gets
 * fixed type values plus the contract's description and amount.
 */
package kpir.xml;

import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.xmlexchange.objects.Contract;

public class ContractConverter extends DocumentConverter {
	
	private ProcessCommunicator pcomm;
	
	private Contract contract;
	
	public ContractConverter(Transaction tr, ProcessCommunicator pcomm) {
		super(tr);
		this.pcomm = pcomm;
	}
	
	protected void convertAdditional() {
		contract = (Contract)doc;
		fillCustomer();
		fillAdditionalFields();
	}
	
	private void fillCustomer() {
		CompanyMatcher cMatch = new CompanyMatcher(tr, pcomm);
		ReadOnlyRecord cust = cMatch.getCustomerRec(contract.getSupplier().getCustData());
		mrw.set("CLIENT", cust.getString("CODE"));
		mrw.set("NAME", cust.getString("COMPANY"));
	}
	
	private void fillAdditionalFields() {
		mrw.set("TYPE", "ROZCHÓD");
		// Runs after the head conversion, so this replaces the DOC_TYPE derived from the document
		// type.
		mrw.set("DOC_TYPE", 1);
		mrw.set("EV_DESCR", contract.getDesc());
		mrw.set("PAYS", contract.getAmount());
	}

}

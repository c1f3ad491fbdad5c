/*
 * Collects statistics on the book entries for the month of a report period. It narrows the BOOK
 * table by month and walks every entry, counting ROZCHÓD, PRZYCHÓD and AMORTYZACJA rows into the
 * description record. For each VAT-invoice entry it scans the purchase or sale VAT register and
 * stores per-code net totals under the entry's ENTRY_NO, keeping the keys in encounter order.
 * createDesc must run before the getters, which hand out the live record, maps and lists. A second
 * createDesc resets the counters but appends to the key lists again.
 */
package kpir.gener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;

public class DescriptionCreator {
	/**
	 * Keys of the description record; GManager reads the counters and sums back through these
	 * constants.
	 */
	public final static String ALL_DOC_NR="ALL_DOC_NR";
	public final static String IN_DOC_NR="IN_DOC_NR";
	public final static String IN_DOC_NR_NOT_VAT="IN_DOC_NR_NOT_VAT";
	public final static String IN_SUM_NOT_VAT="IN_SUM_NOT_VAT";
	public final static String IN_DOC_NR_VAT="IN_DOC_NR_VAT";
	public final static String OUT_DOC_NR="OUT_DOC_NR";
	public final static String OUT_DOC_NR_NOT_VAT="OUT_DOC_NR_NOT_VAT";
	public final static String OUT_SUM_NOT_VAT="OUT_SUM_NOT_VAT";
	public final static String OUT_DOC_NR_VAT="OUT_DOC_NR_VAT";
	public final static String AMORT_NUM="AMORT_NUM";
	
	/**
	 * DOC_TYPE value that marks a VAT invoice; a row without DOC_TYPE is read as 0, so it counts
	 * as a VAT invoice.
	 */
	public final static int VAT_FACTURE=0;
	
	private Transaction tr;
	private GPPeriodData gpperiod;
	
	private Record description;
	
	/**
	 * Holds the month-narrowed BOOK table only while createDesc runs; it is disposed at the end of
	 * that call.
	 */
	private Table t;
	
	/**
	 * ENTRY_NO of a ROZCHÓD VAT invoice mapped to its per-code net sums; inKeys keeps the order
	 * the entries were met, which the HashMap does not.
	 */
	private HashMap<String,Record> inDocs;
	private List<String> inKeys;
	
	private HashMap<String,Record> outDocs;
	private List<String> outKeys;
	
	public DescriptionCreator(Transaction tr,GPPeriodData gpperiod){
		this.tr=tr;
		this.gpperiod=gpperiod;
		description=new Record();
		
		inDocs=new HashMap<String,Record>();
		inKeys=new ArrayList<String>();
		
		outDocs=new HashMap<String,Record>();
		outKeys=new ArrayList<String>();
	}

	public void createDesc() {
		// zliczanie wpisów księgi z miesiąca okresu: rozchody, przychody i amortyzacja
		
		t=tr.openTable("BOOK","MONTH_DATE");
	
		Record narrowRec=new Record();
		try {
			// The narrowing key is the start month of the period minus one, so only the month
			// containing dateFrom is examined even if the period spans more.
			narrowRec.put("MONTH", (gpperiod.getDateFrom().getMonth()-1));
			t=new NarrowTable(t,narrowRec.makeFinal(),1);
			
			// Counters must be zeroed before countParams, because it reads each one with getInt
			// before incrementing it.
			initRecord();
			countParams();
			
			// Set after the scan from the narrowed table, so it also counts rows whose TYPE
			// matched none of the three branches.
			description.put(ALL_DOC_NR,t.getRecordCount());
		} finally {
			// The finally releases the narrowed table even if counting throws.
			t.dispose();
		}
	}
	
	public Record getDescription(){
		return description;
	}
	
	/**
	 * Zwraca wszystkie zebrane rekordy z rozchodami pogrupowanymi według typów podatku VAT.
	 * @return
	 */
	public HashMap<String,Record> getInRecords(){
		return inDocs;
	}
	
	/**
	 * Zwraca wszystkie identyfikatory zebranych rekordów, pod którymi można pobrać rekordy z kwotami według typów podatków VAT
	 * @return
	 */
	public List<String> getInKeys(){
		return inKeys;
	}
	
	/**
	 * Zwraca wszystkie zebrane rekordy z przychodami pogrupowanymi według typów podatku VAT.
	 * @return
	 */
	public HashMap<String,Record> getOutRecords(){
		return outDocs;
	}
	
	/**
	 * Zwraca wszystkie identyfikatory zebranych rekordów, pod którymi można pobrać rekordy z kwotami według typów podatków VAT
	 * @return
	 */
	public List<String> getOutKeys(){
		return outKeys;
	}

	/**
	 * Funkcja inicjuje początkowe wartości wszystkich parametrów, które mają zostać wyłuskane z rekordów (poszczególnych księgowań)
	 */
	private void initRecord() {
		description.put(ALL_DOC_NR, 0);
		description.put(IN_DOC_NR,0);
		description.put(IN_SUM_NOT_VAT,0);
		description.put(IN_DOC_NR_NOT_VAT,0);
		description.put(IN_DOC_NR_VAT,0);
		description.put(OUT_DOC_NR,0);
		description.put(OUT_SUM_NOT_VAT,0);
		description.put(OUT_DOC_NR_NOT_VAT,0);
		description.put(OUT_DOC_NR_VAT,0);
		description.put(AMORT_NUM,0);
	}

	/**
	 * Funkcja zlicza i wyciąga z rekordów potrzebne informacje i zapisuje je w rekordzie description
	 */
	private void countParams() {
		
		// Each row goes to exactly one branch by its TYPE text; other types add to no counter
		// here.
		t.setFirst();
		while(t.isCurrent()){
			FinalRecord fr=t.get();
			if(fr.getString("TYPE").equals("ROZCHÓD")){
				description.put(IN_DOC_NR,description.getInt(IN_DOC_NR)+1);
				if(fr.getInt("DOC_TYPE",0)==VAT_FACTURE){
					description.put(IN_DOC_NR_VAT,description.getInt(IN_DOC_NR_VAT)+1);
					inKeys.add(fr.getString("ENTRY_NO"));
					// Type 0 selects the purchase register; a repeated ENTRY_NO is added to inKeys
					// twice while the map keeps only the later record.
					inDocs.put(fr.getString("ENTRY_NO"),getVatRecords(fr.getInt("ID"),0));
				}else {
					description.put(IN_DOC_NR_NOT_VAT,description.getInt(IN_DOC_NR_NOT_VAT)+1);
					// Non-VAT ROZCHÓD entries add their EXP_TOT amount, read as money and
					// converted to double, into IN_SUM_NOT_VAT.
					Double sum=fr.getMoneyFromDouble("EXP_TOT").toDouble();
					description.put(IN_SUM_NOT_VAT,description.getDouble(IN_SUM_NOT_VAT)+sum);
				}
			}else if(fr.getString("TYPE").equals("PRZYCHÓD")){
				description.put(OUT_DOC_NR,description.getInt(OUT_DOC_NR)+1);
				if(fr.getInt("DOC_TYPE",0)==VAT_FACTURE) {
					description.put(OUT_DOC_NR_VAT,description.getInt(OUT_DOC_NR_VAT)+1);
					outKeys.add(fr.getString("ENTRY_NO"));
					outDocs.put(fr.getString("ENTRY_NO"),getVatRecords(fr.getInt("ID"),1));
				}else{
					double sum=0;
					description.put(OUT_DOC_NR_NOT_VAT,description.getInt(OUT_DOC_NR_NOT_VAT)+1);
					sum = fr.getDouble("EXP_TOT",0);
					description.put(OUT_SUM_NOT_VAT,description.getDouble(OUT_SUM_NOT_VAT) + sum);
				}
			}else if (fr.getString("TYPE").equals("AMORTYZACJA")) {
				description.put(AMORT_NUM,description.getInt(AMORT_NUM)+1);
			}
			t.next();
		}
	}
	
	/**
	 * Scans the whole register, adding VNETTO of each row whose ENTRY_NO equals the book ID into a
	 * field named by its CODE; e.g. rows (CODE A, 100) and (CODE A, 50) give A=150. Type 1 means
	 * the sale register, any other value the purchase register.
	 */
	private Record getVatRecords(int bookId,int type){
		Record params=new Record();
		Table vatReg;
		if(type==1){
			 vatReg= tr.openTable("VAT_REG_SALE","EN");
		}else {
			vatReg=tr.openTable("VAT_REG_BUY","EN");
		}
		try {
			FinalRecord rec;
			vatReg.setFirst();
			while(vatReg.isCurrent()){
				rec=vatReg.get();
				if(rec.getInt("ENTRY_NO")==bookId){
				  String code=rec.getString("CODE");
				  // The first row of a code creates the field; later rows add to it, so each code
				  // appears once.
				  if(params.hasField(code)){
					  params.put(code,params.getDouble(code) + rec.getDouble("VNETTO") );
				  }else{
					  params.put(code,rec.getDouble("VNETTO"));
				  }
				}
				vatReg.next();
			}
			return params;
		} finally {
			// The register is released on every path, including when a record read fails.
			vatReg.dispose();
		}
	}
}

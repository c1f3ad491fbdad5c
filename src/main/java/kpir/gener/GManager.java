/*
 * Drives VAT-7 declaration work over one database transaction: generate asks for a period, warns
 * when declarations for it already exist, fills the report through a ReportInstance one position
 * field at a time, then logs entry statistics from DescriptionCreator. The period and correction
 * state it sets (gpperiod, correctionNo, corectList, the static periodName and periodParam) feed
 * the later calls: displayDeclaration, copyToArch, writeToPdf and openPdf. copyToArch relies on
 * corectList from checkIfCurrentRecord, openPdf needs a prior writeToPdf, and dispose commits the
 * transaction, after which the manager cannot reach the database.
 */
package kpir.gener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kpir.pdf.PdfManager;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Money;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringCompare;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.tools.BasicLog;

public class GManager {

	/**
	 * Set by each generate call; getRecords, checkLastDeclararion and addExtraData work through
	 * it, so they need generate first.
	 */
	public ReportInstance repInst;
	/**
	 * Static, so the period name chosen in the dialog or by setPreviousPeriod is shared by all
	 * managers and used in messages and archive titles.
	 */
	public static String periodName;

	private ModalParent mp;
	private Transaction tr;
	private ProcessCommunicator pcomm;

	private ArchiveRecords archRec;

	/**
	 * Static result of the period dialog; checkIfCurrentRecord and setPreviousPeriod read its
	 * PERIODID.
	 */
	public static ReadOnlyRecord periodParam;

	private GPPeriodData gpperiod;

	private PdfManager pdfmgr;
	/**
	 * Stays -1 until checkIfCurrentRecord runs; that sets it to 0 when the period has no stored
	 * declaration, otherwise to the highest stored CORRECTIONNO.
	 */
	private int correctionNo = -1;
	private String code;

	/**
	 * Correction numbers already stored for the chosen period; it stays null until
	 * checkIfCurrentRecord runs, and addExtraData calls isEmpty on it.
	 */
	private ArrayList<Integer> corectList;

	private Window parentWindow;

	private BasicLog log = new BasicLog(DESC_FILE_NAME);
	
	/** nazwa pliku dla logowanych danych i statystyk z generowania raportu */
	public static final String DESC_FILE_NAME="reportVAT7.txt";

	public GManager() {
		// Each manager owns one transaction, committed only in dispose.
		tr = Application.app.getDefaultBaseNode().createTransaction();
	}

	public GManager(ModalParent mp, Window window) {
		this();
		this.mp = mp;
		this.parentWindow = window;
		pcomm = new WinProcessCommunicator(mp);
	}

	/**
	 * Główna procedura generowania raportu o zadanym kodzie
	 */
	public boolean generate(String code, ModalParent mp,
			boolean isCurrent) {
		this.code = code;
		this.mp = mp;

		// Replaces any communicator from the constructor, so dialogs in this run use the
		// ModalParent passed here.
		pcomm = new WinProcessCommunicator(mp);

		// sprawdzanie dla nowego formularza
		if (isCurrent)
			if (!askParams(pcomm))
				return false;

		// pobranie adekwatnej instancji dla zadanego raportu
		repInst = ReportFactory.create().getRaportInstance(code);

		// When isCurrent is false the dialog and the duplicate check are skipped, so gpperiod and
		// periodParam must already be set, for example by setPreviousPeriod.
		if (isCurrent && !checkIfCurrentRecord(code)) {

			StringBuffer message = new StringBuffer();
			message.append("W pamięci znajdują się następujące deklaracje ");
			message.append(" z tego okresu (" + periodName + ") :\n");
			for (Integer num : corectList) {
				message.append("- numer " + num + "\n");
			}
			message.append("\n");
			message.append("Wygenerować nowy formularz ?");

			pcomm.setTitle("Uwaga!");
			// A yes answer falls through and generation continues; a no aborts with false.
			if (pcomm.askYesNoQuestion(message.toString(), true)) {
			} else
				return false;
		}

		// Field ids are read first so the progress bar can be sized to their count.
		List<String> fieldIds = getMoneyFieldIds();

		// proces generowania danych
		repInst.init(gpperiod, code);

		pcomm.setMessage("Trwa generowanie raportu");
		pcomm.startProgressBar(fieldIds.size());

		for (String id : fieldIds) {
			// Each id is selected and then added, in that order, once per position of the sorted
			// list.
			repInst.switchPosition(id, tr);
			repInst.addToRecord();
			pcomm.incProcess();
		}
		pcomm.stop();
		
		// The statistics log is rewritten only after a successful generation; every early return
		// skips it.
		createRaportDescription();

		return true;
	}

	/**
	 * Zwraca posortowaną listę id pól definicji pozycji raportu
	 * 
	 * @return
	 */
	private List<String> getMoneyFieldIds() {
		List<String> result = new ArrayList<String>();

		// The position definition is always POSITIONS_V10, whatever the report code.
		TabDefinitionBlock tabDef = Application.app
				.getTabDefinitionBlock("POSITIONS_V10"); // TODO nadac id w
															// zaleznosci od
															// generowanego
															// formularza;

		Array fields = new Array(tabDef.getTableFields().getFields());
		fields.sort(StringCompare.JAVAINSTANCE);

		for (int i = 0; i < fields.getSize(); i++) {
			result.add(fields.getString(i));
		}
		return result;
	}

	/**
	 * Zapisuje wygenerowane dane deklaracji w archiwum
	 */
	public void copyToArch(ReadOnlyRecord generatedData) {

		// A new archive writer is built per call from the code and period of the last generate.
		archRec = new ArchiveRecords(code, gpperiod);
		archRec.setCorrectionNo(correctionNo);
		archRec.setDeclarationTitle(periodName);

		generatedData = addExtraData(generatedData);

		// zapis danych do archiwum
		archRec.copyToArch(generatedData);
		archRec.accept();
	}

	/**
	 * Wyświetla całą deklarację
	 */
	public ReadOnlyRecord displayDeclaration(
			Record declarationData) {
		// getPrintOutTab yields null for any code except VAT-7, so only that code has a form tab
		// here.
		return pcomm.askParams(getPrintOutTab(code), "Deklaracja " + code
				+ " za okres od " + gpperiod.getDateFrom() + " do "
				+ gpperiod.getDateTo(), tr, declarationData.makeFinal());
	}

	/**
	 * Na podstawie kodu formularza zwraca adekwatny key rekordu wydruku
	 * 
	 * @param code
	 * @return string key rekordu wydruku
	 */
	public String getPrintOutTab(String code) {
		String printOutTab = null;

		if (code.equals("VAT-7"))
			printOutTab = "VAT7_10_EDIT";

		return printOutTab;
	}

	public Record getRecords() {
		return repInst.getRecords(correctionNo);
	}

	public boolean writeToPdf(ReadOnlyRecord generatedData) {
		Record data = new Record(generatedData);
		// changeData edits the copy built above, so generatedData keeps its values; the form marks
		// exist only in data.
		data = changeData(data);

		data.copyTo(data);

		// The file is named after the period of the archived row (its NAME).
		pdfmgr = new PdfManager(code, generatedData.getString("NAME", ""), data);

		// Init, config reading and printing fail in turn, each returning false and leaving no PDF.
		if (!pdfmgr.init(mp, parentWindow)) {
			return false;
		}

		if (!pdfmgr.readConfigFile()) {
			return false;
		}

		pdfmgr.addGeneratedValueToPdfRecord();

		try {
			pdfmgr.pdfPrintOut();
		} catch (RuntimeException exc) {
			pcomm.showMessage(exc.getMessage());
			return false;
		}

		return true;
	}

	public void openPdf() {
		pdfmgr.openPdfDocument();
	}

	public boolean checkLastDeclararion() {
		return repInst.checkLastDeclaration();
	}

	public Record convertMoneyToDouble(Record declarationData) {
		// The result starts as a copy and only Money fields are replaced by their double value;
		// e.g. a Money of 12.50 becomes 12.5, other fields stay as they were.
		Record result = new Record(declarationData);

		ReadOnlyArray keys = declarationData.getFields();
		for (int i = 0; i < keys.getSize(); i++) {
			String fieldId = keys.getString(i);
			Object o = declarationData.get(fieldId);

			if (o instanceof Money) {
				Money m = (Money) o;
				double d = m.toDouble();
				result.put(fieldId, d);
			}
		}
		return result;
	}

	public boolean askQuestion() {
		pcomm.setTitle("Komunikat");
		return pcomm
				.askYesNoQuestion(
						"Brak danych deklaracji z poprzedniego okresu !  \nKontynuować tworzenie deklaracji ?",
						true);
	}

	/**
	 * Walks periods in PERIOD order and remembers the row just before the one whose PERIOD equals
	 * periodParam's PERIODID. If the first row matches, nothing changes; if none match, the last
	 * row of the table is taken.
	 */
	public void setPreviousPeriod() {
		Table periodtab = tr.openTable("VOC_PERIOD", "PERIOD");

		try {
			FinalRecord fr = null;
			FinalRecord previous = null;
			boolean gotCurrent = false;
			periodtab.setFirst();

			while (periodtab.isCurrent() && !gotCurrent) {
				fr = periodtab.get();
				if (fr.getString("PERIOD").equals(
						periodParam.getString("PERIODID"))) {
					gotCurrent = true;
				} else
					previous = fr;
				periodtab.next();
			}

			periodtab.dispose();

			if (previous != null) {
				periodName = previous.getString("NAME");
				gpperiod = new GPPeriodData(previous.getDate("DATE_FROM"),
						previous.getDate("DATE_TO"));
			}
		} finally {
			periodtab.dispose();
		}
	}

	public void dispose() {
		// Commits everything done through this manager; tr is cleared, so later database calls on
		// it would fail.
		tr.acceptTransaction();
		tr = null;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void createRaportDescription(){
		// The log is cleared first, so the file holds only the latest run.
		log.clear();
		
		log.println("Generacja raportu VAT-7 zakończona sukcesem.\r\n");
		
		DescriptionCreator creator=new DescriptionCreator(tr, gpperiod);
		creator.createDesc();
		
		Record desc=creator.getDescription();
		
		log.println("Liczba wszystkich wpisów do kięgi za wybrany okres: "+desc.getInt(DescriptionCreator.ALL_DOC_NR)+"\r\n");
		
		log.println("Statystyka dokumentów sprzedaży:\r\n");
		// Type 0 prints the PRZYCHÓD counters under the sales heading, type 1 the ROZCHÓD counters
		// under the purchase heading.
		printOutDocs(log, desc, creator,0);
		
		log.println("Statystyka dokumentów zakupu:\r\n");
		printOutDocs(log, desc, creator,1);
		
		log.println("Statystyka dokumentów amortyzacji:\r\n");
		log.println("- liczba dokumentów: "+desc.getInt(DescriptionCreator.AMORT_NUM));
	}

	/**
	 * Wypisuje statystykę dokumentów: type 0 - sprzedaż, w przeciwnym razie zakup
	 */
	private void printOutDocs(BasicLog log,Record desc, DescriptionCreator creator, int type) {
		if(type==0){
			log.println("- liczba dokumentów: "+desc.getInt(DescriptionCreator.OUT_DOC_NR));
			log.println("- liczba dokumentów nie VAT'owych: "+desc.getInt(DescriptionCreator.OUT_DOC_NR_NOT_VAT));
			log.println("         suma rozchodów dokumentów nie VAT'owych: "+desc.getDouble(DescriptionCreator.OUT_SUM_NOT_VAT)+"\r\n");
			log.println("- liczba dokumentów VAT'owych: "+desc.getInt(DescriptionCreator.OUT_DOC_NR_VAT));
		}else{
			log.println("- liczba dokumentów: "+desc.getInt(DescriptionCreator.IN_DOC_NR));
			log.println("- liczba dokumentów nie VAT'owych: "+desc.getInt(DescriptionCreator.IN_DOC_NR_NOT_VAT));
			log.println("         suma rozchodów dokumentów nie VAT'owych: "+desc.getDouble(DescriptionCreator.IN_SUM_NOT_VAT)+"\r\n");
			log.println("- liczba dokumentów VAT'owych: "+desc.getInt(DescriptionCreator.IN_DOC_NR_VAT));
		}
			
		log.println("         kod podatku - całkowita kwota netto");
		HashMap<String,Record> list;
		List<String> keys;
		if(type==0){
			list=creator.getOutRecords();
			keys=creator.getOutKeys();
		}else{
			list=creator.getInRecords();
			keys=creator.getInKeys();
		}
			
		// Sums net amounts per tax code over all documents; endKeys keeps first-seen code order
		// because HashMap order is unspecified. E.g. {A:100} and {A:50,B:20} print A 150.0 and B
		// 20.0.
		HashMap<String,Double> stakes=new HashMap<String, Double>(); 
		List<String> endKeys=new ArrayList<String>();
		
		for (int i = 0; i < keys.size(); i++) {
			Record rec=list.get(keys.get(i));
			FinalArray fa=rec.getFields();
			
			for(int j=0; j<fa.getSize(); j++){
				if(!stakes.containsKey(fa.getString(j))){
					stakes.put(fa.getString(j), rec.getDouble(fa.getString(j)));
					endKeys.add(fa.getString(j));
				}else{
					stakes.put(fa.getString(j), stakes.get(fa.getString(j))+rec.getDouble(fa.getString(j)));
				}
			}
		}
		
		for (int a = 0; a < endKeys.size(); a++) {
			log.println("         "+endKeys.get(a)+"  "+stakes.get(endKeys.get(a)));
		}
	}

	public void showConfirmMessage(boolean ok) {
		String message;

		if (ok)
			message = "Deklaracje została zapisana w archiwum";
		else
			message = "Deklaracja nie została zapisana";

		pcomm.setTitle("Komunikat");
		pcomm.showMessage(message);
	}

	/**
	 * Wyświetla okno dialogowe wyboru okresu i ustawia okres raportu
	 */
	private boolean askParams(ProcessCommunicator pcomm) {
		getLastInsertPeriod();
		// The last stored period is offered as the default in the dialog.
		periodParam = pcomm.askParams("PAR_ENTRY_PERIOD", null,
				getLastInsertPeriod());

		// No result or an empty PERIODID means no period was chosen, and generation stops.
		if (periodParam == null
				|| periodParam.get("PERIODID").equals(""))
			return false;

		periodName = periodParam.getString("PERIODNAME");

		// The dialog returns the dates as long values, rebuilt here into Date objects.
		Date from = new Date(periodParam.getLong("DATE_FROM"));
		Date to = new Date(periodParam.getLong("DATE_TO"));

		gpperiod = new GPPeriodData(from, to);
		return true;
	}

	/**
	 * Zwraca ostatni rekord z tablicy okresów, a jeśli tablica jest pusta,
	 * przekazuje pusty rekord
	 * 
	 * @return last FinalRecord or ZeroEmptyRecord if tab is empty
	 */
	private FinalRecord getLastInsertPeriod() {
		FinalRecord fr = null;
		boolean isRecord = false;
		Table period = tr.openTable("VOC_PERIOD", "PERIOD");
		period.setLast();

		// The loop reads at most one record: the last one, since the cursor starts at the end.
		while (period.isCurrent() && !isRecord) {
			fr = period.get();
			isRecord = true;
		}

		period.dispose();

		// An empty period table gives FinalRecord.ZERO instead of null.
		if (fr == null)
			return FinalRecord.ZERO;

		Record rec = new Record(fr);
		// Copies PERIOD and NAME under the field names the period dialog reads back as PERIODID
		// and PERIODNAME.
		rec.put("PERIODID", rec.getInt("PERIOD"));
		rec.put("PERIODNAME", rec.getString("NAME"));

		return rec.makeFinal();
	}

	/**
	 * Ochrona przed utworzeniem 2 deklaracji z jednego okresu
	 */
	private boolean checkIfCurrentRecord(String code) {
		Table t;
		// Reads every stored declaration and compares its PERIODID text with periodParam's number
		// as text (5 becomes "5"). It expects correctionNo to still be -1 on entry: true means no
		// declaration exists and 0 is set, false leaves the highest match.
		t = tr.openTable("VAT7_10", "PERIODID");

		try {
			t.setFirst();
			corectList = new ArrayList<Integer>();

			while (t.isCurrent()) {
				FinalRecord r = t.get();

				String periodId = r.getString("PERIODID");

				new Integer(periodParam.getInt("PERIODID")).toString();

				if (periodId != null
						&& periodId.equals(new Integer(periodParam
								.getInt("PERIODID")).toString())) {
					corectList.add(r.getInt("CORRECTIONNO"));
					if (correctionNo < r.getInt("CORRECTIONNO"))
						correctionNo = r.getInt("CORRECTIONNO");
				}
				t.next();
			}

			if (correctionNo == -1) {
				correctionNo = 0;
				return true;
			}
			return false;
		} finally {
			t.dispose();
		}
	}

	private Record changeData(Record rec) {
		// do wydruku X w pozycjach gdy wybrane 'tak'

		for (int i = 63; i <= 66; i++) {
			if (rec.getInt("POZ" + i) == 1)
				rec.put("POZ" + i, "X");
			else
				rec.put("POZ" + i, "");
		}

		// Positions 67 and 68 set either the _YES or the _NO field to "X", leaving the other field
		// as it was.
		if (rec.getInt("POZ67") == 1)
			rec.put("POZ67_YES", "X");
		else
			rec.put("POZ67_NO", "X");

		if (rec.getInt("POZ68") == 1)
			rec.put("POZ68_YES", "X");
		else
			rec.put("POZ68_NO", "X");

		// DATE is read as an int and printed as a day-month-year form date.
		Date now = new Date(rec.getInt("DATE"));

		rec.put("FORM_DATE", now.getDayMonthYear());

		return rec;
	}

	private ReadOnlyRecord addExtraData(ReadOnlyRecord generatedData) {
		// Passes a mutable copy so repInst can add fields without touching generatedData. The
		// number is the one the archive saves: the next one when the period already has one.
		Record rec = new Record(generatedData);
		return repInst.addExtraData(rec, corectList.isEmpty() ? correctionNo : correctionNo + 1);
	}
}

/*
 * Drives the bookkeeping module of a running program against its PostgreSQL tables. Some tests
 * press keys through menus and forms and wait for window titles; others call the module's classes
 * directly or through reflection. Each test checks the outcome with SQL read straight from the
 * database over JDBC. The class setup empties the tables the tests touch and stores the firm's own
 * data once. The tests then run in name order and share that program and database, so d reads the
 * declaration rows that a archives. Records go in through add, which commits each in its own
 * transaction, and come out through query as one compact string.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lowagie.text.pdf.PdfReader;

import kpir.gener.GManager;
import kpir.pdf.PdfOpenFile;
import kpir.qtr.PeriodFunction;
import kpir.xml.ImportFromXml;
import programtest.Controls;
import programtest.ProgramDriver;
import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.EmptyProcessCommunicator;
import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.ConfigTableFieldFLD_CHECK;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.Transaction;
import qline.qtr.BasicQtrReader;
import qline.qtr.ConversionQtrBodyData;
import qline.qtr.EnvironmentInfo;
import qline.qtr.QtrConversionReader;
import qline.qtr.QtrFunction;
import qline.qtr.RecQtrBodyData;
import qline.qwindows.WinProcessCommunicator;
import qline.recordedit.AutFunEvaluator;

/**
 * The bookkeeping jobs, on the running program (Start, as Main runs it) and its PostgreSQL tables:
 * the menu jobs through keys, the others through their classes as the program calls them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KpirTest {

	/**
	 * Title of the module's menu window; tests wait on it to know that the menu has opened or
	 * closed.
	 */
	private static final String MENU = "Ksi\u0119ga przychod\u00f3w i rozchod\u00f3w";

	@BeforeClass
	public static void startProgram() {
		// Emptied before any test, so that the IDs and the rows compared by query hold only what
		// these tests add.
		ProgramDriver.emptyTables("BOOK", "VAT_REG_SALE", "VAT_REG_BUY", "VOC_PERIOD", "VAT7_10", "CLIENTS", "VAT",
				"DOMYSLNY_PODATEK", "ACC_GEN_SCHEME", "ACC_GEN_SCHEME_POS", "ACC_GEN_SCHEME_POS_HIS", "ACC_GEN_TRANSLATIONS");
		Controls.welcome();
		// The firm's own data, stored as a system record; its NIP reappears on the PDF form that d
		// checks.
		Record me = new Record();
		me.put("NIP", "123-456-32-18");
		me.put("COMPANY", "Firma");
		Application.app.getParamsEngine().putSystemRecord("SYSED_MOJE_DANE", me);
	}

	/** VAT-7 for March from a sale in two rates and one exempt and a purchase, then a correction. */
	@Test
	public void a_vat7FromTheBookArchivedThenCorrected() throws Exception {
		// One period, March 2024, numbered 1. The declaration is generated for this period, so the
		// February entry FV0 below stays out of every sum.
		add("VOC_PERIOD", "PERIOD", 1L, "NAME", "Marzec 2024", "DATE_FROM", day(2024, 3, 1), "DATE_TO", day(2024, 3, 31),
				"YEAR", 2024L, "MONTH", 3L);
		long sale = add("BOOK", "ENTRY_NO", "FV1", "DATE", day(2024, 3, 5), "MONTH", 2L, "TYPE", "PRZYCH\u00d3D", "SALE", 1150.0);
		long buy = add("BOOK", "ENTRY_NO", "FZ1", "DATE", day(2024, 3, 8), "MONTH", 2L, "TYPE", "ROZCH\u00d3D", "BUY", 500.0);
		add("BOOK", "ENTRY_NO", "FV0", "DATE", day(2024, 2, 5), "MONTH", 1L, "TYPE", "PRZYCH\u00d3D", "SALE", 9.0);
		// The sale is split over three codes: 1000 net at 22% with 220 VAT, 100 at 7% with 7, and
		// 50 exempt.
		add("VAT_REG_SALE", "ENTRY_NO", sale, "CODE", "22KRAJ", "VNETTO", 1000.0, "VVAT", 220.0);
		add("VAT_REG_SALE", "ENTRY_NO", sale, "CODE", "7KRAJ", "VNETTO", 100.0, "VVAT", 7.0);
		add("VAT_REG_SALE", "ENTRY_NO", sale, "CODE", "ZW", "VNETTO", 50.0, "VVAT", 0.0);
		add("VAT_REG_BUY", "ENTRY_NO", buy, "CODE", "22KRAJ", "VNETTO", 500.0, "VVAT", 110.0);

		// K opens the module's menu from the main window. The nine Down presses reach the
		// declaration item, so they depend on the menu's item order.
		ProgramDriver.keys(KeyEvent.VK_K);
		ProgramDriver.waitForWindow(MENU);
		for (int i = 0; i < 9; i++)
			ProgramDriver.keys(KeyEvent.VK_DOWN);
		// Generated twice for the same period. The first run archives the declaration; the second
		// adds correction number 1, marked in CORRECT_DEC instead of PUT_DEC. Both rows carry the
		// same sums: POZ42 = 50 + 100 + 1000 = 1150, POZ43 = 7 + 220 = 227, and POZ53 = 227 - 110
		// input VAT = 117.
		generate(false);
		generate(true);
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow(MENU);

		// 20 exempt, 26/27 7%, 28/29 22%, 42/43 sums, 48/49 other purchases, 52 input VAT, 53 to pay
		assertEquals("1 0 50.00 100.00 7.00 1000.00 220.00 1150.00 227.00 500.00 110.00 110.00 117.00 X  Marzec 2024|"
				+ "1 1 50.00 100.00 7.00 1000.00 220.00 1150.00 227.00 500.00 110.00 110.00 117.00  X Marzec 2024|",
				query("SELECT \"PERIODID\",\"CORRECTIONNO\",\"POZ20\",\"POZ26\",\"POZ27\",\"POZ28\",\"POZ29\",\"POZ42\",\"POZ43\","
						+ "\"POZ48\",\"POZ49\",\"POZ52\",\"POZ53\",\"PUT_DEC\",\"CORRECT_DEC\",\"NAME\" FROM VAT7_10 ORDER BY 2"));
		// The generator's description file, read as Cp1250 for the Polish letters. It must count
		// the two March entries and list each register line with its code and net amount.
		String log = new String(Files.readAllBytes(new File(GManager.DESC_FILE_NAME).toPath()), Charset.forName("Cp1250"));
		assertTrue(log, log.contains("wpis\u00f3w do ki\u0119gi za wybrany okres: 2"));
		assertTrue(log, log.contains("22KRAJ  1000.0") && log.contains("7KRAJ  100.0") && log.contains("ZW  50.0")
				&& log.contains("22KRAJ  500.0"));
	}

	/**
	 * Runs the selected menu item. Enter opens the period form and F10 accepts it; on a second run
	 * the "Uwaga!" warning is confirmed with Enter first. F10 then saves the March declaration
	 * form, and the closing message is dismissed. Waiting until that message is gone lets the next
	 * keys reach the menu.
	 */
	private static void generate(boolean again) {
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Okres deklaracji");
		ProgramDriver.keys(KeyEvent.VK_F10);
		if (again) {
			ProgramDriver.waitForWindow("Uwaga!");
			ProgramDriver.keys(KeyEvent.VK_ENTER);
		}
		ProgramDriver.waitForWindow("Deklaracja VAT-7 za okres od 2024.03.01 do 2024.03.31");
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.waitForWindow("Komunikat");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("Komunikat");
	}

	/** The archived correction filled into the form, the file named after its period. */
	@Test
	public void d_pdfFormOfTheArchivedDeclaration() throws Exception {
		// Deleted first, so the file read below can only be the one this test writes; its name
		// joins the form code with the period name.
		File out = new File("pdf/reports/VAT-7/VAT-7Marzec 2024.pdf");
		out.delete();
		Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
		Table t = tr.openTable("VAT7_10", "PERIODID");
		// The last row in PERIODID order is handed to the generator; both rows written by a share
		// PERIODID 1.
		t.setLast();
		GManager manager = new GManager(null, null);
		manager.setCode("VAT-7");
		assertTrue(manager.writeToPdf(t.get()));
		t.dispose();
		tr.dispose();
		// The first page's content stream, decoded as Cp1250. The sum 1150 appears as 1.150,00,
		// and the NIP comes from the system record set in startProgram.
		String page = new String(new PdfReader(out.getPath()).getPageContent(1), "Cp1250");
		assertTrue(page, page.contains("(1.150,00)") && page.contains("(123-456-32-18)") && page.contains("(X)"));
	}

	/** A document from pdf/documents goes to the view command of the settings as one argument. */
	@Test
	public void e_pdfDocumentOpensInTheViewer() throws Exception {
		// A fresh temporary directory, so a file found there can only have been copied during this
		// run.
		File viewed = Files.createTempDirectory("viewed").toFile();
		File local = new File("local_config.txt");
		// The view command is cp -t with that directory. The document lands there only if its path
		// reaches cp as a single argument.
		try (FileWriter w = new FileWriter(local)) {
			w.write("record { viewCommand = record { cmd = \"cp\"; attributes = \"-t " + viewed + "\"; };"
					+ " printCommand = record { cmd = \"false\"; attributes = \"x\"; }; }");
		}
		try {
			new PdfOpenFile("instrukcja.pdf", null).run();
		} finally {
			// Removed even when opening fails, so the program reads these commands only during
			// this call.
			local.delete();
		}
		assertTrue(new File(viewed, "instrukcja.pdf").exists());
	}

	/**
	 * An invoice as XML and one zipped in Base64 become sales in the book and the register, and one
	 * to a customer not in CLIENTS, added in its own transaction while the import's has read CLIENTS.
	 */
	@Test
	public void f_xmlInvoicesPlainAndZippedInBase64() throws Exception {
		// R1's NIP is stored without dashes, while the invoices name the buyer as 526-000-12-46;
		// the FV/5 and FV/6 rows still end up under R1.
		add("CLIENTS", "CODE", "R1", "NIP", "5260001246", "COMPANY", "Nabywca");
		// The 23% code, which rows with vatRate 23 are expected to carry, as the last assertion
		// shows.
		add("VAT", "CODE", "23KRAJ", "VALUE", 23L, "SUB_CODE", "||23||");
		importXml(invoice("FV/5", "100,00", "23,00"));
		java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
		// The second invoice is zipped as fv.xml and then MIME-Base64 encoded, so the import has
		// to decode and unzip it before reading it.
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zipped)) {
			z.putNextEntry(new java.util.zip.ZipEntry("fv.xml"));
			z.write(invoice("FV/6", "200,00", "46,00").getBytes("UTF-8"));
		}
		importXml(java.util.Base64.getMimeEncoder().encodeToString(zipped.toByteArray()));
		// the book's browser, open behind the import, has read BOOK in its own transaction
		Transaction browser = Application.app.getDefaultBaseNode().createTransaction();
		Table book = browser.openTable("BOOK", "ID");
		book.setFirst();
		// The buyer's NIP is swapped for one that no client has, which makes the import ask about
		// the customer; the answers in importXml add it as R2.
		importXml(invoice("FV/7", "300,00", "69,00").replace("526-000-12-46", "7740001454"));
		book.dispose();
		browser.dispose();
		// R2's NIP is stored with dashes, although the invoice gave it without.
		assertEquals("[774-000-14-54]", ProgramDriver.column("SELECT \"NIP\" FROM CLIENTS WHERE \"CODE\"='R2'").toString());
		// Each invoice yields one book sale joined to one register row with the same net amount;
		// for example, FV/6's 200,00 and 46,00 come back as 200.00 and 46.00.
		assertEquals("FV/5 R1 PRZYCH\u00d3D 0 100.00 23KRAJ 23 100.00 23.00|FV/6 R1 PRZYCH\u00d3D 0 200.00 23KRAJ 23 200.00 46.00|"
				+ "FV/7 R2 PRZYCH\u00d3D 0 300.00 23KRAJ 23 300.00 69.00|",
				query("SELECT b.\"ENTRY_NO\",b.\"CLIENT\",b.\"TYPE\",b.\"DOC_TYPE\",b.\"SALE\",v.\"CODE\",v.\"VAT\",v.\"VNETTO\",v.\"VVAT\""
						+ " FROM BOOK b JOIN VAT_REG_SALE v ON v.\"ENTRY_NO\"=b.\"ID\" WHERE b.\"CLIENT\" IN ('R1','R2') ORDER BY 1"));
	}

	/**
	 * A minimal invoice from the firm to the R1 buyer. Amounts use a decimal comma, and the dashed
	 * receiver NIP is the text that f replaces.
	 */
	private static String invoice(String no, String netto, String vat) {
		return "<invoice docNumber=\"" + no + "\" docType=\"FV\" creationDate=\"2024.03.10\">"
				+ "<supplier nip=\"1234563218\" name=\"Firma\"/><receiver nip=\"526-000-12-46\" name=\"Nabywca\"/>"
				+ "<spec netto=\"" + netto + "\" vat=\"" + vat + "\" vatRate=\"23\" desc=\"towar\"/></invoice>";
	}

	/**
	 * ImportFromXml's own steps on the source, as its run does them after the dialog; a customer not
	 * in CLIENTS answered as a person does: "dodaj nowego", the proposed record accepted as R2.
	 */
	private static void importXml(String source) throws Exception {
		// The import's private fields are set by reflection, in the place of the values its run
		// would fill in after its dialog.
		ImportFromXml imp = new ImportFromXml();
		Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
		set(imp, "source", source);
		set(imp, "tr", tr);
		set(imp, "pcomm", new EmptyProcessCommunicator() {
			// Answers every question. On CHOOSE_CUSTOMER it sets ACTION to 1; on any other form it
			// returns the proposed record with CODE set to R2.
			@Override
			public FinalRecord askParams(String tab, Transaction t, FinalRecord r) {
				Record answer = new Record(r);
				if (tab.equals("CHOOSE_CUSTOMER"))
					answer.put("ACTION", 1L);
				else
					answer.put("CODE", "R2");
				return answer.makeFinal();
			}
		});
		// The private steps are invoked by name, in this order; a renamed step fails here with
		// NoSuchMethodException.
		for (String step : new String[] { "decodeSourceIfNeeded", "readObjectFromSource", "convertObjectToRecords", "saveHead" }) {
			java.lang.reflect.Method m = ImportFromXml.class.getDeclaredMethod(step);
			m.setAccessible(true);
			m.invoke(imp);
		}
		// The import writes in tr, so nothing is stored until the transaction is accepted here.
		tr.acceptTransaction();
		tr.dispose();
	}

	/** The import function builds the new scheme version from the previous one and the translations. */
	@Test
	public void g_printSchemePositionsFromTranslations() throws Exception {
		// Two versions of the VAT-7 scheme. Positions exist only for 2023; the function builds the
		// 2024 ones from them and from the translations.
		long v23 = day(2023, 1, 1), v24 = day(2024, 1, 1);
		add("ACC_GEN_SCHEME", "PCODE", "VAT-7", "VERSIONDATE", v23);
		add("ACC_GEN_SCHEME", "PCODE", "VAT-7", "VERSIONDATE", v24);
		long p1 = add("ACC_GEN_SCHEME_POS", "PCODE", "VAT-7", "VERSIONDATE", v23, "CODE", "P1");
		add("ACC_GEN_SCHEME_POS", "PCODE", "VAT-7", "VERSIONDATE", v23, "CODE", "P2");
		add("ACC_GEN_SCHEME_POS", "PCODE", "VAT-7", "VERSIONDATE", v23, "CODE", "S", "FUNCTION", "P1+P2-P1");
		// A history row tied to P1; the copied POZ1 keeps it as account 700.
		add("ACC_GEN_SCHEME_POS_HIS", "LINKID", p1, "ACCOUNT", "700");
		// P1 becomes POZ1 and is renamed Nowa. P2 maps to an empty code and is dropped. The row
		// with no source adds POZ9 with its own function.
		add("ACC_GEN_TRANSLATIONS", "PCODE", "VAT-7", "VERSIONDATE", v24, "SRCCODE", "P1", "DSTCODE", "POZ1", "NAME", "Nowa", "CHG_NAME", 1L);
		add("ACC_GEN_TRANSLATIONS", "PCODE", "VAT-7", "VERSIONDATE", v24, "SRCCODE", "P2", "DSTCODE", "");
		add("ACC_GEN_TRANSLATIONS", "PCODE", "VAT-7", "VERSIONDATE", v24, "SRCCODE", "", "DSTCODE", "POZ9", "FUNCTION", "POZ1*2",
				"CHG_FUNCTION", 1L);
		Record args = new Record();
		args.put("PCODE", "VAT-7");
		args.put("VERSIONDATE", v24);
		// Run twice, so the assertion also shows that a second run leaves one row per code rather
		// than adding copies.
		for (int run = 0; run < 2; run++) {
			Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
			((QtrFunction) Basic.getObjectInstance("kpir.gener.translations.GenerateTranslationsQtrFunction"))
					.run(new WinProcessCommunicator((qline.scm.ModalParent) null), tr, args.makeFinal());
			tr.acceptTransaction();
			tr.dispose();
		}
		// S has no translation, so it keeps its code while its function is rewritten: P1+P2-P1
		// becomes POZ1+0.0-POZ1, with the dropped P2 turned into 0.0.
		assertEquals("POZ1 Nowa  700|POZ9  POZ1*2 |S  POZ1+0.0-POZ1 |",
				query("SELECT p.\"CODE\",p.\"NAME\",p.\"FUNCTION\",coalesce(h.\"ACCOUNT\",'') FROM ACC_GEN_SCHEME_POS p LEFT JOIN"
						+ " ACC_GEN_SCHEME_POS_HIS h ON h.\"LINKID\"=p.\"ID\" WHERE p.\"VERSIONDATE\"=" + v24 + " ORDER BY 1"));
	}

	/** The conversion function of an import sets PERIOD on every record of its table. */
	@Test
	public void h_periodSetOnImportedRecords() {
		// The conversion description names PeriodFunction for VOC_PERIOD, and the reader below
		// applies it to the records it reads.
		ConversionQtrBodyData conv = new ConversionQtrBodyData(
				new BasicTokenizer("TABLE VOC_PERIOD { CONVERSION_FUNC kpir.qtr.PeriodFunction(); }"));
		QtrConversionReader qr = new QtrConversionReader(new BasicQtrReader(new BasicTokenizer(
				"FILE_START (VERSION = 1) TABLE_START (NAME = \"VOC_PERIOD\") HEAD { INT ID INT PERIOD STRING NAME }"
						+ " REC { 5 7 \"Marzec\" } TABLE_STOP (RECCOUNT = 1) FILE_STOP")), conv);
		ProcessCommunicator pc = new WinProcessCommunicator((qline.scm.ModalParent) null);
		qr.setEnvironmentInfo(new EnvironmentInfo(null, pc));
		// Advances over the file's commands until command id 4; the cast below expects that
		// command to carry a record body.
		while (qr.nextCommand().getCommandId() != 4)
			;
		ReadOnlyRecord r = ((RecQtrBodyData) qr.getCommand().getBodyData()).getRecord();
		// PERIOD is 7 in the file and 1 after conversion, while NAME passes through unchanged.
		assertEquals(1, r.getInt("PERIOD"));
		assertEquals("Marzec", r.getString("NAME"));
	}

	/** The conversion function keeps each record it converted under its table. */
	@Test
	public void h_periodFunctionCollectsTheRecordsItConverted() {
		// PeriodFunction's collections are read through static methods, so records from other
		// conversions in the same program may be there too; only containment is checked.
		FinalRecord converted = new PeriodFunction("VOC_PERIOD", one("NAME", "Kwiecie\u0144"), null, null, null).convert();
		assertTrue(PeriodFunction.tablesCollected().contains("VOC_PERIOD"));
		assertTrue(PeriodFunction.recordsCollected("VOC_PERIOD").contains(converted));
	}

	/** The expression functions that Start registers, as the forms use them. */
	@Test
	public void i_nipCheckAndPeriodNameHint() {
		// The NIP check accepts the dashed number and an empty field. It rejects the same number
		// with its last digit changed, an undashed form with an extra digit, and spaces as
		// separators.
		assertTrue(nipOk("123-456-32-18"));
		assertTrue(nipOk(""));
		assertFalse(nipOk("123-456-32-19"));
		assertFalse(nipOk("12345632180"));
		assertFalse(nipOk("123 456 32 18"));
		TabDefinitionBlock tab = Application.app.getTabDefinitionBlock("VOC_PERIOD_EDIT");
		// Evaluates the AUTFUN expression of VOC_PERIOD_EDIT's NAME field for one record, the hint
		// the form offers as the period name.
		AutFunTreeOf hint = rec -> ((ConfigTableFieldAUTFUN) tab.getTableLine("NAME").getColumn("AUTFUN")).getTree()
				.evalTree(new AutFunEvaluator(tab, rec));
		// A period starting on 1 March 2024 is named Marzec 2024; one starting on the 2nd gets an
		// empty hint.
		assertEquals("Marzec 2024", ((AutFunObject) hint.eval(one("DATE_FROM", day(2024, 3, 1)))).getObjectForParam());
		assertEquals("", ((AutFunObject) hint.eval(one("DATE_FROM", day(2024, 3, 2)))).getObjectForParam());
	}

	/** round(x, 1) of a negative amount to tens keeps its sign. */
	@Test
	public void j_roundOfANegativeAmountToTens() {
		// An expression parsed from text. str2num reads -1258,70 as money with a decimal comma,
		// and round with 1 gives -1250.0.
		ConfigTableFieldAUTFUN fun = new ConfigTableFieldAUTFUN();
		fun.readDefinition(new BasicTokenizer("round(str2num(\"-1258,70\", \"MONEY\"), 1)"));
		assertEquals(-1250.0, fun.evalTree(Application.app.getTabDefinitionBlock("VOC_PERIOD_EDIT"), one("NAME", ""))
				.getObjectForParam());
	}

	/**
	 * The type of the lambda in i, which evaluates the hint for one record.
	 */
	private interface AutFunTreeOf {
		Object eval(FinalRecord r);
	}

	/**
	 * Evaluates the FLD_CHECK of CLIENTS_EDIT's NIP field on a record that holds only that NIP.
	 */
	private static boolean nipOk(String nip) {
		ConfigTableFieldFLD_CHECK check = (ConfigTableFieldFLD_CHECK) Application.app.getTabDefinitionBlock("CLIENTS_EDIT")
				.getTableLine("NIP").getColumn("FLD_CHECK");
		return ((AutFunBool) check.evalTree(one("NIP", nip))).booleanValue();
	}

	/** The default tax code of sales and of purchases, set by the two buttons of the menu's form. */
	@Test
	public void b_defaultTaxCodeButtons() throws Exception {
		// Enter from the main window opens the menu here; the seven Down presses reach the default
		// tax item.
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow(MENU);
		for (int i = 0; i < 7; i++)
			ProgramDriver.keys(KeyEvent.VK_DOWN);
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Domy\u015blny podatek");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Domy\u015blny podatek sprzeda\u017cy");
		ProgramDriver.type("7kraj");
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.waitForNoWindow("Domy\u015blny podatek sprzeda\u017cy");
		// Tab moves to the form's second button, the one for purchases.
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Domy\u015blny podatek zakupu");
		ProgramDriver.type("zw");
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.waitForNoWindow("Domy\u015blny podatek zakupu");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Domy\u015blny podatek");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow(MENU);
		// The sales code is stored with FLAGA 1 and the purchase code with FLAGA 0, each exactly
		// as typed, lower case included.
		assertEquals("0 zw|1 7kraj|", query("SELECT \"FLAGA\",\"CODE\" FROM DOMYSLNY_PODATEK ORDER BY 1"));
	}

	/** The table documentation from the main menu. */
	@Test
	public void c_tableDocumentation() throws Exception {
		// Deleted first, so waiting for the file to exist means waiting for this run's
		// documentation.
		File doc = new File("podr/doc_techn.html");
		doc.delete();
		ProgramDriver.keys(KeyEvent.VK_UP, KeyEvent.VK_ENTER);
		ProgramDriver.waitFor(doc::exists, "podr/doc_techn.html");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		String html = new String(Files.readAllBytes(doc.toPath()));
		assertTrue(html.contains("<h4>VAT7_10 - Archiwum deklaracji VAT-7</h4>"));
		assertTrue(html.contains("<tr><td>EXP_TOT</td><td>DOUBLE</td><td>8</td><td>Razem wydatki</td><td></td></tr>"));
		StringWriter w = new StringWriter();
		// The same documentation generated directly must match, as text, what the menu wrote.
		new DocMaker().run(w);
		assertEquals(html, w.toString());
	}

	/**
	 * A final record with one field, the smallest input that the expressions and conversions here
	 * need.
	 */
	private static FinalRecord one(String field, Object value) {
		Record r = new Record();
		r.put(field, value);
		return r.makeFinal();
	}

	/**
	 * Dates are stored as day numbers; this is the value the date fields receive and the
	 * VERSIONDATE filter compares.
	 */
	private static long day(int y, int m, int d) {
		return new Date(y, m, d).getDayNumber();
	}

	/**
	 * Sets a field declared by the object's own class; an inherited field is not found and throws
	 * NoSuchFieldException.
	 */
	private static void set(Object o, String field, Object value) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Adds a record through the program's table layer; returns its ID. */
	private static long add(String table, Object... fieldsAndValues) {
		// Takes pairs of name and value; an odd count fails on the missing value. Each record is
		// committed in its own transaction before the call returns. The ID read back is the one
		// the table layer assigned on add.
		Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
		Table t = tr.openTable(table, "ID");
		Record r = t.newRecord();
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			r.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		t.add(r);
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
		return r.getLong("ID");
	}

	/** Rows of a query in the program's database: values trimmed, joined by spaces, rows ended by '|'. */
	private static String query(String sql) throws Exception {
		// Connection settings come from the program's qline.txt, so the query reaches the same
		// database the program uses.
		ReadOnlyRecord db = ((ReadOnlyRecord) qline.config.Config.read("qline.txt")).getRecord("Database")
				.getRecord("PostgreSQL").getRecord("Connection");
		StringBuilder sb = new StringBuilder();
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + db.getString("serverName") + ":"
				+ db.getInt("portNumber") + "/" + db.getString("databaseName"), db.getString("user"), db.getString("password"));
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				// A NULL value would fail on trim, so nullable columns are wrapped in coalesce, as
				// in g.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.add(rs.getString(i).trim());
				// Values are joined by single spaces, so an empty value shows as a doubled space,
				// as in the VAT-7 rows.
				sb.append(String.join(" ", row)).append('|');
			}
		}
		return sb.toString();
	}
}

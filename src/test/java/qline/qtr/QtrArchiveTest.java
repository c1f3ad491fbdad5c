/*
 * Tests QTR archives by writing a backup or QTR text into a scratch directory and reading it back
 * through the importer or a QtrReader. Rows listed by ProgramDriver.rows before and after are
 * compared. One application, opened once, serves every test. After each test, data_versions.cfg in
 * the working directory is deleted so that a conversion one test sets up does not apply to later
 * reads. The class itself implements QtrFunction: a conversion file names it as FINAL_FUNC, the
 * reader runs it, and run keeps its arguments in a static field for the test to check.
 */
package qline.qtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import programtest.ProgramDriver;
import qline.application.Application;
import qline.backup.BackupParam;
import qline.backup.BackupWindow;
import qline.basics.Array;
import qline.basics.EmptyProcessCommunicator;
import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.Record;
import qline.config.SyntaxErrorException;
import qline.database.BaseNode;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;

/**
 * QTR archives: tables backed up and restored (the backup dialog's and the import dialog's engines),
 * and the rules of the format and of the conversions a reader applies by data_versions.cfg. The
 * test class is also the FINAL_FUNC of its conversion.
 */
public class QtrArchiveTest implements QtrFunction {

	private static Application app;
	/**
	 * Static, because run is called on whatever instance the reader creates, not on the test's
	 * own; the conversion test resets it to null before reading.
	 */
	private static FinalRecord finalArgs;
	private static final String DIR = "../target/qtrtest/";

	@BeforeClass
	public static void application() {
		app = ProgramDriver.openWithoutFrame();
		app.initParamsEngine();
		new java.io.File(DIR).mkdirs();
	}

	@After
	public void noConversions() {
		// Only the conversion test writes this file; leaving it in place would make every later
		// import convert.
		new java.io.File("data_versions.cfg").delete();
	}

	/**
	 * Reached through the reader's finalization; it only keeps the arguments the conversion file
	 * gave it.
	 */
	public void run(ProcessCommunicator pr, Transaction tr, FinalRecord args) {
		finalArgs = args;
	}

	/** Keeps the errors the import reports. */
	static class Errors extends EmptyProcessCommunicator {
		/**
		 * The messages, in the order the import reported them.
		 */
		List<String> list = new ArrayList<String>();

		public void addError(String error) {
			list.add(error);
		}

		public boolean hasErrors() {
			return !list.isEmpty();
		}
	}

	private static void addFirm(String code, String name, Double amount) {
		Transaction tr = app.getDefaultBaseNode().createTransaction();
		Table t = tr.openTable("EXC_FIRMS", "ID");
		Record r = t.newRecord();
		r.put("CODE", code);
		r.put("NAME", name);
		r.put("CITY", "Gdynia");
		r.put("AMOUNT", amount);
		t.add(r);
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
	}


	private static void write(String file, String text) throws Exception {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			w.write(text);
		}
	}

	/**
	 * A version-1 archive with two tables. EXC_OLD's first NAME has eight letters, so the LEN rule
	 * below cuts it. EXC_GONE is meant to disappear through REMTAB.
	 */
	private static final String OLD_ARCHIVE = "FILE_START(VERSION=1)\n"
			+ "TABLE_START(NAME=\"EXC_OLD\" IMPORTTYPE=\"DELALL\")\n"
			+ "HEAD{INT ID STRING CODE STRING NAME STRING OLDF DOUBLE AMOUNT INT FDATE}\n"
			+ "REC{1 \"k1\" \"abcdefgh\" \"x\" 2.5 null}\nREC{2 \"k2\" \"xy\" \"x\" -1.0 7}\n"
			+ "TABLE_STOP(RECCOUNT=2)\n"
			+ "TABLE_START(NAME=\"EXC_GONE\")\nHEAD{INT ID}\nREC{1}\nTABLE_STOP(RECCOUNT=1)\n"
			+ "FILE_STOP\n";

	@Test
	public void backedUpTablesAreRestoredEqual() {
		// the backup leaves out the browsers' selection tables, so it needs them defined
		Assume.assumeTrue(app.getBaseTabDefBlock("SELECTIONNAME") != null);
		ProgramDriver.emptyTables("EXC_FIRMS");
		// The quote and the backslash in the name exercise string escaping in the archive; the
		// null amount exercises an empty field.
		addFirm("A1", "Alfa \"sp\\ j\"", 12.5);
		addFirm("B2", "Beta", null);
		// parameter names are byte codes: they must come back as they were
		app.getParamsEngine().put("ExcTest", Record.createOneElementRecord("V", "w"));
		List<String> firms = ProgramDriver.rows("EXC_FIRMS");
		List<String> params = ProgramDriver.rows("PARAMS_DEFS");

		BackupParam p = new BackupParam(BackupWindow.BACKUP_CFG_FILE);
		p.BackupMode = "SPECIFIED";
		p.tables = Array.createArray("PARAMS_DEFS", "EXC_FIRMS");
		p.filepath = DIR;
		p.filename = "backup.qtr";
		// The archive goes to the scratch directory as backup.qtr, holding only the two tables set
		// above.
		assertTrue(new QtrExporter(p).doBackup(null, false));

		// Both tables are emptied, so every row compared afterwards can only have come from the
		// archive.
		ProgramDriver.emptyTables("EXC_FIRMS", "PARAMS_DEFS");
		Errors errors = new Errors();
		assertTrue(errors.list.toString(), new QtrImporter().doImport(DIR + "backup.qtr", errors));
		assertEquals(firms, ProgramDriver.rows("EXC_FIRMS"));
		assertEquals(params, ProgramDriver.rows("PARAMS_DEFS"));
		// Without this, two empty lists would also compare equal.
		assertEquals(2, firms.size());
	}

	@Test
	public void conversionOfAnOlderArchiveRenamesChangesAndLeavesOutThenRunsItsFinalFunction() throws Exception {
		// VER_2's rules for EXC_OLD: the table becomes EXC_FIRMS, OLDF is dropped, NAME is limited
		// to 5 characters, and CITY is added and set from a temporary copy of CODE. EXC_GONE is
		// removed, and the final function gets TAG = "done".
		write("data_versions.cfg", "VERSIONNO = 2\nVERSIONS = {\n VER_2 = {\n"
				+ "  TABLE EXC_OLD { CHGTAB EXC_FIRMS; REM OLDF; ADD CITY STRING; LEN NAME 5; TMP C := CODE;"
				+ " LET CITY := C; CONVERSION_FUNC qline.tools.patch.ParamsConversionFunction(); }\n"
				+ "  TABLE EXC_GONE { REMTAB; }\n"
				+ "  FINAL_FUNC qline.qtr.QtrArchiveTest(TAG = \"done\") FOR_BASES { \"EXC_OLD\"; };\n"
				+ " }\n}\n");
		write(DIR + "old.qtr", OLD_ARCHIVE);
		// The version read from the file just written is 2, above the archive's VERSION=1, so the
		// reader applies VER_2.
		assertEquals(2, QtrFormatCheck.readProgramVersion());
		finalArgs = null;

		QtrFormatCheck check = new QtrFormatCheck(DIR + "old.qtr");
		EnvironmentInfo env = new EnvironmentInfo();
		env.setProcessCommunicator(new Errors());
		check.setEnvironmentInfo(env);
		QtrReader qr = check.openQtrReader();
		List<String> read = new ArrayList<String>();
		// The first command is skipped. The loop then keeps a NAME for command 2, a record for
		// command 4 and a RECCOUNT for command 9, and stops at command 8.
		qr.nextCommand();
		for (QtrCommandData c = qr.nextCommand(); c.getCommandId() != 8; c = qr.nextCommand()) {
			if (c.getCommandId() == 2)
				read.add(c.getStringOption("NAME"));
			else if (c.getCommandId() == 4)
				read.add(((RecQtrBodyData) c.getBodyData()).getRecord().toString());
			else if (c.getCommandId() == 9)
				read.add("" + c.getLongOption("RECCOUNT"));
		}
		// Finalization is what runs the FINAL_FUNC, and so what fills finalArgs.
		qr.runFinalization();
		qr.dispose();
		// The expected NAME is "abcdefgh" cut to five letters, turned into characters through the
		// private-use-area converter as the reader presents it.
		String pua = ByteToCharConverter.PRIVATE_USE_AREA.getString(CharToByteConverter.ASCII.getBytes("abcde"));
		// There are four entries: EXC_FIRMS, two records and the count "2". The removed EXC_GONE
		// adds nothing.
		assertEquals(4, read.size());
		assertEquals("EXC_FIRMS", read.get(0));
		// OLDF is gone, and CITY comes last with CODE's value k1.
		assertEquals("{ ID = 1; CODE = k1; NAME = " + pua + "; AMOUNT = 2.5; FDATE = null; CITY = k1; }", read.get(1));
		assertEquals("2", read.get(3));
		assertEquals("done", finalArgs.getString("TAG"));
	}

	@Test
	public void anArchiveWithAWrongRecordCountIsRefusedWhole() throws Exception {
		ProgramDriver.emptyTables("EXC_FIRMS");
		addFirm("A1", "Alfa", 1.0);
		List<String> before = ProgramDriver.rows("EXC_FIRMS");
		// One REC against RECCOUNT=2.
		write(DIR + "bad.qtr", "FILE_START(VERSION=1)\nTABLE_START(NAME=\"EXC_FIRMS\" IMPORTTYPE=\"DELALL\")\n"
				+ "HEAD{INT ID STRING CODE STRING NAME STRING CITY DOUBLE AMOUNT INT FDATE}\n"
				+ "REC{5 \"Z\" \"z\" \"c\" 1.0 null}\nTABLE_STOP(RECCOUNT=2)\nFILE_STOP\n");
		Errors errors = new Errors();
		assertFalse(new QtrImporter().doImport(DIR + "bad.qtr", errors));
		assertTrue(errors.list.toString(), errors.list.toString().contains("Wrong record count"));
		// Although IMPORTTYPE is DELALL, the table keeps its A1 row: nothing from the refused file
		// is applied.
		assertEquals(before, ProgramDriver.rows("EXC_FIRMS"));
	}

	@Test
	public void aFileThatIsNoArchiveIsRefused() throws Exception {
		write(DIR + "no.qtr", "HELLO 1 2 3\n");
		Errors errors = new Errors();
		assertFalse(new QtrImporter().doImport(DIR + "no.qtr", errors));
		// Exactly one message, and no other.
		assertEquals("[Importowany plik nie jest archiwum QTR!]", errors.list.toString());
	}

	@Test
	public void aConfiguredExportKeepsTheChangesItsSectionMakes() throws Exception {
		ProgramDriver.emptyTables("EXC_FIRMS");
		addFirm("A1", "Alfa", 1.0);
		// For every exported row, the section's MODIFY sets CITY to "Sent" in the table itself,
		// and that change must stay after the export.
		write(DIR + "cfg.cfg", "record { Exports = record { F = record { FileName = \"" + DIR + "cfg.qtr\";"
				+ " SECTIONS = array { \"F\"; }; }; }; Sections = record { F = record { BASE = \"EXC_FIRMS\";"
				+ " TAB = \"EXC_FIRMS\"; KEY = \"ID\"; TYPE = \"ALL\"; MODIFY = record { AUTFUN = \"true\";"
				+ " SET = array { record { FLD = \"CITY\"; VALUE = \"Sent\"; }; }; }; }; }; }");
		new qline.qtr.cfgexport.QtrCfgExporter("F", DIR + "cfg.cfg").doExport(new Errors(), FinalRecord.ZERO);
		assertTrue(ProgramDriver.rows("EXC_FIRMS").toString(), ProgramDriver.rows("EXC_FIRMS").get(0).contains("CITY = Sent;"));
	}

	@Test
	public void anArchiveCutOffInATableHeaderLeavesMultiBasesOn() throws Exception {
		// The file ends inside the TABLE_START options.
		write(DIR + "cut.qtr", "FILE_START(VERSION=1)\nTABLE_START(NAME=\"EXC_FIRMS\"");
		try {
			new QtrImporter().doImport(DIR + "cut.qtr", new Errors());
		} catch (SyntaxErrorException e) {
			// the reader's error ends the import
		}
		// The flag is read, then set back on before the assertion, so a failure does not leave
		// multi-bases off for the tests after it.
		boolean on = BaseNode.getMultiBasesEnabled();
		BaseNode.setMultiBasesEnabled(true);
		assertTrue(on);
	}
}

/*
 * Every test shares one application, opened once without a window, with its parameter engine
 * started; each helper opens its own transaction on the default base node. The first test stores a
 * parameter, exports all parameters to a file, removes them and imports that file, then expects a
 * new export to match the first one exactly. The second test fills two tables, changes one code
 * through a single-section linker conversion inside one transaction, and checks every row that
 * held the code.
 */
package qline.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import programtest.ProgramDriver;
import qline.application.Application;
import qline.application.ParamsToolkit;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;
import qline.linker.LinkerUtils;
import qline.linker.SingleSectionLinker;
import qline.qtr.cfgexport.EmptyProgressWatcher;

/**
 * Stored parameters exported, removed and imported (the engine of SYS PARAMS_EXPORT, PARAMS_REMOVE
 * and PARAMS_IMPORT), and a firm code changed across the tables of its linker.cfg section.
 */
public class ExchangeToolsTest {

	private static Application app;
	private static final String DIR = "../target/";

	@BeforeClass
	public static void application() {
		app = ProgramDriver.openWithoutFrame();
		// The parameter engine must be running before ParamsToolkit or getParamsEngine is used in
		// any test.
		app.initParamsEngine();
	}

	/**
	 * Inserts one row and commits it in a transaction of its own, so the next helper call or read
	 * sees it.
	 */
	private static void add(String table, String field, String code) {
		Transaction tr = app.getDefaultBaseNode().createTransaction();
		Table t = tr.openTable(table, "ID");
		Record r = t.newRecord();
		r.put(field, code);
		t.add(r);
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
	}

	/**
	 * Reads the field of every row in ID order, which is the order the list assertions expect;
	 * nothing is written, so nothing is accepted.
	 */
	private static List<String> column(String table, String field) {
		List<String> values = new ArrayList<String>();
		Transaction tr = app.getDefaultBaseNode().createTransaction();
		Table t = tr.openTable(table, "ID");
		for (t.setFirst(); t.isCurrent(); t.next())
			values.add(t.get().getString(field));
		t.dispose();
		tr.dispose();
		return values;
	}

	private static String exported(ParamsToolkit pt, String name) throws Exception {
		// Deleting first keeps an export that writes nothing from passing on an older file's
		// content.
		Files.deleteIfExists(Paths.get(DIR + name));
		pt.exportAll(DIR + name);
		// The export is read as windows-1250 so the non-ASCII letter in the stored value compares
		// as text.
		return new String(Files.readAllBytes(Paths.get(DIR + name)), "windows-1250");
	}

	@Test
	public void parametersAreExportedRemovedAndImportedBack() throws Exception {
		// A backslash, a space and a non-ASCII letter make the round trip exercise escaping and
		// the charset.
		app.getParamsEngine().put("ExcTools", Record.createOneElementRecord("Path", "a\\b \u0105"));
		ParamsToolkit pt = new ParamsToolkit();
		String all = exported(pt, "params-all.txt");
		assertTrue(all, all.contains("ExcTools"));

		pt.removeAll();
		assertFalse(exported(pt, "params-none.txt").contains("ExcTools"));

		pt.importAll(DIR + "params-all.txt");
		// Whole-text equality: the import must give back exactly what was exported, order
		// included.
		assertEquals(all, exported(pt, "params-back.txt"));
	}

	@Test
	public void aFirmCodeChangesInEveryTableOfItsSection() {
		// Emptied first so the IDs, and with them the read order, come only from the rows added
		// below.
		ProgramDriver.emptyTables("EXC_FIRMS", "EXC_DOCS");
		add("EXC_FIRMS", "CODE", "A1");
		add("EXC_FIRMS", "CODE", "B2");
		add("EXC_DOCS", "FIRM", "A1");
		add("EXC_DOCS", "FIRM", "B2");
		add("EXC_DOCS", "FIRM", "A1");

		Transaction tr = app.getDefaultBaseNode().createTransaction();
		// The conversion writes in the caller's transaction, so its changes are visible to the
		// reads below only after the accept.
		assertTrue(new SingleSectionLinker(LinkerUtils.CFG_FILENAME, "FIRMS").runConversion(tr, "A1", "Z9",
				new EmptyProgressWatcher()));
		tr.acceptTransaction();
		tr.dispose();

		assertEquals("[Z9, B2]", column("EXC_FIRMS", "CODE").toString());
		// Both A1 rows in EXC_DOCS change and B2 stays: [A1, B2, A1] becomes [Z9, B2, Z9].
		assertEquals("[Z9, B2, Z9]", column("EXC_DOCS", "FIRM").toString());
	}
}

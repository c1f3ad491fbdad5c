/*
 * Drives the running program through the printouts menu on two rows put into PR_DEMO by SQL. It
 * saves a spreadsheet through a file window and opens it in gnumeric, renders a list to HTML for
 * dillo, and builds, saves, previews and deletes a SimpleReport. It then exports a list to XLS
 * twice. All four tests share the one program run begun in start() and run in name order, a to d,
 * so each starts from the windows the previous one left. External viewers are found among this
 * JVM's descendant processes, checked, and then killed.
 */
package printouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import programtest.Controls;
import programtest.ProgramDriver;
import qline.application.Application;
import qline.scm.Component;
import qline.simplereport.settings.scmeditor.SRColumnComponent;
import qline.win.bricks.StringEdit;

/**
 * The printouts menu on typed-in records of PR_DEMO: the script's spreadsheet written and opened in
 * the program of ExcelPath (gnumeric), a list template shown in the HTML viewer (dillo), and a report made
 * in the SimpleReport editor, chosen in the report chooser and shown in the print preview.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrintoutsMenuTest {

	private static final String MENU = "Wydruki i eksport";

	/**
	 * Rows go in by plain SQL before the program starts, so the program sees only Kreda and
	 * Zeszyt, both in group A. The checks of every test below rest on these two rows.
	 */
	@BeforeClass
	public static void start() {
		ProgramDriver.emptyTables("PR_DEMO");
		ProgramDriver.sql("INSERT INTO pr_demo VALUES (NEXTVAL('pr_demo_sequence'), 'Kreda', 'A', 1, 1.00)",
				"INSERT INTO pr_demo VALUES (NEXTVAL('pr_demo_sequence'), 'Zeszyt', 'A', 3, 4.25)");
		Controls.welcome();
		ProgramDriver.keys(KeyEvent.VK_W);
		ProgramDriver.waitForWindow(MENU);
	}

	@Test
	public void a_spreadsheetWrittenAndOpened() throws Exception {
		// the file window saves: it takes the name of a new file
		Path xls = Paths.get("printouts/out/sheet.xls").toAbsolutePath();
		// The old file is deleted so the sheet read back below can only come from this run.
		Files.createDirectories(xls.getParent());
		Files.deleteIfExists(xls);
		ProgramDriver.post(() -> Controls.action("Arkusz ze skryptu (FUNC)").run());
		ProgramDriver.waitForWindow("Wybierz plik");
		// The second StringEdit of the file window takes the name; it is set without an extension,
		// and the file expected is sheet.xls.
		StringEdit name = (StringEdit) ProgramDriver.find("Wybierz plik", StringEdit.class).get(1);
		ProgramDriver.post(() -> name.getParam().set("printouts/out/sheet"));
		ProgramDriver.press("Zapisz");
		// Once gnumeric runs on this file, the sheet is taken as written.
		ProgramDriver.waitFor(() -> viewer("gnumeric", xls) != null, "gnumeric " + xls);
		HSSFSheet s = new HSSFWorkbook(new FileInputStream(xls.toFile())).getSheetAt(0);
		assertEquals("Arkusz ze skryptu", s.getRow(0).getCell((short) 0).getStringCellValue());
		// The cell in the second row, second column must be exactly 5.0, since the delta is 0.
		assertEquals(5.0, s.getRow(1).getCell((short) 1).getNumericCellValue(), 0);
		// Killing gnumeric closes the program's window for the external application; the wait
		// keeps the next test from starting while it is still open.
		viewer("gnumeric", xls).destroy();
		ProgramDriver.waitForNoWindow("Aplikacja zewn\u0119trzna");
	}

	/**
	 * Returns the first descendant process whose command line ends with the program name, a space,
	 * an optional directory prefix and the quoted path, or null. For example, "dillo
	 * /x/app/printouts/out/list.html" matches a relative list.html path, because the prefix takes
	 * "/x/app/". Pattern.quote keeps the dots literal.
	 */
	private static ProcessHandle viewer(String program, Path file) {
		return ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").matches(".*" + program + " (.*/)?" + Pattern.quote(file.toString())))
				.findFirst().orElse(null);
	}

	@Test
	public void b_listInTheHtmlViewer() throws Exception {
		Path list = Paths.get("printouts/out/list.html");
		ProgramDriver.post(() -> Controls.action("Lista do HTML (THTML)").run());
		ProgramDriver.waitFor(() -> viewer("dillo", list) != null, "dillo " + list);
		String html = new String(Files.readAllBytes(list), "Cp1250");
		assertTrue(html, html.contains("<td>Kreda</td>") && html.contains("<td>Zeszyt</td>"));
		viewer("dillo", list).destroy();
	}

	@Test
	public void c_reportMadeChosenAndPreviewed() {
		ProgramDriver.post(() -> Controls.action("Dane demonstracyjne").run());
		ProgramDriver.waitForWindow("Wydruki: dane demonstracyjne");
		ProgramDriver.keys(KeyEvent.VK_F8);
		// The chooser stays open for the whole test, and its buttons are pressed by window title
		// because other windows may carry the same labels.
		String chooser = "Wybierz szybki raport", editor = "Edytor wydruku";
		ProgramDriver.waitForWindow(chooser);
		ProgramDriver.press(chooser, "Nowy...");
		ProgramDriver.waitForWindow(editor);
		// F2 in the columns: the menu of SIMPLEREPORT_F2_MENU adds all the table's fields
		SRColumnComponent columns = (SRColumnComponent) ProgramDriver.find(editor, SRColumnComponent.class).get(0);
		// Posted to the program's thread, as the F2 key would run it.
		ProgramDriver.post(() -> columns.getToolbar()._runF2());
		ProgramDriver.waitForWindow("Funkcje dodatkowe");
		ProgramDriver.post(() -> Controls.action("Dodaj wszystkie kolumny").run());
		// The confirmation is waited for as a window whose title is the empty string.
		ProgramDriver.waitFor(() -> ProgramDriver.windowTitles().contains(""), "\"Uzupe\u0142niono kolumny wydruku\"");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitFor(() -> !ProgramDriver.windowTitles().contains(""), "the message closed");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Funkcje dodatkowe");
		ProgramDriver.press(editor, "Ok");
		ProgramDriver.waitForNoWindow(editor);
		// Read after the editor closed with Ok; the stored reports must name AMOUNT, one of the
		// columns the F2 menu added.
		String saved = String.valueOf(Application.app.getParamsEngine().getParam("simpleReports", false));
		assertTrue(saved, saved.contains("AMOUNT"));

		ProgramDriver.press(chooser, "Drukuj");
		ProgramDriver.waitForWindow("Podgl\u0105d wydruku");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Podgl\u0105d wydruku");
		// Removes the report just made, confirmed with Tak, before the chooser is closed.
		ProgramDriver.press(chooser, "Usu\u0144");
		ProgramDriver.press("Tak");
		ProgramDriver.press(chooser, "Zamknij");
		ProgramDriver.waitForNoWindow(chooser);
	}

	@Test
	public void d_listToXlsAndExportedFromThePrinterWindow() throws Exception {
		// PRINT XLS_EXPORT = "ONLY" asks for the file at once, the list's printer window on its button
		String[][] runs = { { "Lista do XLS (PRINT)", "test-xls" }, { "Wydruk listy (PRINT)", "test-export" } };
		for (String[] run : runs) {
			Path xls = Paths.get("printouts/out/" + run[1] + ".xls").toAbsolutePath();
			Files.deleteIfExists(xls);
			ProgramDriver.keys(KeyEvent.VK_F9);
			ProgramDriver.waitForWindow("Wydruki");
			ProgramDriver.post(() -> Controls.action(run[0]).run());
			// Identity picks the second run, whose action first opens the printer window.
			if (run == runs[1]) {
				ProgramDriver.waitForWindow("Drukarka");
				ProgramDriver.press("Drukarka", "Eksport do XLS");
			}
			ProgramDriver.waitForWindow("Eksport do arkusza");
			List<Component> edits = ProgramDriver.find("Eksport do arkusza", StringEdit.class);
			// The directory is typed with a backslash, yet the file is expected under
			// printouts/out.
			ProgramDriver.post(() -> ((StringEdit) edits.get(0)).getParam().set("printouts\\out"));
			ProgramDriver.post(() -> ((StringEdit) edits.get(1)).getParam().set(run[1]));
			ProgramDriver.press("Eksport do arkusza", "Ok");
			// list_xls.thtml writes the sheet (plain BIFF, read back by gnumeric's converter); gnumeric
			// gets its path with '/'
			ProgramDriver.waitFor(() -> viewer("gnumeric", xls) != null, "gnumeric " + xls);
			Process p = new ProcessBuilder("ssconvert", "-T", "Gnumeric_stf:stf_csv", xls.toString(), "fd://1").start();
			String csv = new String(p.getInputStream().readAllBytes(), "UTF-8");
			// The first line must be Kreda's row and a later line Zeszyt's.
			assertTrue(csv, csv.startsWith("Kreda,A,") && csv.contains("\nZeszyt,A,"));
			viewer("gnumeric", xls).destroy();
			ProgramDriver.waitForNoWindow("Aplikacja zewn\u0119trzna");
		}
	}
}

/*
 * Checks the PRINTOUTS module's printouts on three PR_DEMO records, without the program's frame.
 * It renders the app/printouts templates and small inline templates through THTMLLauncher and
 * compares the text. A group-summed SimpleReport of the demo browser is written to PDF and XLS and
 * read back. A recorded page is replayed into an image to check its clip. All tests share one
 * Application, opened in startApplication() and disposed after the class.
 */
package printouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import programtest.ProgramDriver;
import qline.application.Application;
import qline.basics.Array;
import qline.basics.Param;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.config.SyntaxErrorException;
import qline.database.Table;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.io.MemoryOutputStream;
import qline.print.GraphicsLoader;
import qline.print.GraphicsSaver;
import qline.scm.ScreenGraphics;
import qline.simplereport.SRDataSourceManager;
import qline.simplereport.SRReport;
import qline.simplereport.PageSize;
import qline.simplereport.SRReportCreator;
import qline.simplereport.output.ExcelOutput;
import qline.simplereport.output.PDFOutput;
import qline.simplereport.settings.SRColumnAlignment;
import qline.simplereport.settings.SRColumnFunction;
import qline.simplereport.settings.SRColumnSettings;
import qline.simplereport.settings.SRFunctionMax;
import qline.simplereport.settings.SRReportSettings;
import qline.thtml.THTMLLauncher;
import qline.win.Win;

/**
 * The printouts of the PRINTOUTS module on records of PR_DEMO in PostgreSQL: the templates of
 * app/printouts as the THTML action renders them, and a SimpleReport of the demo browser with a
 * group sum to PDF and to XLS, each file read back.
 */
public class PrintoutsTest {

	private static Application app;

	@BeforeClass
	public static void startApplication() {
		// The table is emptied through JDBC, then filled through the program's own transaction, so
		// the sums below cover only these rows.
		ProgramDriver.emptyTables("PR_DEMO");
		app = ProgramDriver.openWithoutFrame();
		Transaction tr = app.getDefaultBaseNode().createTransaction();
		Table t = tr.openTable("PR_DEMO", "ID");
		add(t, "Pi\u00f3ro", "B", 10.5);
		add(t, "Zeszyt", "A", 4.25);
		add(t, "Kreda", "A", 1.0);
		// The table is disposed before the transaction is accepted and disposed.
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
	}

	/**
	 * Every record gets QTY 1, so the counts below equal the number of records.
	 */
	private static void add(Table t, String name, String grp, double amount) {
		Record r = t.newRecord();
		r.put("NAME", name);
		r.put("GRP", grp);
		r.put("QTY", 1);
		r.put("AMOUNT", amount);
		t.add(r);
	}

	@AfterClass
	public static void dispose() {
		app.dispose();
	}

	/** Renders a template as THTMLLauncher.runAll does for THTML SRC=... DST=..., CP1250 both ways. */
	private static String render(String src, String dst) throws Exception {
		// The transaction must exist before run and is disposed after it. The result is the file
		// written, read back in windows-1250.
		THTMLLauncher l = new THTMLLauncher();
		l.createTransaction(null);
		l.setSource(src);
		l.setDestination(dst);
		l.setSrcEncoding("CP1250");
		l.setDstEncoding("CP1250");
		l.run(null);
		l.disposeTransaction();
		return new String(Files.readAllBytes(Paths.get(dst)), Charset.forName("windows-1250"));
	}

	/**
	 * Each call overwrites the same template and output file, so calls must not overlap.
	 */
	private static String renderText(String template) throws Exception {
		Files.createDirectories(Paths.get("printouts/out"));
		Files.write(Paths.get("printouts/out/test.thtml"), template.getBytes("windows-1250"));
		return render("printouts/out/test.thtml", "printouts/out/test.txt");
	}

	@Test
	public void listTemplateToTextAndHtml() throws Exception {
		// Amounts print with a decimal comma, so 10.5 becomes "10,50". The total line counts 3
		// records and sums 1.0 + 4.25 + 10.5 = 15.75.
		assertEquals("LISTA PR_DEMO\n"
				+ "Kreda                A                  1,00\n"
				+ "Zeszyt               A                  4,25\n"
				+ "Pi\u00f3ro                B                 10,50\n"
				+ "RAZEM: 3 poz., kwota 15,75\n",
				render("printouts/list.thtml", "printouts/out/test-list.txt"));
		String html = render("printouts/list_html.thtml", "printouts/out/test-list.html");
		assertTrue(html, html.contains("<tr><td>Kreda</td><td>A</td><td align=\"right\">1,00</td></tr>\n"
				+ "<tr><td>Zeszyt</td>"));
	}

	/**
	 * The procedure changes the caller's n from 1 to 3, so IF(n > 2) prints big and {n} prints 3.
	 * JUSTIFY pads "ab" to width 5 on the chosen side.
	 */
	@Test
	public void templateLanguage() throws Exception {
		// variables, IF/ELSE, a procedure changing a caller's variable, JUSTIFY
		assertEquals("[   ab][ab   ]\nbig 3\n", renderText(
				"{PROCEDURE inc(k)}{LET n = n + k}{ENDPROCEDURE}{VAR n = 1}{CALLPROC inc(2)}"
				+ "[{JUSTIFY(\"ab\",RIGHT,5)}][{JUSTIFY(\"ab\",LEFT,5)}]\n"
				+ "{IF(n > 2)}big{ELSE}small{ENDIF} {n}\n"));
		// a loop over a narrowed table: the order's leading field is the narrowing key
		assertEquals("Kreda Zeszyt ", renderText(
				"{TABLELOOP(NARROWTABLE(OPENTABLE(\"PR_DEMO\",\"GRP\",\"NAME\",\"ID\"),\"A\"))}{FLD(\"NAME\")} {ENDTABLELOOP}"));
		// An IF without ENDIF must fail with a SyntaxErrorException whose message says ENDIF
		// Expected.
		try {
			renderText("{IF(true)}no end");
			fail("IF without ENDIF rendered");
		} catch (SyntaxErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ENDIF Expected"));
		}
	}

	@Test
	public void arrayRemoveTakesAnArrayAndAnIndex() throws Exception {
		// After adding "a" and "b" and removing index 0, the size is 1 and the element left is
		// "b".
		assertEquals("1 b", renderText("{VAR a = ARRAY.NEW()}{LET a = ARRAY.ADD(a,\"a\")}{LET a = ARRAY.ADD(a,\"b\")}"
				+ "{LET a = ARRAY.REMOVE(a,0)}{ARRAY.GETSIZE(a)} {ARRAY.GET(a,0)}"));
	}

	@Test
	public void maximumOfNegativeAmounts() {
		// the maximum a report's sum line shows for AMOUNT when every row is negative
		Object max = new SRFunctionMax().eval(Array.createArray(-3.5, -1.25, -2.0),
				app.getTabDefinitionBlock("PR_DEMO").getTableLine("AMOUNT"));
		// Of -3.5, -1.25 and -2.0 the largest is -1.25.
		assertEquals("-1.25", String.valueOf(max));
	}

	/** A report of the demo browser as the editor stores one: by group, summing AMOUNT by group. */
	private static SRReport groupSumReport(Transaction tr) {
		// The report reads the browser's table source within the caller's transaction.
		BrowserWindow bw = new BrowserWindow(new BrowserTabDefBlock(app.getTabDefinitionBlock("PR_DEMO")), tr);
		SRReportSettings settings = new SRReportSettings("T", "Lista");
		settings.setTabName("PR_DEMO");
		settings.setOrderFields(app.getConfigHolder().getOrdersHolder().getTabOrderFields("PR_DEMO", "GRP"));
		// Grouping length 1 groups by the leading order field, GRP.
		settings.setGroupingLength(1);
		settings.addColumnSettings(new SRColumnSettings("NAME", "PR_DEMO", "Nazwa", 20, SRColumnAlignment.LEFT,
				SRColumnFunction.NONE, true, Win.DEFAULT_FONT));
		settings.addColumnSettings(new SRColumnSettings("GRP", "PR_DEMO", "Grupa", 6, SRColumnAlignment.LEFT,
				SRColumnFunction.NONE, true, Win.DEFAULT_FONT));
		settings.addColumnSettings(new SRColumnSettings("AMOUNT", "PR_DEMO", "Kwota", 12, SRColumnAlignment.RIGHT,
				SRColumnFunction.SUM, true, Win.DEFAULT_FONT));
		// Page dimensions must be set before the report is created.
		PageSize.setDefaultDimensions(settings);
		return SRReportCreator.getReport(new SRDataSourceManager().getDataSource(bw.getTableSource(), settings), settings);
	}

	/**
	 * Sets the output's file through its field fileParam, declared on the output's own class and
	 * not looked up in superclasses.
	 */
	private static void setFile(Object output, String file) throws Exception {
		java.lang.reflect.Field f = output.getClass().getDeclaredField("fileParam");
		f.setAccessible(true);
		((Param) f.get(output)).set(file);
	}

	@Test
	public void simpleReportToPdfAndXls() throws Exception {
		// One transaction serves both reports and is disposed only after the XLS run.
		Transaction tr = new TableGroupTransaction(app.getDefaultBaseNode().createTransaction());
		PDFOutput pdf = new PDFOutput();
		// The name has no extension, and the file read back is test-sr.pdf.
		setFile(pdf, "printouts/out/test-sr");
		pdf.run(groupSumReport(tr), null);
		Process p = new ProcessBuilder("pdftotext", "printouts/out/test-sr.pdf", "-").start();
		String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
		// 5,25 is group A's sum, 1.0 + 4.25, and 15,75 the sum of all three.
		assertTrue(text, text.contains("Kreda") && text.contains("Pi\u00f3ro") && text.contains("5,25")
				&& text.contains("15,75"));

		ExcelOutput xls = new ExcelOutput();
		setFile(xls, "printouts/out/test-sr.xls");
		try {
			xls.run(groupSumReport(tr), null);
		} catch (NullPointerException e) {
			// the message after saving needs the program's main window, which this test has not
		}
		tr.dispose();
		// The header sits in row 2 and group A's rows in 3 and 4. Its sum, 5.25, is in row 5 under
		// Kwota. Group B starts in row 6 with Pióro.
		HSSFSheet s = new HSSFWorkbook(new FileInputStream("printouts/out/test-sr.xls")).getSheetAt(0);
		assertEquals("Kwota", s.getRow(2).getCell((short) 2).getStringCellValue());
		assertEquals("Kreda", s.getRow(3).getCell((short) 0).getStringCellValue());
		assertEquals("Zeszyt", s.getRow(4).getCell((short) 0).getStringCellValue());
		assertEquals(5.25, s.getRow(5).getCell((short) 2).getNumericCellValue(), 0.001);
		assertEquals("Pi\u00f3ro", s.getRow(6).getCell((short) 0).getStringCellValue());
	}

	/**
	 * The origin moves 10 right after the clip is set, and the fill at -10 starts at page x 0 and
	 * spans 100. Only the clip, page x 0 to 49, may be painted.
	 */
	@Test
	public void recordedClipStaysPutWhenTheOriginMoves() {
		// a page recorded as the print preview records one: a clip, the origin moved, a fill over all
		MemoryOutputStream out = new MemoryOutputStream();
		GraphicsSaver saver = new GraphicsSaver(out);
		saver.setClip(0, 0, 50, 50);
		saver.translate(10, 0);
		saver.fillRect(-10, 0, 100, 100);
		saver.dispose();
		// The page starts white, so any pixel the replay leaves untouched reads 0xffffff.
		BufferedImage page = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = page.getGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 100, 100);
		g.setClip(0, 0, 100, 100);
		// The replay runs at scale 1, so recorded coordinates match page pixels.
		new GraphicsLoader().paint(new ScreenGraphics(g, true), out.createInputStream(), 1);
		// filled inside the clip, 0 to 49, and nowhere past it
		assertEquals(0, page.getRGB(5, 5) & 0xffffff);
		// Masking with 0xffffff drops the alpha byte of getRGB; x 55 lies past the clip and must
		// stay white.
		assertEquals(0xffffff, page.getRGB(55, 5) & 0xffffff);
	}
}

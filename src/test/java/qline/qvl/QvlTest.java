/*
 * Tests QVL through a QVLLauncher that each test gets new, together with its own error collector.
 * run compiles a source and runs its main with an EO_Array named "out", then returns the array's
 * elements as strings. refused expects the compilation to fail and returns the collected error
 * text. Two contacts are stored before the application opens, and the application is disposed
 * after the last test. The page-break test calls run repeatedly against an EO_Page, whose put
 * stops the script on a third value.
 */
package qline.qvl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import programtest.ProgramDriver;
import programtest.ProgramState;
import qline.application.Application;
import qline.basics.AutFunLong;
import qline.basics.EmptyProcessCommunicator;
import qline.basics.EmptyProfiler;
import qline.basics.Record;
import qline.qvl.eo.EO_Array;
import qline.tools.EmptyLog;

/**
 * QVL as Qtenberg and GenerSpreadSheet use it: QVLLauncher compiles the source and runs main with
 * the named arguments, on the program's PostgreSQL database.
 */
public class QvlTest {

	private static Application app;

	@BeforeClass
	public static void open() {
		// The contacts must exist before the table-reading script runs.
		ProgramState.twoContacts();
		app = ProgramDriver.openWithoutFrame();
	}

	@AfterClass
	public static void close() {
		app.dispose();
	}

	/** Errors the launcher reports, collected. */
	private static class Errors extends EmptyProcessCommunicator {
		final StringBuilder text = new StringBuilder();

		public void addError(String e) {
			text.append(e).append('\n');
		}
	}

	/**
	 * JUnit creates a new instance for each test method, so the errors and the compiled program
	 * never carry over between tests.
	 */
	private final Errors errors = new Errors();
	private final QVLLauncher launcher = new QVLLauncher(new EmptyProfiler(), new EmptyLog());

	/** Compiles and runs main(Array out); the values main added to out. */
	private List<Object> run(String source) {
		// compile returns null on failure; the collected errors become the assertion message.
		assertNotNull(errors.text.toString(), launcher.compile(source, errors));
		EO_Array out = new EO_Array();
		assertEquals(errors.text.toString(), QVLLauncher.RESULT_OK,
				launcher.run(Record.createOneElementRecord("out", out).makeFinal(), errors));
		List<Object> values = new ArrayList<Object>();
		// The array is read after run, so it holds everything main added, converted to strings.
		for (int i = 0; i < out.getFinalArray().getSize(); i++)
			values.add(out.getFinalArray().get(i).toString());
		return values;
	}

	private String refused(String source) {
		assertNull(launcher.compile(source, errors));
		return errors.text.toString();
	}

	@Test
	public void scriptWithALoopAConditionAndATableReadRuns() {
		// Contacts are read in NAME order; the one living in Warszawa gets " *", and the last
		// value is the count, 2.
		assertEquals(Arrays.asList("Anna Nowak", "Jan Kowalski *", "2"), run("void main(Array out)\n{\n"
				+ "  Table t := new Table(\"DESIGN_CONTACTS\");\n  t.open(\"NAME\");\n  int n := 0;\n"
				+ "  while (t.isCurrent())\n  {\n    Record r := t.get();\n"
				+ "    if (r.sget(\"CITY\") = \"Warszawa\") out.add(r.sget(\"NAME\") + \" *\");\n"
				+ "    else out.add(r.sget(\"NAME\"));\n    n := n + 1;\n    t.next();\n  }\n"
				+ "  t.close();\n  out.add(n);\n}\n"));
	}

	@Test
	public void scriptWithASyntaxErrorIsRefusedWithItsLine() {
		// The incomplete assignment sits on the source's third line.
		assertTrue(refused("void main(Array out)\n{\n  int n := ;\n}\n").contains("at line 3"));
	}

	@Test
	public void compilerRefusesUndeclaredNamesWrongTypesAndSecondDefinitions() {
		assertTrue(refused("void main(Array out) { n := 1; }").contains("Variable n not declared!"));
		assertTrue(refused("void main(Array out) { str s := 5; }").contains("Illegal type conversion from:int to:str"));
		// In "f:0", the function's name is followed by its number of parameters.
		assertTrue(refused("int f() { return 1; }\nint f() { return 2; }\nvoid main(Array out) { }")
				.contains("Function f:0 already defined!"));
		assertTrue(refused("void main(Array out) { Table t := new Table(1, 2, 3); }").contains("Unknown constructor:Table:3"));
	}

	@Test
	public void vmCallsFunctionsRecursivelyScopesBlocksAndLoops() {
		// Worked values: fact(5) = 120; the inner x = 2 shadows the outer x, which is still 1
		// afterwards; 1+4+9+16 = 30; 30 > 10 gives "big"; 7 / 2 gives 3.5, so dividing two ints
		// does not truncate.
		assertEquals(Arrays.asList("120", "2", "1", "30", "big", "3.5"), run("int total;\n"
				+ "int fact(int n) { if (n <= 1) return 1; return n * fact(n - 1); }\n"
				+ "void main(Array out)\n{\n  out.add(fact(5));\n  int x := 1;\n  { int x := 2; out.add(x); }\n"
				+ "  out.add(x);\n  total := 0;\n  for (int i := 1; i <= 4; i := i + 1) total := total + i * i;\n"
				+ "  out.add(total);\n  out.add(total > 10 ? \"big\" : \"small\");\n  out.add(7 / 2);\n}\n"));
	}

	@Test
	public void runtimeErrorIsReportedWithTheScriptLine() {
		assertNotNull(launcher.compile("void main(Array out)\n{\n  Record r;\n  out.add(r.sget(\"NAME\"));\n}\n", errors));
		assertEquals(QVLLauncher.RESULT_ERROR,
				launcher.run(Record.createOneElementRecord("out", new EO_Array()).makeFinal(), errors));
		assertTrue(errors.text.toString(), errors.text.toString().contains("QVL line: 4"));
	}

	@Test
	public void aLongWordAfterANewlineIsWrappedOnItsOwnLine() {
		// The newline ends the first line at "a b". The long word may be split over several lines,
		// so the test joins them back before comparing.
		List<Object> lines = run("void main(Array out)\n{\n  Utils u := new Utils();\n"
				+ "  Array a := u.String2Lines(\"a b\\ncccccccccccccccccccccccccccccc\", 60, \"Dialog\", \"PLAIN\", 12);\n"
				+ "  for (int i := 0; i < a.getSize(); i := i + 1) out.add(a.get(i));\n}\n");
		assertEquals("a b", lines.get(0));
		assertEquals("cccccccccccccccccccccccccccccc", String.join("", lines.subList(1, lines.size()).toArray(new String[0])));
	}

	@Test
	public void pageBreakRunsTheAfterbreakSectionAndRepeatsTheBreakingCall() {
		EO_Page page = new EO_Page();
		assertNotNull(launcher.compile("import qline.qvl.EO_Page;\nvoid main(Page p)\n{\n  int pages := 1;\n"
				+ "  afterbreak { for (int i := 1; i <= 5; i := i + 1) p.put(i); }\n  do pages := pages + 1;\n"
				+ "  p.put(100 + pages);\n}\n", errors));
		Record args = Record.createOneElementRecord("p", page);
		// Each run ends with RESULT_OK, including one cut short by a page break; the test then
		// opens a new page, until isFinished reports that main has completed.
		do {
			assertEquals(errors.text.toString(), QVLLauncher.RESULT_OK, launcher.run(args.makeFinal(), errors));
			page.pages.add(new ArrayList<Integer>());
		} while (!launcher.isFinished());
		// The afterbreak values 1 to 5 fall two per page, and each put that broke a page is
		// repeated on the next. 103 is 100 plus pages, so pages was 3 when it was put. The last
		// page is empty because one page is added after the final run.
		assertEquals("[[1, 2], [3, 4], [5, 103], []]", page.pages.toString());
	}
}

/** A page of two values for the page break test: a third value breaks the page. */
class EO_Page {
	/**
	 * Starts with one empty page; the test appends each following page.
	 */
	final List<List<Integer>> pages = new ArrayList<List<Integer>>(Arrays.asList(new ArrayList<Integer>()));

	public void qtg_put(AutFunLong value) {
		List<Integer> page = pages.get(pages.size() - 1);
		// A third value on a full page stops the script with the page-break code and is not
		// stored, so the call has to be repeated on the next page.
		if (page.size() == 2)
			throw new QVMStopException(QVMStopException.PROGRAM_STOP_PAGEBREAK);
		page.add(value.intValue());
	}
}

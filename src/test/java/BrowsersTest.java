import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static programtest.ProgramDriver.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import programtest.Controls;
import qline.application.Application;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.Param;
import qline.browser.Grid;
import qline.database.Table;
import qline.qwindows.STreeWindow;
import qline.qwindows.treebrowser.RecordNode;
import qline.win.bricks.AbstractButton;

/**
 * The items browser from the main menu (submenu "Przeglądarki i formularze"): insert through the
 * form (a relation fills the group's name, an automatic function the value, a default the date),
 * insert from the current record, order change and search, modify, view, a filter defined, saved
 * and applied to select a record, the selected records deleted, and delete. In the demo licence
 * a table of more than ten records takes no more.
 */
public class BrowsersTest {

	static final String MENU = "Przegl\u0105darki i formularze";

	static final String ITEMS = "SELECT \"CODE\" FROM PB_ITEMS ORDER BY \"CODE\"";

	@Test
	public void itemsBrowserActions() throws InterruptedException {
		emptyTables("PB_LINES", "PB_ITEMS", "PB_GROUPS");
		sql("INSERT INTO PB_GROUPS VALUES (NEXTVAL('PB_GROUPS_SEQUENCE'), 'g3', 'mloty', 1)");
		Thread program = Controls.welcome();
		Application.app.getParamsEngine().remove("FiltersArranger");
		Application.app.getParamsEngine().remove("FiltersArranger", true);
		keys(VK_R);
		waitForWindow(MENU);
		keys(VK_T);
		waitForWindow("Towary");

		keys(VK_INSERT);
		waitForWindow("Towar");
		type("a1");
		keys(VK_TAB);
		type("mlotek");
		keys(VK_TAB);
		type("g3");
		keys(VK_TAB, VK_TAB, VK_TAB); // the kind's list takes two
		type("3");
		keys(VK_TAB);
		type("2,5");
		keys(VK_F10);
		waitForNoWindow("Towar");
		assertEquals(Arrays.asList("mloty"), column("SELECT \"GRP_NAME\" FROM PB_ITEMS"));
		assertEquals(Arrays.asList("7.50"), column("SELECT \"VAL\" FROM PB_ITEMS"));
		assertEquals(Arrays.asList("" + Date.getCurrent().getDayNumber()), column("SELECT \"VDATE\" FROM PB_ITEMS"));

		// a copy of the current record under another code
		chord(VK_SHIFT, VK_INSERT);
		waitForWindow("Towar");
		type("a2");
		keys(VK_F10);
		waitForNoWindow("Towar");
		assertEquals(Arrays.asList("a1", "a2"), column(ITEMS));

		// by code, a2 found and its name changed; viewed
		keys(VK_F6);
		waitForWindow("Wybierz uporz\u0105dkowanie:");
		keys(VK_DOWN, VK_ENTER);
		waitForNoWindow("Wybierz uporz\u0105dkowanie:");
		keys(VK_F7); // the orders bar has a search window of its own
		waitFor(() -> Collections.frequency(windowTitles(), "Wyszukiwanie") == 2, "the search window");
		type("a2");
		keys(VK_ENTER, VK_ESCAPE);
		waitFor(() -> Collections.frequency(windowTitles(), "Wyszukiwanie") == 1, "the search closed");
		keys(VK_F4);
		waitForWindow("Towar");
		keys(VK_TAB, VK_END);
		type("x");
		keys(VK_F10);
		waitForNoWindow("Towar");
		assertEquals(Arrays.asList("mlotekx"), column("SELECT \"NAME\" FROM PB_ITEMS WHERE \"CODE\" = 'a2'"));
		keys(VK_ENTER);
		waitForWindow("Towar");
		keys(VK_ESCAPE);
		waitForNoWindow("Towar");

		// filter "kod" on the code, saved, then applied with a1: a1 selected and deleted as selected
		keys(VK_F5);
		waitForWindow("QM-FiltersArranger");
		press("Dodaj");
		waitForWindow("Nowy filtr");
		type("kod");
		keys(VK_TAB, VK_TAB, VK_ENTER);
		waitForWindow("Edycja warunku wybierania pozycji");
		keys(VK_F10); // code equal to a value asked when filtering
		waitForNoWindow("Edycja warunku wybierania pozycji");
		keys(VK_TAB, VK_ENTER);
		waitForNoWindow("Nowy filtr");
		press("Filtruj");
		waitForWindow("Filtr (kod)");
		type("a1");
		keys(VK_F10);
		waitForWindow("Filtrowanie");
		keys(VK_ENTER);
		waitForNoWindow("QM-FiltersArranger");
		chord(VK_SHIFT, VK_DELETE);
		waitForWindow("Usuwanie zaznaczonych rekord\u00f3w");
		keys(VK_LEFT, VK_ENTER);
		waitForNoWindow("Usuwanie zaznaczonych rekord\u00f3w");
		waitFor(() -> column(ITEMS).equals(Arrays.asList("a2")), "a1 deleted");

		keys(VK_DELETE);
		waitForWindow("QLINE");
		keys(VK_LEFT, VK_ENTER);
		waitFor(() -> column(ITEMS).isEmpty(), "a2 deleted");
		Controls.leave(program, 3);
	}

	/**
	 * The QBF browser asks for a group and a least quantity and shows, under the title of its
	 * file, that group's items with at least that quantity, also after the append browser of the
	 * same items was left with another group; the group-by browser shows a column per group.
	 */
	@Test
	public void qbfAndGroupByBrowsers() throws InterruptedException {
		emptyTables("PB_LINES", "PB_ITEMS", "PB_GROUPS");
		sql("INSERT INTO PB_GROUPS VALUES (NEXTVAL('PB_GROUPS_SEQUENCE'), 'g3', 'mloty', 1)",
				"INSERT INTO PB_GROUPS VALUES (NEXTVAL('PB_GROUPS_SEQUENCE'), 'g4', 'klucze', 1)");
		for (String item : new String[] { "t1 g3 2", "t2 g4 1", "t3 g3 1", "t4 g4 3", "t5 g3 5" }) {
			String[] f = item.split(" ");
			sql("INSERT INTO PB_ITEMS VALUES (NEXTVAL('PB_ITEMS_SEQUENCE'), '" + f[0] + "', 'x', '" + f[1]
					+ "', 'x', 0, " + f[2] + ", 1, 1, 0, 0, 1, '')");
		}
		Thread program = Controls.welcome();
		Application.app.getParamsEngine().remove("AppendBrowser", true);
		keys(VK_R);
		waitForWindow(MENU);
		keys(VK_A);
		waitForWindow("Towary grupy");
		type("g4");
		keys(VK_TAB, VK_ESCAPE);
		waitForNoWindow("Towary grupy");
		keys(VK_Q);
		waitForWindow("Zakres towar\u00f3w");
		type("g3");
		keys(VK_TAB);
		type("2");
		keys(VK_F10);
		waitForWindow("Towary z grupy");
		Table t = ((Grid) find("Towary z grupy", Grid.class).get(0)).getTable();
		List<String> codes = new ArrayList<String>();
		for (t.setFirst(); t.isCurrent(); t.next())
			codes.add(t.get().getString("CODE").trim());
		assertEquals(Arrays.asList("t1", "t5"), codes);
		keys(VK_ESCAPE);
		waitForNoWindow("Towary z grupy");

		keys(VK_W);
		waitForWindow("Towary wg grup");
		keys(VK_LEFT); // the first group in the first column
		Array titles = (Array) field(((Grid) find("Towary wg grup", Grid.class).get(0)).getGridLayout(), "groupTitleParams");
		assertEquals("g3 g4", ((Param) titles.get(0)).getString() + " " + ((Param) titles.get(1)).getString());
		Controls.leave(program, 3);
	}

	@Test
	public void demoLicenceRefusesTheEleventhRecord() throws InterruptedException {
		emptyTables("PB_ITEMS", "PB_GROUPS");
		for (int i = 0; i < 11; i++)
			sql("INSERT INTO PB_GROUPS VALUES (NEXTVAL('PB_GROUPS_SEQUENCE'), 'g" + i + "', 'g', 0)");
		Thread program = Controls.welcome();
		keys(VK_R);
		keys(VK_G);
		waitForWindow("Grupy");
		keys(VK_INSERT);
		waitForWindow("Uwaga");
		keys(VK_ENTER);
		waitForNoWindow("Uwaga");
		assertEquals(11, column("SELECT \"CODE\" FROM PB_GROUPS").size());
		Controls.leave(program, 3);
	}

	/**
	 * "Drzewo od bie\u017c\u0105cej" (F2) from the groups browser on the deepest of three nested
	 * groups opens the branch from the top group down to it, the current one without children.
	 */
	@Test
	public void treeFromTheCurrentGroup() throws InterruptedException {
		emptyTables("PB_ITEMS", "PB_GROUPS");
		for (String g : new String[] { "g3", "g2", "g1" }) // g3 first by ID
			sql("INSERT INTO PB_GROUPS VALUES (NEXTVAL('PB_GROUPS_SEQUENCE'), '" + g + "', 'x', 0)");
		sql("UPDATE PB_GROUPS SET \"PARENT_ID\" = (SELECT \"ID\" FROM PB_GROUPS WHERE \"CODE\" = 'g2') WHERE \"CODE\" = 'g3'",
				"UPDATE PB_GROUPS SET \"PARENT_ID\" = (SELECT \"ID\" FROM PB_GROUPS WHERE \"CODE\" = 'g1') WHERE \"CODE\" = 'g2'");
		Thread program = Controls.welcome();
		keys(VK_R);
		keys(VK_G);
		waitForWindow("Grupy");
		chord(VK_CONTROL, VK_HOME); // the first row: the browser reopens where an earlier run left it
		keys(VK_F2);
		waitFor(() -> Collections.frequency(windowTitles(), "Grupy") == 2, "the menu");
		keys(VK_ENTER);
		waitFor(() -> find(STreeWindow.class, s -> true) != null, "the tree");
		List<String> branch = new ArrayList<String>();
		RecordNode last = null;
		Object root = ((Param) field(find(STreeWindow.class, s -> true), "rootElem")).get();
		for (Object n = field(root, "onlyChild"); n != null; n = field(n, "onlyChild")) {
			last = (RecordNode) n;
			branch.add(last.getRecord().getString("CODE").trim());
		}
		assertEquals(Arrays.asList("g1", "g2", "g3"), branch);
		assertTrue(!last.isFolderNode());
		Controls.leave(program, 5); // the tree, the F2 menu, the browser, the submenu, the main menu
	}

	/** In "Drzewo grup" the plain insert ("dodaj pozycj\u0119") adds a top-level group through its form. */
	@Test
	public void treeInsertsATopLevelGroup() throws InterruptedException {
		emptyTables("PB_ITEMS", "PB_GROUPS");
		Thread program = Controls.welcome();
		keys(VK_R);
		keys(VK_D);
		waitFor(() -> find(STreeWindow.class, s -> true) != null, "the tree");
		AbstractButton insert = find(AbstractButton.class, b -> b.getAction() != null && String
				.valueOf(field(field(b.getAction(), "p_actionPerformedProc"), "method")).contains("runInsertNew"));
		post(() -> insert.getAction().run());
		waitForWindow("Grupa");
		type("g1");
		keys(VK_TAB);
		type("x");
		keys(VK_F10);
		waitFor(() -> column("SELECT \"CODE\" FROM PB_GROUPS").equals(Arrays.asList("g1")), "g1 added");
		Controls.leave(program, 3);
	}

	/** The groups browser's column layout (Alt+W, "Eksport"): "Anuluj" closes without a file, "Ok" writes it. */
	@Test
	public void columnLayoutExported() throws Exception {
		String export = "Eksport uk\u0142adu kolumn";
		Path file = Paths.get("browser-view.qcon");
		Files.deleteIfExists(file);
		Thread program = Controls.welcome();
		keys(VK_R);
		keys(VK_G);
		waitForWindow("Grupy");
		chord(VK_ALT, VK_W);
		press("Eksport");
		waitForWindow(export);
		press(export, "Anuluj");
		waitForNoWindow(export);
		assertTrue(!Files.exists(file));
		press("Eksport");
		waitForWindow(export);
		press(export, "Ok");
		waitForWindow("Koniec eksportu");
		keys(VK_ENTER);
		waitForNoWindow(export);
		assertTrue(new String(Files.readAllBytes(file)).contains("TAB PB_GROUPS_BRO_VIEW extends PB_GROUPS_BRO;"));
		Files.delete(file);
		Controls.leave(program, 4);
	}

	/**
	 * The groups browser's properties (Alt+W) taken with "Ok" while a column's font is outside the
	 * form's list (stored as -1): they apply and the window closes, emptying its column rows.
	 */
	@Test
	public void columnPropertiesTakeAFontOutsideTheList() throws InterruptedException {
		String rows = "SELECT \"Id\" FROM BROWSER_COLUMNS_PROPERTIES";
		emptyTables("BROWSER_COLUMNS_PROPERTIES");
		Thread program = Controls.welcome();
		keys(VK_R);
		keys(VK_G);
		waitForWindow("Grupy");
		chord(VK_ALT, VK_W);
		waitFor(() -> column(rows).contains("CODE"), "the column rows");
		sql("UPDATE BROWSER_COLUMNS_PROPERTIES SET \"FontName\" = -1 WHERE \"Id\" = 'CODE'");
		press("Ok");
		waitFor(() -> column(rows).isEmpty(), "the properties applied");
		Controls.leave(program, 3);
	}
}

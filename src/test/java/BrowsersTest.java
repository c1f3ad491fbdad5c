import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static programtest.ProgramDriver.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import programtest.Controls;
import qline.application.Application;
import qline.basics.Date;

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
}

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static programtest.ProgramDriver.*;

import java.util.Arrays;

import org.junit.Test;

import programtest.Sql;
import qline.application.Application;
import qline.basics.Date;

/**
 * The items browser from the main menu (submenu "Przeglądarki i formularze"): insert through the
 * form (a relation fills the group's name, an automatic function the value, a default the date),
 * insert from the current record, order change and search, modify, view, a filter defined, saved
 * and applied to select a record, the selected records deleted, and delete.
 */
public class BrowsersTest {

	static final String MENU = "Przegl\u0105darki i formularze";

	static final String ITEMS = "SELECT \"CODE\" FROM PB_ITEMS ORDER BY \"CODE\"";

	@Test
	public void itemsBrowserActions() {
		emptyTables("USERS", "PB_LINES", "PB_ITEMS", "PB_GROUPS");
		Sql.run("INSERT INTO PB_GROUPS VALUES (NEXTVAL('PB_GROUPS_SEQUENCE'), 'g3', 'mloty', 1)");
		startInBackground(() -> new Start("./"));
		waitForWindow("Powitanie");
		Application.app.getParamsEngine().remove("FiltersArranger", true);
		keys(VK_ENTER);
		waitForWindow("Menu g\u0142\u00f3wne");
		keys(VK_F6);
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
		keys(VK_TAB, VK_F10);
		waitForNoWindow("Towar");
		assertEquals(Arrays.asList("mloty"), Sql.column("SELECT \"GRP_NAME\" FROM PB_ITEMS"));
		assertEquals(Arrays.asList("7.50"), Sql.column("SELECT \"VAL\" FROM PB_ITEMS"));
		assertEquals(Arrays.asList("" + Date.getCurrent().getDayNumber()), Sql.column("SELECT \"VDATE\" FROM PB_ITEMS"));

		// a copy of the current record under another code
		chord(VK_SHIFT, VK_INSERT);
		waitForWindow("Towar");
		type("a2");
		keys(VK_F10);
		waitForNoWindow("Towar");
		assertEquals(Arrays.asList("a1", "a2"), Sql.column(ITEMS));

		// by code, a2 found and its name changed; viewed
		keys(VK_F6);
		waitForWindow("Zmiana uporz\u0105dkowania");
		keys(VK_DOWN, VK_ENTER);
		waitForNoWindow("Zmiana uporz\u0105dkowania");
		keys(VK_F7);
		waitForWindow("Wyszukiwanie");
		type("a2");
		keys(VK_ENTER, VK_ESCAPE);
		waitForNoWindow("Wyszukiwanie");
		keys(VK_F4);
		waitForWindow("Towar");
		keys(VK_TAB, VK_END);
		type("x");
		keys(VK_F10);
		waitForNoWindow("Towar");
		assertEquals(Arrays.asList("mlotekx"), Sql.column("SELECT \"NAME\" FROM PB_ITEMS WHERE \"CODE\" = 'a2'"));
		keys(VK_F3);
		waitForWindow("Towar");
		keys(VK_ESCAPE);
		waitForNoWindow("Towar");

		// filter "kod": code equal to a1, saved, then applied: a1 selected and deleted as selected
		keys(VK_F8);
		waitForWindow("QM-FiltersArranger");
		keys(VK_ENTER);
		waitForWindow("Nowy filtr");
		type("kod");
		keys(VK_TAB, VK_TAB, VK_ENTER);
		waitForWindow("Edycja warunku wybierania pozycji");
		keys(VK_TAB, VK_TAB);
		type("a1");
		keys(VK_F10);
		waitForNoWindow("Edycja warunku wybierania pozycji");
		keys(VK_TAB, VK_ENTER);
		waitForNoWindow("Nowy filtr");
		chord(VK_SHIFT, VK_TAB);
		chord(VK_SHIFT, VK_TAB);
		keys(VK_ENTER);
		waitForWindow("Filtrowanie");
		keys(VK_F10);
		pause(1500);
		keys(VK_ENTER);
		waitForNoWindow("QM-FiltersArranger");
		chord(VK_SHIFT, VK_DELETE);
		waitForWindow("Usuwanie zaznaczonych rekord\u00f3w");
		keys(VK_LEFT, VK_ENTER);
		waitForNoWindow("Usuwanie zaznaczonych rekord\u00f3w");
		waitFor(() -> Sql.column(ITEMS).equals(Arrays.asList("a2")), "a1 deleted");

		keys(VK_DELETE);
		waitForWindow("QLINE");
		keys(VK_LEFT, VK_ENTER);
		waitFor(() -> Sql.column(ITEMS).isEmpty(), "a2 deleted");
	}
}

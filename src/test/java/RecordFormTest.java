import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static programtest.ProgramDriver.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import programtest.Controls;
import qline.application.Application;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.misc.DrawField;

/**
 * Record forms from the submenu "Przeglądarki i formularze": an item with its lines typed into the
 * editable browser inside the form (the lines get the item, the sum is counted from them, a changed
 * code is copied on to them), and a parameter window kept once for everyone and once per user.
 */
public class RecordFormTest {

	static final String LINES = "SELECT \"ITEM_CODE\" || ' ' || \"AMOUNT\" FROM PB_LINES";

	@Test
	public void itemWithLinesInTheForm() throws InterruptedException {
		emptyTables("PB_LINES", "PB_ITEMS");
		Thread program = Controls.welcome();
		keys(VK_R);
		keys(VK_E);
		waitForWindow("Towary (pozycje w tabeli)");
		keys(VK_INSERT);
		waitForWindow("Towar (pozycje w tabeli)");
		type("b1");
		keys(VK_TAB);
		type("wkret");
		keys(VK_TAB, VK_TAB); // past the kind, into the lines
		type("1");
		keys(VK_TAB);
		type("sruby");
		keys(VK_TAB);
		type("4,5");
		keys(VK_TAB);
		press("Ok");
		waitForNoWindow("Towar (pozycje w tabeli)");
		assertEquals(Arrays.asList("4.50"), column("SELECT \"LINES_SUM\" FROM PB_ITEMS"));
		assertEquals(Arrays.asList("b1 4.50"), column(LINES));
		assertEquals(column("SELECT \"ID\" FROM PB_ITEMS"), column("SELECT \"ITEM_ID\" FROM PB_LINES"));

		keys(VK_F4);
		waitForWindow("Towar (pozycje w tabeli)");
		keys(VK_END);
		type("x");
		keys(VK_F10);
		waitForNoWindow("Towar (pozycje w tabeli)");
		assertEquals(Arrays.asList("b1x 4.50"), column(LINES));
		Controls.leave(program, 3);
	}

	/**
	 * The form of field controls: the button of a LINK field opens its address in the HTML viewer of
	 * app/qline.txt, and a drawing (bytes, NUL among them) is saved and shown again.
	 */
	@Test
	public void linkOpenedAndDrawingSaved() throws InterruptedException {
		emptyTables("PB_CONTROLS");
		Thread program = Controls.welcome();
		keys(VK_R);
		keys(VK_K);
		waitForWindow("Kontrolki p\u00f3l");
		keys(VK_INSERT);
		waitFor(() -> Collections.frequency(windowTitles(), "Kontrolki p\u00f3l") == 2, "the form");
		type("r1");
		keys(VK_TAB, VK_TAB, VK_TAB);
		type("127.0.0.1");
		chord(VK_SHIFT, VK_SEMICOLON);
		type("8919/a.html");
		keys(VK_F2);
		waitFor(() -> viewer() != null, "the viewer");
		viewer().destroy();

		String drawing = "\u001e\u0028\u0000\u007f\u007f\u007f\u0003"; // a white cross at 30, 40
		post(() -> ((Param) field(find(DrawField.class, d -> true), "desc")).set(drawing));
		press("Zapisz");
		waitFor(() -> Collections.frequency(windowTitles(), "Kontrolki p\u00f3l") == 1, "the form closed");
		assertEquals(Arrays.asList("r1"), column("SELECT \"NAME\" FROM PB_CONTROLS"));
		keys(VK_ESCAPE); // the record read again from the table
		waitForNoWindow("Kontrolki p\u00f3l");
		keys(VK_K);
		waitForWindow("Kontrolki p\u00f3l");
		keys(VK_ENTER);
		waitFor(() -> Collections.frequency(windowTitles(), "Kontrolki p\u00f3l") == 2, "the record shown");
		assertEquals(drawing, ((Param) field(find(DrawField.class, d -> true), "desc")).getString());
		keys(VK_ESCAPE);
		Controls.leave(program, 3);
	}

	private static ProcessHandle viewer() {
		return ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("")
				.endsWith("dillo http://127.0.0.1:8919/a.html")).findFirst().orElse(null);
	}

	@Test
	public void parametersSavedGloballyAndPerUser() throws InterruptedException {
		emptyTables("PB_ITEMS", "PB_GROUPS");
		sql("INSERT INTO PB_GROUPS VALUES (NEXTVAL('PB_GROUPS_SEQUENCE'), 'g3', 'm\u0142oty', 0)",
				"INSERT INTO PB_GROUPS VALUES (NEXTVAL('PB_GROUPS_SEQUENCE'), 'g4', 'wkr\u0119ty', 0)");
		Thread program = Controls.welcome();
		keys(VK_R);
		for (String[] run : new String[][] { { "z", "g3" }, { "l", "g4" } }) {
			type(run[0]);
			waitForWindow("Parametry zestawienia");
			keys(VK_TAB, VK_TAB);
			type(run[1]);
			keys(VK_TAB, VK_F10);
			waitForNoWindow("Parametry zestawienia");
		}
		ReadOnlyRecord global = Application.app.getParamsEngine().getSystemRecord("PB_PARAMS", false);
		ReadOnlyRecord local = Application.app.getParamsEngine().getSystemRecord("PB_PARAMS", true);
		assertEquals("g3 m\u0142oty", global.getString("GRP_CODE").trim() + " " + global.getString("GRP_NAME").trim());
		assertEquals("g4 wkr\u0119ty", local.getString("GRP_CODE").trim() + " " + local.getString("GRP_NAME").trim());
		Controls.leave(program, 2);
	}
}

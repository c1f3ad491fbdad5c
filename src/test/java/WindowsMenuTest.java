import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import qline.basics.Param;
import qline.scm.Component;
import qline.win.bricks.AbstractButton;
import qline.win.bricks.ImageButton;
import qline.recordedit.fieldcontrol.HTMLField;

/**
 * The windows part from the main menu: toolbar at start, a submenu opened by its shortcut, a help
 * page shown in QHELP, a language switch read back in a translated title, and the in-program test
 * runner and its log.
 */
public class WindowsMenuTest {

	private static final String MENU = "Okna, menu i pomoc";

	@Test
	public void menusTestRunnerHelpAndLanguage() throws Exception {
		ProgramDriver.emptyTables("USERS");
		Files.deleteIfExists(Paths.get("logs/tests.log"));
		Controls.welcome();
		assertTrue(ProgramDriver.windowTitles().contains("Pasek narz\u0119dziowy"));
		ProgramDriver.keys(KeyEvent.VK_O);
		ProgramDriver.waitForWindow(MENU);

		// a shortcut runs its item: the submenu opens beside it, Escape leaves it
		ProgramDriver.keys(KeyEvent.VK_P);
		ProgramDriver.waitForWindow("Podmenu");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Podmenu");

		// help: the tree of podr/ open down to the page in its folder okna/, that page shown
		ProgramDriver.keys(KeyEvent.VK_H);
		ProgramDriver.waitFor(() -> helpTitle("Pomoc programu: ") != null, "help window");
		String help = helpTitle("Pomoc programu: ");
		ProgramDriver.click(button(help, "menu.html"));
		Param page = (Param) ProgramDriver.field(ProgramDriver.find(help, HTMLField.class).get(0), "param");
		ProgramDriver.waitFor(() -> page.get() != null, "page shown");
		assertTrue(new String((byte[]) page.get(), "Cp1250").contains("Menu i pasek narz"));
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow(help);

		// language: English chosen, the help title comes translated from translation/eng/QLINE.eng
		ProgramDriver.keys(KeyEvent.VK_J);
		ProgramDriver.waitForWindow("Wybierz j\u0119zyk");
		List<Component> flags = ProgramDriver.find("Wybierz j\u0119zyk", ImageButton.class);
		assertEquals(2, flags.size());
		ProgramDriver.click(flags.get(1));
		ProgramDriver.waitForNoWindow("Wybierz j\u0119zyk");
		ProgramDriver.keys(KeyEvent.VK_H);
		ProgramDriver.waitFor(() -> helpTitle("Program help: ") != null, "translated help title");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitFor(() -> helpTitle("Program help: ") == null, "help closed");

		// the in-program runner: one passing and one failing sample case, written to the log
		ProgramDriver.chord(KeyEvent.VK_CONTROL, KeyEvent.VK_T);
		ProgramDriver.waitFor(() -> Files.exists(Paths.get("logs/tests.log")), "logs/tests.log");
		String log = new String(Files.readAllBytes(Paths.get("logs/tests.log")));
		assertTrue(log, log.contains("Result: FAILED"));
		assertTrue(log, log.contains("Successes: 1   Failures: 1   Errors: 0"));
		assertTrue(log, log.contains("samples.FailingSample:testWrongSum"));
	}

	private static String helpTitle(String prefix) {
		for (String t : ProgramDriver.windowTitles())
			if (t.startsWith(prefix))
				return t;
		return null;
	}

	private static Component button(String window, String label) {
		for (Component c : ProgramDriver.find(window, AbstractButton.class))
			if (label.equals(((AbstractButton) c).getAction().getLabel()))
				return c;
		throw new AssertionError("no " + label + " in " + window);
	}
}

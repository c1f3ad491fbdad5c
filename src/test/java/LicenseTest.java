/*
 * Drives the running program from its welcome screen into the licence window, enters licence data
 * with a made-up key and confirms with F10, then dismisses the refusal. It then checks that
 * version.lic is byte for byte what it was before the program started, and that the application's
 * version still ends in " demo".
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import qline.application.Application;
import qline.win.bricks.Checkbox;
import qline.win.bricks.ControlEdit;

/**
 * LICENSE_RUNNER: licence data with a wrong key are refused; version.lic stays as shipped and the
 * program stays in its demo state.
 */
public class LicenseTest {

	private static final String REFUSED = "Wprowadzone dane licencji s\u0105 niepoprawn. "
			+ "Nie mo\u017cesz u\u017cytkowa\u0107 programu w wersji: Podstawowa";

	@Test
	public void refusesAWrongKey() throws Exception {
		// Read before the program starts, so any write to the file during the flow shows up in the
		// comparison at the end.
		byte[] shipped = Files.readAllBytes(Paths.get("version.lic"));
		Thread program = Controls.welcome();
		ProgramDriver.keys(KeyEvent.VK_U);
		ProgramDriver.waitForWindow("U\u017cytkownicy i licencja");
		ProgramDriver.keys(KeyEvent.VK_L);
		ProgramDriver.waitForWindow("Licencja");

		// demo off, company, NIP, (no end date), key
		ProgramDriver.click(Controls.find(c -> c instanceof Checkbox));
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("firma");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("1234567890");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_TAB);
		ProgramDriver.type("aaaaa-bbbbb-ccccc-ddddd-eeeee");
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.waitForWindow("Sprawdzenie licencji");
		// Matched with equals, so the edit field's text must be exactly REFUSED, character for
		// character.
		ProgramDriver.waitFor(() -> Controls.find(c -> c instanceof ControlEdit
				&& REFUSED.equals(((ControlEdit) c).getParam().getString())) != null, "the refusal");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("Sprawdzenie licencji");

		assertArrayEquals(shipped, Files.readAllBytes(Paths.get("version.lic")));
		assertTrue(Application.app.getCrypt().getVersion().endsWith(" demo"));

		Controls.leave(program, 2);
	}
}

import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import qline.basics.QThread;

/**
 * A procedure that fails: the crash report's form (EDIT_CRASH_RAPORT) shows the exception, takes
 * the user's answers, and "Ok" writes them with out.txt to crash/out.txt-U-<date>.txt.
 */
public class CrashReportTest {

	private static final String FORM = "Raport o b\u0142\u0119dzie";

	@Test
	public void theFormsAnswersGoIntoTheReport() throws Exception {
		// Main sends the program's output to out.txt, which the report copies
		Path out = Paths.get("out.txt");
		if (!Files.exists(out))
			Files.write(out, new byte[0]);
		String error = "awaria testowa " + System.currentTimeMillis();
		Controls.welcome();
		QThread.run(() -> {
			throw new IllegalStateException(error);
		});
		ProgramDriver.waitForWindow(FORM);
		ProgramDriver.type("jan");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("tel 123");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_SPACE, KeyEvent.VK_TAB);
		ProgramDriver.type("drugi raz");
		ProgramDriver.press(FORM, "Ok");
		ProgramDriver.waitFor(() -> report(error).endsWith("=\n"), "the report in crash/");
		String report = report(error);
		assertTrue(report, report.contains(": jan\n")
				&& report.contains("Kontakt: tel 123") && report.contains("zg\u0142aszany? 1")
				&& report.contains("Opis:\ndrugi raz"));
	}

	/** The text of the report (form accepted) on this error, or "". */
	private static String report(String error) {
		try (Stream<Path> files = Files.list(Paths.get("crash"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				if (!p.getFileName().toString().startsWith("out.txt-U-"))
					continue;
				String text = new String(Files.readAllBytes(p), "Cp1250");
				if (text.contains(error))
					return text;
			}
		} catch (java.io.IOException e) {
			// no crash folder yet
		}
		return "";
	}
}

import static org.junit.Assert.assertFalse;

import java.awt.event.KeyEvent;

import org.junit.Test;

import programtest.ProgramDriver;

/**
 * The start as Main runs it: welcome screen on an empty USERS table, main menu, backup question,
 * "end work?" question, and Start returns.
 */
public class StartTest {

	@Test
	public void startsToTheMainMenuAndLeaves() throws InterruptedException {
		ProgramDriver.emptyTables("USERS");
		Thread program = ProgramDriver.startInBackground(() -> new Start("./"));
		ProgramDriver.waitForWindow("Powitanie");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Menu główne");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForWindow("Backup");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("Backup");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		program.join(20000);
		assertFalse("Start did not return", program.isAlive());
	}
}

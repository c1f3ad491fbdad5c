import org.junit.Test;

import programtest.Controls;

/**
 * The start as Main runs it: welcome screen on an empty USERS table, main menu, backup question,
 * "end work?" question, and Start returns.
 */
public class StartTest {

	@Test
	public void startsToTheMainMenuAndLeaves() throws InterruptedException {
		Controls.leave(Controls.welcome(), 1);
	}
}

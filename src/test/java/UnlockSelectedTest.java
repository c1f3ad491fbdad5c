/*
 * Drives the running program by keys to release remote locks picked in a list, then checks the
 * database directly. It fills QDDS_NOTES and BUFORLOCKED with three linked entries, opens the lock
 * window through the mail menu, selects two entries and confirms the unlock, then compares both
 * tables.
 */
import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;

/**
 * "Blokady zdalne", F2 "Odblokuj zaznaczone": the lock entries selected with Space are released
 * (LOCK cleared on their records, entries removed); the unselected one stays.
 */
public class UnlockSelectedTest {

	@Test
	public void theSelectedLocksAreReleased() throws Exception {
		// The notes get ids id + 1, id + 2 and id + 3, all with LOCK 2. BUFORLOCKED rows 1 to 3
		// each name one of them in QDDS_NOTES.
		long id = 1L << 48;
		ProgramDriver.sql("DELETE FROM SELECTION", "DELETE FROM QDDS_NOTES", "DELETE FROM BUFORLOCKED",
				"INSERT INTO QDDS_NOTES VALUES (1,1,0,2," + (id + 1) + ",'a','x'), (1,1,0,2," + (id + 2)
						+ ",'b','y'), (1,1,0,2," + (id + 3) + ",'c','z')",
				"INSERT INTO BUFORLOCKED VALUES (1,'QDDS_NOTES'," + (id + 1) + ",0,'l1',2), (2,'QDDS_NOTES',"
						+ (id + 2) + ",0,'l2',2), (3,'QDDS_NOTES'," + (id + 3) + ",0,'l3',2)");
		Thread program = Controls.welcome();
		ProgramDriver.keys(KeyEvent.VK_M);
		ProgramDriver.waitForWindow("Poczta i replikacja");
		// Seven steps down from the first item of the mail menu reach the lock window's entry, so
		// the count depends on the menu's order.
		for (int i = 0; i < 7; i++)
			ProgramDriver.keys(KeyEvent.VK_DOWN);
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Blokady zdalne");
		// the first and the third entry
		ProgramDriver.keys(KeyEvent.VK_PAGE_UP, KeyEvent.VK_SPACE, KeyEvent.VK_DOWN, KeyEvent.VK_SPACE, KeyEvent.VK_F2);
		ProgramDriver.waitForWindow("Blokady");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		// Removal is polled, because the unlock runs in the program after Enter.
		ProgramDriver.waitFor(() -> ProgramDriver.column("SELECT \"ID\" FROM BUFORLOCKED").size() == 1,
				"the selected entries removed");
		assertEquals(Arrays.asList("2"), ProgramDriver.column("SELECT \"ID\" FROM BUFORLOCKED"));
		// Ordered by ID: notes 1 and 3 are cleared to 0, and note 2 keeps its 2.
		assertEquals(Arrays.asList("0", "2", "0"),
				ProgramDriver.column("SELECT \"LOCK\" FROM QDDS_NOTES ORDER BY \"ID\""));
		ProgramDriver.keys(KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE);
		Controls.leave(program, 2);
	}
}


import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import qline.qdds.ReplicationTest;
import rmipeer.RmiPeer;

/**
 * Site B changes a note that site A owns as its browser does: B's transfer agent locks it at A
 * through the RMI lock peer (stubs/rmipeer), B's before-modify trigger lets the lock holder change
 * it, and A's program then refuses to edit it; A's "W\u0142a\u015bcicielem ja" on a selected note of B takes
 * B's lock the same way and makes the note A's.
 */
public class RemoteLockTest {

	@Test
	public void aNoteLockedByTheOtherSiteIsRefusedForEditing() throws Exception {
		ProgramDriver.emptyTables("USERS", "SELECTION"); // the welcome screen, no note selected from before
		String dbA = ReplicationTest.siteDb(), dbB = dbA + "_site2";
		for (String db : new String[] { dbA, dbB })
			try (Connection c = ReplicationTest.db(db); Statement s = c.createStatement()) {
				s.executeUpdate("DELETE FROM QDDS_NOTES; DELETE FROM QDDS_BUFFER; DELETE FROM BUFORLOCKED;"
						+ "INSERT INTO QDDS_NOTES VALUES (1, 1, 0, 0, " + ((1L << 48) | 1) + ", 'ala', 'x'), (1, 2, 0, 0, "
						+ ((2L << 48) | 1) + ", 'ola', 'y')");
			}
		RmiPeer.start(1099, "A=jdbc:postgresql://localhost/" + dbA, "B=jdbc:postgresql://localhost/" + dbB);

		assertEquals(0, ReplicationTest.atSiteB("zmiana"));
		try (Connection c = ReplicationTest.db(dbA); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT n.\"LOCK\", b.\"TABLE_ID\" FROM QDDS_NOTES n, BUFORLOCKED b WHERE n.\"NAME\" = 'ala'")) {
			rs.next();
			assertEquals(2, rs.getLong(1));
			assertEquals((1L << 48) | 1, rs.getLong(2));
		}

		Thread program = Controls.welcome();
		ProgramDriver.keys(KeyEvent.VK_M);
		ProgramDriver.waitForWindow("Poczta i replikacja");
		ProgramDriver.keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Notatki (replikowane)");
		// F4: the transfer agent refuses the change of a record locked elsewhere
		ProgramDriver.keys(KeyEvent.VK_PAGE_UP, KeyEvent.VK_F4);
		ProgramDriver.waitForWindow("QLINE");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("QLINE");
		ProgramDriver.waitForWindow("Notatki (replikowane)"); // the keys below reach the browser
		try (Connection c = ReplicationTest.db(dbA); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT \"LOCK\", \"TEXT\" FROM QDDS_NOTES WHERE \"NAME\" = 'ala'")) {
			rs.next();
			assertEquals(2, rs.getLong(1));
			assertEquals("x", rs.getString(2).trim());
		}
		// B's note selected, F2 "Narz\u0119dzia Q-DDS", "W\u0142a\u015bcicielem ja"
		ProgramDriver.keys(KeyEvent.VK_DOWN, KeyEvent.VK_SPACE, KeyEvent.VK_F2);
		ProgramDriver.waitForWindow("Narz\u0119dzia Q-DDS");
		ProgramDriver.keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
		ProgramDriver.waitFor(() -> ProgramDriver.column("SELECT \"MASTER\" FROM QDDS_NOTES WHERE \"NAME\" = 'ola'")
				.equals(java.util.Arrays.asList("1")), "B's note A's");
		try (Connection c = ReplicationTest.db(dbB); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT \"LOCK\" FROM QDDS_NOTES WHERE \"NAME\" = 'ola'")) {
			rs.next();
			assertEquals(1, rs.getLong(1));
		}
	}
}

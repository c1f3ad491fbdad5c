package qline.qdds;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import fileex.FileExServer;
import programtest.ProgramDriver;
import qline.application.Application;
import qline.basics.Record;
import qline.browser.triggers.BeforeModifyTrigger;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.RecordEditTabDefBlock;

/**
 * Two sites: app/ (unit 1, A) in this JVM and site2/ (unit 2, B, made by mailqdds.sh) in a child JVM,
 * each with its own database, exchanging QDDS_NOTES changes through the exchange server stand-in.
 */
public class ReplicationTest {

	/** A site as Start opens it, without windows: base nodes, then the Q-DDS agents. */
	public static Application openSite() {
		Application app = ProgramDriver.openWithoutFrame();
		app.getBaseNodeManager().initBaseNode(1);
		app.registerTriggerSets(app.getAppParams().getFinalArray("BaseTriggerSets"));
		return app;
	}

	/** Site B's side, run in site2/: imports what waits on the exchange server, or ("edit") changes the first note. */
	public static void main(String[] args) {
		openSite();
		if (args.length > 0) {
			Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
			Table t = tr.openTable("QDDS_NOTES", "ID");
			t.setFirst();
			Record r = new Record(t.get());
			t.modify(r); // as the browser: the row locked first (the remote lock), then the trigger asked
			if (!BeforeModifyTrigger.trigger.runBeforeModifyRecord(tr, new RecordEditTabDefBlock("QDDS_NOTES_VIEW"), r, null).domodify)
				System.exit(1);
			r.put("TEXT", args[0]);
			t.modify(r);
			t.dispose();
			tr.acceptTransaction();
			tr.dispose();
			System.exit(0);
		}
		TransferEngine engine = new TransferEngine(null, null);
		engine.importData();
		System.exit(engine.getStatus());
	}

	/** Runs main in site2/ in a child JVM; its exit code. */
	public static int atSiteB(String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		cmd[0] = "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = ReplicationTest.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).directory(new File("../site2")).inheritIO().start().waitFor();
	}

	public static Connection db(String name) throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost/" + name, "kpir", "kpir");
	}

	public static String siteDb() {
		return ((qline.basics.ReadOnlyRecord) qline.config.Config.read("qline.txt")).getRecord("Database")
				.getRecord("PostgreSQL").getRecord("Connection").getString("databaseName");
	}

	@Test
	public void aNoteAddedAtOneSiteArrivesAtTheOtherThroughTheExchangeServer() throws Exception {
		String dbA = siteDb(), dbB = dbA + "_site2";
		for (String db : new String[] { dbA, dbB })
			try (Connection c = db(db); Statement s = c.createStatement()) {
				s.executeUpdate("DELETE FROM QDDS_NOTES; DELETE FROM QDDS_BUFFER; DELETE FROM QDDS_AUTOINC; DELETE FROM BUFORLOCKED");
			}
		try (Connection c = db(dbB); Statement s = c.createStatement()) { // locks of two tables on the first note's ID
			s.executeUpdate("INSERT INTO BUFORLOCKED VALUES (1, 'QDDS_FILTER', " + ((1L << 48) | 2) + ", 0, '', 1), (2, 'QDDS_NOTES', "
					+ ((1L << 48) | 2) + ", 0, '', 1)");
		}
		ServerSocket ss = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		FileExServer server = new FileExServer(new File("../target/fileex-test"), "AAA:a1", "BBB:b1");
		ProgramDriver.startInBackground(() -> server.serve(ss));

		openSite();
		Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
		Table t = tr.openTable("QDDS_NOTES", "ID");
		for (String name : new String[] { "ala", "ola" }) { // two new IDs from QDDS_AUTOINC
			Record r = t.newRecord();
			r.put("NAME", name);
			t.add(r);
		}
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
		try (Connection c = db(dbA); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT COUNT(*), MIN(\"DEST\"), MAX(\"ACTION\") FROM QDDS_BUFFER")) {
			rs.next();
			assertEquals(2, rs.getLong(1));
			assertEquals("BBB", rs.getString(2).trim());
			assertEquals(0, rs.getLong(3));
		}

		TransferEngine engine = new TransferEngine(null, null);
		engine.exportData();
		assertEquals(TransferEngine.STATUS_OK, engine.getStatus());

		assertEquals(0, atSiteB());
		try (Connection c = db(dbB); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT \"NAME\", \"PUB\", \"MASTER\" FROM QDDS_NOTES ORDER BY \"ID\"")) {
			rs.next();
			assertEquals("ala", rs.getString(1).trim());
			assertEquals(1, rs.getLong(2));
			assertEquals(1, rs.getLong(3));
			rs.next();
			assertEquals("ola", rs.getString(1).trim());
		}
		try (Connection c = db(dbB); Statement s = c.createStatement(); // the import released the note's lock only
				ResultSet rs = s.executeQuery("SELECT STRING_AGG(TRIM(\"TABLE\"), ' ') FROM BUFORLOCKED")) {
			rs.next();
			assertEquals("QDDS_FILTER", rs.getString(1));
		}

		// "Wy\u015blij wszystko": every note with all its fields, over B's changed copy
		try (Connection c = db(dbB); Statement s = c.createStatement()) {
			s.executeUpdate("UPDATE QDDS_NOTES SET \"NAME\" = 'zmiana'");
		}
		engine.exportAllData();
		assertEquals(0, atSiteB());
		for (String db : new String[] { dbA, dbB })
			try (Connection c = db(db); Statement s = c.createStatement();
					ResultSet rs = s.executeQuery("SELECT STRING_AGG(TRIM(\"NAME\"), ' ' ORDER BY \"ID\") FROM QDDS_NOTES")) {
				rs.next();
				assertEquals("ala ola", rs.getString(1));
			}
		ss.close();
	}

	@Test
	public void sendAllWithTwoRecipientsSendsTheSecondFileToo() throws Exception {
		String dbA = siteDb(), dbB = dbA + "_site2";
		openSite(); // before the second recipient, which only "Wy\u015blij wszystko" reads then
		try (Connection c = db(dbA); Statement s = c.createStatement()) { // AAA's file first, then BBB's
			s.executeUpdate("DELETE FROM QDDS_NOTES; INSERT INTO QDDS_NOTES VALUES (1, 1, 0, 0, 7, 'ela', ''); "
					+ "INSERT INTO QDDS_FILTER SELECT NEXTVAL('QDDS_FILTER_SEQUENCE'), 'QDDS_NOTES', '', 'AAA', 0");
		}
		ServerSocket ss = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		FileExServer server = new FileExServer(new File("../target/fileex-test"), "AAA:a1", "BBB:b1");
		ProgramDriver.startInBackground(() -> server.serve(ss));
		TransferEngine engine = new TransferEngine(null, null);
		try {
			engine.exportAllData();
			assertEquals(TransferEngine.STATUS_OK, engine.getStatus());
			assertEquals(0, atSiteB());
		} finally {
			ss.close();
			try (Connection c = db(dbA); Statement s = c.createStatement()) {
				s.executeUpdate("DELETE FROM QDDS_FILTER WHERE \"DEST\" = 'AAA'");
			}
		}
		try (Connection c = db(dbB); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT STRING_AGG(TRIM(\"NAME\"), ' ') FROM QDDS_NOTES")) {
			rs.next();
			assertEquals("ela", rs.getString(1));
		}
	}
}

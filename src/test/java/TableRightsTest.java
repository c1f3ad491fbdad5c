/*
 * Checks record filtering driven by TABLE_RIGHTS_COND rows on USERS. Setup makes the group
 * KSIEGOWI with JAN and EWA and commits two QLOGIN conditions in one transaction. The first test
 * logs in as JAN and walks USERS through the table TableRightsEngine wraps. The second builds
 * TableRightsValidator objects directly from records made by cond and range, and checks single
 * user records against them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import programtest.ProgramDriver;
import programtest.Users;
import qline.application.Application;
import qline.basics.Array;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;
import qline.tablerights.TableRightsEngine;
import qline.tablerights.TableRightsValidator;

/**
 * Record rights (TABLE_RIGHTS_COND): a user sees only the records its group's conditions let
 * through, in every table opened through TableRightsEngine (browsers, relations, menus on
 * tables); equality and range conditions, negated or not, all have to hold.
 */
public class TableRightsTest {

	private static Application app;

	@BeforeClass
	public static void users() {
		ProgramDriver.emptyTables("USERS", "TABLE_RIGHTS_COND");
		app = Users.application();
		Users.make("KSIEGOWI", null, null);
		Users.make("JAN", "tajne", "KSIEGOWI");
		Users.make("EWA", "tajne", "KSIEGOWI");
		// Both rows are added through a table opened on ID inside one transaction.
		// acceptTransaction commits them after the table is disposed and before the transaction
		// is.
		Transaction tr = app.getBaseTabDefBlock("TABLE_RIGHTS_COND").getBaseNode().createTransaction();
		Table t = tr.openTable("TABLE_RIGHTS_COND", "ID");
		// the group's condition, and one under the user's own login, which is not read
		t.add(t.newRecord(cond("KSIEGOWI", "QLOGIN", false, "JAN")));
		t.add(t.newRecord(cond("JAN", "QLOGIN", true, "JAN")));
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
	}

	@AfterClass
	public static void close() {
		app.dispose();
	}

	/**
	 * An equality condition (CONDTYPE 0) on USERS. A String value goes to EQU_STRING and any other
	 * value to EQU_INT; NEGATE is stored as 1 or 0.
	 */
	private static Record cond(String login, String field, boolean negate, Object equal) {
		Record r = new Record();
		r.put("QLOGIN", login);
		r.put("TABNAME", "USERS");
		r.put("FIELDID", field);
		r.put("CONDTYPE", 0);
		r.put("NEGATE", negate ? 1 : 0);
		r.put(equal instanceof String ? "EQU_STRING" : "EQU_INT", equal);
		return r;
	}

	private static Record range(long from, long to) {
		// Starts from the group's equality row on ID and turns it into a range (CONDTYPE 1). The
		// 0L left in EQU_INT is not part of the range.
		Record r = cond("KSIEGOWI", "ID", false, 0L);
		r.put("CONDTYPE", 1);
		r.put("FROM_INT", from);
		r.put("TO_INT", to);
		return r;
	}

	@Test
	public void aUserSeesOnlyTheRecordsItsGroupIsAllowed() {
		app.setUser(Users.find("JAN"));
		Transaction tr = app.getBaseTabDefBlock("USERS").getBaseNode().createTransaction();
		// The opened USERS table is wrapped with the logged-in user's conditions. Walking it with
		// setFirst, isCurrent and next must yield only JAN, the one QLOGIN the group's condition
		// accepts.
		Table t = new TableRightsEngine().getRightsTable(tr.openTable("USERS", "ID"), "USERS", 10);
		List<String> seen = new ArrayList<String>();
		for (t.setFirst(); t.isCurrent(); t.next())
			seen.add(t.get().getString("QLOGIN"));
		t.dispose();
		tr.dispose();
		assertEquals(List.of("JAN"), seen);
	}

	@Test
	public void everyConditionHasToHold() {
		Record jan = new Record(Users.find("JAN").getRecord());
		Record ewa = new Record(Users.find("EWA").getRecord());
		long id = jan.getLong("ID");
		// For JAN's id, range(id, id + 1) must accept both JAN and EWA, and range(id + 1, id + 5)
		// must reject JAN.
		TableRightsValidator inRange = new TableRightsValidator("USERS", Array.createArray(range(id, id + 1)));
		assertTrue(inRange.validate(jan));
		assertTrue(inRange.validate(ewa));
		assertFalse(new TableRightsValidator("USERS", Array.createArray(range(id + 1, id + 5))).validate(jan));
		Record notJan = cond("KSIEGOWI", "QLOGIN", true, "JAN");
		assertFalse(new TableRightsValidator("USERS", Array.createArray(notJan)).validate(jan));
		// All conditions in one array must hold. JAN passes the range but fails the negated
		// QLOGIN, so both rejects JAN, while EWA passes both.
		TableRightsValidator both = new TableRightsValidator("USERS", Array.createArray(range(id, id + 1), notJan));
		assertFalse(both.validate(jan));
		assertTrue(both.validate(ewa));
	}
}

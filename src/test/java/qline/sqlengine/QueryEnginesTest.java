package qline.sqlengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qline.application.Application;
import qline.basics.Record;
import qline.database.BaseNode;
import qline.database.Nodes;
import qline.database.Table;
import qline.database.Transaction;

/** The query engines as templates and scripts get them from a transaction's node. */
public class QueryEnginesTest {

	@Test
	public void enginesSelectFilterAndOrderRows() throws Exception {
		Application app = Nodes.open("POSTGRES", null, null);
		BaseNode node = app.getDefaultBaseNode();
		Transaction tr = node.createTransaction();
		Table t = tr.openTable("PARAMS_NAMES", "NAME");
		for (String name : new String[] { "!q b", "!q a", "!q c" }) {
			Record r = t.newRecord();
			r.put("NAME", name);
			t.add(r);
		}

		// the result tables are browsable: without the browsers' action file (another part's), a
		// minimal one while the test runs
		java.nio.file.Path actions = java.nio.file.Paths.get("browser_action.cfg");
		boolean own = !java.nio.file.Files.exists(actions);
		if (own)
			java.nio.file.Files.write(actions, ("record { Classic = record { STANDARD = record { Actions = recordarray"
					+ " { NAME, ACTION, SHORTCUT, ICON, HELP; \"VIEW\", \"qline.browser.action.standard.ViewBrowserAction\","
					+ " \"F3\", , \"View\"; }; Sets = record { READ_SET = array { \"VIEW\"; }; };"
					+ " Sequence = array { \"VIEW\"; }; }; }; }").getBytes());
		try {
			engines(node, tr);
		} finally {
			if (own)
				java.nio.file.Files.delete(actions);
			t.dispose();
			tr.refuseTransaction();
			tr.dispose();
		}
	}

	private static void engines(BaseNode node, Transaction tr) {
		// the scan engine (memory and SEP nodes) over the PostgreSQL table
		SQLQueryEngine scan = new SEPSQLQuery();
		scan.init(tr);
		Table res = scan.evaluate("SELECT NAME N FROM PARAMS_NAMES WHERE (NAME >= \"!q b\") & (NAME <= \"!q c\") ORDER BY N;");
		res.setFirst();
		assertEquals("!q b", res.get().getString("N"));
		res.next();
		assertEquals("!q c", res.get().getString("N"));
		res.next();
		assertTrue(res.isEof() || !res.get().getString("N").startsWith("!q"));

		// a group table counting the rows the condition keeps
		SQLQueryEngine group = new SEPSQLQuery();
		group.init(tr);
		res = group.evaluate("SELECT COUNT(ID) C FROM PARAMS_NAMES WHERE (NAME >= \"!q a\") & (NAME <= \"!q c\");");
		res.setFirst();
		assertEquals(3, res.get().getLong("C"));
		assertEquals(1, res.getRecordCount());

		// PostgreSQL's engine leaves the order to the server
		SQLQueryEngine pg = node.getSQLQueryEngine();
		assertTrue(pg instanceof PGSQLQuery);
		pg.init(tr);
		res = pg.evaluate("SELECT NAME FROM PARAMS_NAMES ORDER BY NAME;");
		res.setFirst();
		assertEquals("!q a", res.get().getString("NAME"));
		res.next();
		assertEquals("!q b", res.get().getString("NAME"));
		res.dispose();
	}
}

package qline.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Record;

/**
 * Opens the program's application (no frame) with a chosen default base node, as Start does, and
 * runs the table work every node must do on PARAMS_NAMES.
 */
public final class Nodes {

	private Nodes() {
	}

	/**
	 * The application of app/qline.txt with DefaultBaseNode = node, the records of db put into
	 * Database and one more module file qcon (each if given).
	 */
	public static Application open(String node, Record db, String qcon) throws Exception {
		Application app = new Application(true, false, "./");
		Record main = new Record(app.getMainParamRecord());
		Record appRec = new Record(main.getFinalRecord("Application"));
		appRec.put("DefaultBaseNode", node);
		if (qcon != null) {
			Array modules = new Array(appRec.getArray("Modules"));
			Record module = new Record();
			module.put("MODULE", "TEST");
			module.put("QCON", qcon);
			modules.add(module.makeFinal());
			appRec.put("Modules", modules.makeFinal());
		}
		main.put("Application", appRec.makeFinal());
		if (db != null) {
			Record dbRec = new Record(main.getFinalRecord("Database"));
			db.copyTo(dbRec);
			main.put("Database", dbRec.makeFinal());
		}
		java.lang.reflect.Field f = Application.class.getDeclaredField("mainParamRecord");
		f.setAccessible(true);
		f.set(app, main.makeFinal());
		app.loadModules();
		app.readParams();
		app.getBaseNodeManager().initBaseNode(app.getDefaultBaseNodeType());
		app.getBaseNodeManager().initBaseNode(BaseNodeManager.BASETYPE_MEM);
		return app;
	}

	/**
	 * Add (ids from the autoincrement unless ids is false), find by the NAME order, move, modify,
	 * delete; rollback and lookups if asked; a narrowed table.
	 */
	static void tableWork(BaseNode node, boolean rollback, boolean ids, boolean lookups) {
		clear(node);
		Transaction tr = node.createTransaction();
		Table t = tr.openTable("PARAMS_NAMES", "NAME");
		Record b = ids ? t.newRecord() : Record.createOneElementRecord("ID", 9000001L);
		b.put("NAME", "node test b");
		t.add(b);
		Record a = ids ? t.newRecord() : Record.createOneElementRecord("ID", 9000002L);
		assertTrue(a.getLong("ID") > b.getLong("ID"));
		a.put("NAME", "node test a");
		t.add(a);
		assertTrue(t.search("node test a"));
		assertEquals(a.getLong("ID"), t.get().getLong("ID"));
		t.next();
		assertEquals("node test b", t.get().getString("NAME"));
		Record m = new Record(t.get());
		m.put("NAME", "node test c");
		t.modify(m);
		assertFalse(t.search("node test b"));
		assertTrue(t.search("node test c"));
		t.delete();
		assertFalse(t.search("node test c"));
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
		if (rollback) {
			tr = node.createTransaction();
			t = tr.openTable("PARAMS_NAMES", "NAME");
			assertTrue(t.search("node test a"));
			t.delete();
			t.dispose();
			tr.refuseTransaction();
			tr.dispose();
		}
		// lookups: one that finds its row (by ID), one whose constant key finds none
		Array looks = Array.createArray(new LookupInfo("PARAMS_NAMES", "ID", "ID", "NAME", "SAME"),
				new LookupInfo("PARAMS_NAMES", Array.createArray(new LookupKeyField("ID", "ID", null),
						new LookupKeyField(null, "NAME", "none")), Array.createArray("NAME"), Array.createArray("NONE")));
		tr = node.createTransaction();
		t = tr.openTable("PARAMS_NAMES", "NAME", lookups ? looks : null);
		assertTrue(t.search("node test a"));
		if (lookups) {
			assertEquals("node test a", t.get().getString("SAME"));
			assertNull(t.get().get("NONE"));
		}
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
		clear(node);

		// a table narrowed to the users of one group (order FATHERID ID)
		tr = node.createTransaction();
		t = tr.openTable("USERS", "FATHERID");
		for (long id = 9000001; id <= 9000003; id++) {
			Record u = Record.createOneElementRecord("ID", id);
			u.put("FATHERID", id == 9000002 ? 8000000L : 7000000L);
			u.put("QLOGIN", "N" + id);
			t.add(u);
		}
		Table n = node.getNarrowTable(t, Record.createOneElementRecord("FATHERID", 7000000L).makeFinal(), 1);
		n.setFirst();
		assertEquals(9000001L, n.get().getLong("ID"));
		n.next();
		assertEquals(9000003L, n.get().getLong("ID"));
		n.next();
		assertTrue(n.isEof());
		n.dispose();
		tr.refuseTransaction();
		tr.dispose();
	}

	private static void clear(BaseNode node) {
		Transaction tr = node.createTransaction();
		Table t = tr.openTable("PARAMS_NAMES", "NAME");
		Record from = new Record();
		from.put("NAME", "node test");
		Record to = new Record();
		to.put("NAME", "node test z");
		t.deleteBlock(from, to, 1);
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
	}
}

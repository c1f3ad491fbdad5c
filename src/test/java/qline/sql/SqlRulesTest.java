package qline.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;

import org.junit.Test;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Record;
import qline.database.LookupInfo;
import qline.database.LookupKeyField;
import qline.database.Nodes;
import qline.database.Table;
import qline.database.Transaction;
import qline.sql.statement.SQLQuery;
import qline.sql.statement.oracle.OracleQuery;
import qline.sql.statement.postgresql.PostgresQuery;
import qline.sql.vendor.SQLValueTranslator;
import qline.sql.vendor.postgresql.PostgresValueTranslator;

/** The SQL nodes' rules: value translation, and the conditions and joins of their statements. */
public class SqlRulesTest {

	private static Object roundTrip(SQLValueTranslator v, Object value, int type, int len) {
		SQLFieldInfo fi = new SQLFieldInfo(null, "F", len, type);
		return v.getNativeValue(v.getSQLValue(value, fi), fi);
	}

	@Test
	public void nullsAndMoneyAreStoredAsSentinelsAndReadBack() {
		SQLValueTranslator v = new SQLValueTranslator();
		SQLFieldInfo money = new SQLFieldInfo(null, "M", 8, 9);
		assertEquals(new BigDecimal("12.35"), v.getSQLValue(12.345, money));
		assertEquals(BigDecimal.valueOf(-99999999999999L), v.getSQLValue(null, money));
		assertNull(v.getNativeValue(-99999999999999.0, money));
		assertEquals(12.35, v.getNativeValue(12.35, money));
		try {
			v.getSQLValue(1e14, money);
			fail("money overflow");
		} catch (SQLException e) {
		}
		assertEquals(-Long.MAX_VALUE, v.getSQLValue(null, new SQLFieldInfo(null, "I", 8, Types.BIGINT)));
		assertNull(roundTrip(v, null, Types.BIGINT, 8));
		assertNull(roundTrip(v, null, Types.DOUBLE, 8));
		assertEquals("   ", v.getSQLValue(null, new SQLFieldInfo(null, "S", 3, Types.CHAR)));
		assertEquals("", roundTrip(v, null, Types.CHAR, 3));
		assertEquals("\u0001A", roundTrip(v, "\u0001A", Types.BINARY, 2));
		assertEquals(new BigInteger("123456789012345678901"), roundTrip(v, new BigInteger("123456789012345678901"), Types.NUMERIC, 20));
		assertEquals("'it\\'s'", v.getSQLString("it's", new SQLFieldInfo(null, "S", 4, Types.CHAR)));
		assertEquals(new BigInteger("-98765432109876543210"),
				roundTrip(new PostgresValueTranslator(), new BigInteger("-98765432109876543210"), Types.NUMERIC, 20));
	}

	@Test
	public void conditionsAndJoins() throws Exception {
		Application app = Nodes.open("POSTGRES", null, null);
		// lookups: a subselect in plain SQL, a LEFT OUTER JOIN on PostgreSQL, (+) on Oracle
		Array looks = Array.createArray(new LookupInfo("USERS", Array.createArray(new LookupKeyField("FATHERID", "ID", null),
				new LookupKeyField(null, "ISGROUP", 1L)), Array.createArray("QLOGIN"), Array.createArray("GROUPNAME")));
		Array fields = Array.createArray("ID", "QLOGIN");
		Array order = Array.createArray("QLOGIN", "ID DESC");
		assertEquals("  SELECT (SELECT \"QLOGIN\" FROM USERS db1 WHERE (db1.\"ID\" = db0.\"FATHERID\") AND (db1.\"ISGROUP\" = '1'))"
				+ " AS \"GROUPNAME\", db0.\"ID\" AS \"ID\", db0.\"QLOGIN\" AS \"QLOGIN\"\n    FROM USERS db0\n"
				+ "    ORDER BY \"QLOGIN\", \"ID\" DESC", new SQLQuery("USERS", order, looks, fields).getQuery());
		String pg = new PostgresQuery("USERS", order, looks, fields).changeDirection().changeLimit("5").getQuery();
		assertTrue(pg, pg.contains("FROM USERS db0 LEFT OUTER JOIN USERS db1 ON ((db1.\"ID\" = db0.\"FATHERID\") AND (db1.\"ISGROUP\" = '1'))"));
		assertTrue(pg, pg.contains("ORDER BY \"QLOGIN\" DESC, \"ID\"\n    LIMIT 5"));
		String ora = new OracleQuery("USERS", order, looks, fields).changeLimit("5").getQuery();
		assertTrue(ora, ora.startsWith("SELECT * FROM (") && ora.endsWith(") WHERE ROWNUM <= 5"));
		assertTrue(ora, ora.contains("(db1.\"ID\"(+) = db0.\"FATHERID\")"));
		Record narrow = new Record();
		narrow.put("FATHERID", null);
		assertTrue(new SQLQuery("USERS", order, null, fields).addWhere("x = 1").setWhereNarrow(Array.createArray("FATHERID"), narrow)
				.getWhereString().endsWith("AND\n    (\n        db0.\"FATHERID\" IS NULL\n    )"));

		// moves over a two-field order: the record, then the rows after / before it
		Transaction tr = app.getDefaultBaseNode().createTransaction();
		Table t = tr.openTable("PARAMS_DEFS", "NAME");
		for (int i = 0; i < 3; i++) {
			Record r = t.newRecord();
			r.put("NAME", i < 2 ? "\u0001x" : "\u0001y");
			r.put("NR", (long) (i % 2));
			r.put("TYPE", 0L);
			r.put("VALUE", "" + i);
			t.add(r);
		}
		Record key = new Record();
		key.put("NAME", "\u0001x");
		key.put("NR", 1L);
		assertTrue(t.search(key));
		t.next();
		assertEquals("2", t.get().getString("VALUE"));
		t.prev();
		t.prev();
		assertEquals("0", t.get().getString("VALUE"));
		assertTrue(t.searchLast(key, 1));
		assertEquals("1", t.get().getString("VALUE"));
		// a refused add aborts the database transaction: the block read after it fails too, not empty
		try {
			t.add(t.get());
			fail("duplicate added");
		} catch (SQLException e) {
		}
		try {
			t.getDownBlock(2);
			fail("block read in an aborted transaction");
		} catch (SQLException e) {
		}
		t.dispose();
		tr.refuseTransaction();
		tr.dispose();
	}
}

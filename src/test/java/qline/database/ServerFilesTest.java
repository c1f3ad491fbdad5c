/*
 * Writes one table layout under three base types as an extra module qcon, opens the application on
 * PostgreSQL with Oracle and Microsoft connection records, and checks the column text each creator
 * writes: the PostgreSQL and SEP creators through write, the Oracle and Microsoft ones through the
 * struct.sql their nodes write when they start.
 */
package qline.database;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import qline.application.Application;
import qline.basics.Record;
import qline.config.Config;
import qline.io.CharToByteConverter;
import qline.sep.SepServerFileCreator;
import qline.sql.vendor.postgresql.PostgresServerFileCreator;

/**
 * The schema each node's server file creator writes for the field types: the Oracle and MS SQL
 * nodes write struct.sql when BaseNodeManager creates them (no server is needed for that).
 */
public class ServerFilesTest {

	private static final String FIELDS = "{ ID TYPE LEN; ID INT 8; NR INT 20; NAME STRING 30; CODE STRING 4 CONVERTER = ASCII;"
			+ " TXT STRING 2500; D DOUBLE 8; M DOUBLE 8 MASK = MONEY; }\n";

	private static String table(String name, String base) {
		return "TAB " + name + " BASE = " + name + " BASETYPE = " + base
				+ " ORDERS = { ID FIELDS; ID (ID); NAME (NAME NR) UNIQUE = YES; }\n" + FIELDS;
	}

	private static String read(String path) throws Exception {
		// Runs of whitespace collapse to one space, so the checks match whatever line breaks and
		// indentation the creators use.
		return new String(Files.readAllBytes(Paths.get(path)), "windows-1250").replaceAll("\\s+", " ");
	}

	private static String write(GenericServerFileCreator c, String table) throws Exception {
		// Each call overwrites ../target/rules.out, which is written and read back in the same
		// code page.
		c.out = Config.openWriter("../target/rules.out", CharToByteConverter.CP1250);
		c.writeTable(Application.app.getBaseTabDefBlock(table));
		c.closeFile();
		return read("../target/rules.out");
	}

	private static void has(String text, String... parts) {
		for (String p : parts)
			assertTrue(p + " in " + text, text.contains(p));
	}

	@Test
	public void typesMapToEachServersColumns() throws Exception {
		Files.write(Paths.get("../target/rules.qcon"), (table("RULES_O", "ORACLE") + table("RULES_M", "MICROSOFT")
				+ table("RULES_P", "SEP")).getBytes());
		Record db = new Record();
		db.put("Oracle", Record.createOneElementRecord("Connection", Record.createOneElementRecord("user", "u").makeFinal()).makeFinal());
		Record ms = Record.createOneElementRecord("vendorName", "jTDS");
		db.put("Microsoft", Record.createOneElementRecord("Connection", ms.makeFinal()).makeFinal());
		Application app = Nodes.open("POSTGRES", db, "../target/rules.qcon");

		// RULES_P is declared with BASETYPE SEP, yet both the PostgreSQL and the SEP creator write
		// it here, since write takes the definition by name.
		has(write(new PostgresServerFileCreator(), "RULES_P"), "\"ID\" BIGINT PRIMARY KEY", "\"NR\" NUMERIC(49) NOT NULL",
				"\"NAME\" CHAR(30) NOT NULL", "\"CODE\" CHAR(8)", "\"TXT\" VARCHAR(2500)", "\"D\" DOUBLE PRECISION",
				"\"M\" NUMERIC(16, 2)", "CREATE SEQUENCE RULES_P_SEQUENCE",
				"CREATE UNIQUE INDEX RULES_P_INDEX_1 ON RULES_P ( \"NAME\" , \"NR\" )");
		has(write(new SepServerFileCreator(), "RULES_P"), "TABLE RULES_P ( ID INT 8 , NR INT 20 , NAME STRING 30 , CODE STRING 4",
				"D DOUBLE 8 , M DOUBLE 8 ) ; AUTOINC RULES_P ;");

		// Starting the Oracle node writes struct.sql in the working directory, and the Microsoft
		// node started next overwrites it, so each file is read right after its node starts.
		app.getBaseNodeManager().initBaseNode(BaseNodeManager.BASETYPE_ORACLE);
		has(read("struct.sql"), "ALTER SESSION SET NLS_SORT = 'Polish';", "\"ID\" NUMERIC(19) PRIMARY KEY",
				"\"NR\" CHAR(50) NOT NULL", "\"CODE\" RAW(5)", "\"TXT\" VARCHAR2(2500)", "\"M\" NUMERIC(16, 2)",
				"CREATE SEQUENCE RULES_O_SEQUENCE", "ON RULES_O ( NLSSORT(\"NAME\") , \"NR\" )");
		app.getBaseNodeManager().initBaseNode(BaseNodeManager.BASETYPE_MICROSOFT);
		String mssql = read("struct.sql");
		has(mssql, "SET QUOTED_IDENTIFIER ON;", "\"ID\" BIGINT PRIMARY KEY IDENTITY (0, 1)", "\"NR\" CHAR(50) NOT NULL");
		// The Microsoft schema numbers ID by IDENTITY, so no sequence appears.
		assertTrue(!mssql.contains("SEQUENCE"));
	}
}

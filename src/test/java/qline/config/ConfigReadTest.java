/*
 * Writes small config texts under ../target/cfgtest and reads them with Config.read, checking the
 * parsed values, the field order, a write and read round trip, and a syntax error.
 */
package qline.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;

/**
 * The config language through Config.read, as the start reads qline.txt.
 */
public class ConfigReadTest {

	/**
	 * Creates the directory on first use and overwrites the file, returning the path that
	 * Config.read then takes.
	 */
	private static String write(String name, String text) throws IOException {
		new java.io.File("../target/cfgtest").mkdirs();
		String path = "../target/cfgtest/" + name;
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return path;
	}

	@Test
	public void readsRecordsArraysRecordArraysFilesAndMacros() throws IOException {
		String other = write("other.txt", "record { Inner = 7; }");
		String main = write("main.txt",
				"#DEFINE PORT 5432 #END\n"
				+ "// comment\n"
				+ "record {\n"
				+ "  Key = \"s\\n\"; N = -5; D = 2.5; B = true; X = null;\n"
				+ "  S = \"ab\" + \"cd\"; /* nested /* comment */ */\n"
				+ "  Port = #INCLUDE(PORT);\n"
				+ "  A = array { 1; \"two\"; record { A = 1; }; };\n"
				+ "  R = recordarray { A, B, C; 1, \"x\", 2.0; 2, , 3.0, D = 4; };\n"
				+ "  F = file \"" + other + "\";\n"
				+ "}");
		FinalRecord r = (FinalRecord) Config.read(main);

		assertEquals("s\n", r.getString("Key"));
		// Whole numbers come back as Long.
		assertEquals(Long.valueOf(-5), r.get("N"));
		assertEquals(2.5, r.getDouble("D"), 0);
		assertTrue(r.getBoolean("B"));
		assertTrue(r.hasField("X"));
		assertNull(r.get("X"));
		assertEquals("abcd", r.getString("S"));
		assertEquals(5432, r.getInt("Port"));

		ReadOnlyArray a = r.getArray("A");
		assertEquals(3, a.getSize());
		assertEquals(1, a.getInt(0));
		assertEquals("two", a.getString(1));
		assertEquals(1, a.getRecord(2).getInt("A"));

		ReadOnlyArray ra = r.getArray("R");
		assertEquals(2, ra.getSize());
		assertEquals("x", ra.getRecord(0).getString("B"));
		ReadOnlyRecord second = ra.getRecord(1);
		// The first recordarray row names the fields; an empty cell leaves its field out, and D =
		// 4 adds a field to that one row.
		assertFalse(second.hasField("B"));
		assertEquals(3.0, second.getDouble("C"), 0);
		assertEquals(4, second.getInt("D"));

		assertEquals(7, r.getRecord("F").getInt("Inner"));
		// Fields keep their source order: Key comes first and F tenth, at index 9, after N, D, B,
		// X, S, Port, A and R.
		assertEquals("Key", r.getFields().getString(0));
		assertEquals("F", r.getFields().getString(9));
	}

	@Test
	public void writtenRecordReadsBackEqual() throws IOException {
		String path = write("rt.txt", "record { A = \"q\\\"x\"; B = array { 1.5; -2; }; C = record { D = false; }; }");
		Object read = Config.read(path);
		// The written text, with its escaped quote, nested array and record, must read back to a
		// value equal to the first one.
		Config.write("../target/cfgtest/rt2.txt", read);
		assertEquals(read, Config.read("../target/cfgtest/rt2.txt"));
	}

	@Test
	public void refusesAFieldWithoutItsSemicolon() throws IOException {
		// B = 2 runs into the closing brace with no semicolon.
		String path = write("bad.txt", "record { A = 1; B = 2 }");
		try {
			Config.read(path);
			fail("a record field without ';' was accepted");
		} catch (SyntaxErrorException e) {
			// expected
		}
	}
}

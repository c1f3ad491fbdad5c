/*
 * Stand-in for the SEP database server, which is not in the repo and can't be had. It speaks the
 * binary protocol that qline.sep (Protocol, SepClient, SepRawTransaction, SepTable, SepLookupInfo)
 * sends over TCP, and only the commands the client sends. Tables, fields and autoincrements come
 * from the schema file the program writes (struct.sep, SepServerFileCreator), read again at every
 * login; rows, keys, compare functions, lookups, autoincrements and nested transactions (undo on
 * refuse) are kept in memory while the server runs.
 *   java -cp target/classes sepserver.SepServer [port [schema file]]   (default 7001 app/struct.sep)
 */
package sepserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SepServer {

	static final int INT = 1, STRING = 2, DOUBLE = 3; // field types and compare function kinds
	static final int BOF = 2, EOF = 4, ABORT = 8, REC = 0; // table states on the wire
	static final Charset CP1250 = Charset.forName("windows-1250");

	/** Compare functions: name, kind, and for strings the character order sent to the client. */
	static final String[] CF_NAMES = { "INTCOMP", "DOUBLECOMP", "STRICOMP", "BINCOMP" };
	static final int[] CF_KINDS = { INT, DOUBLE, STRING, STRING };
	static final String[] CF_PARAMS = { null, null,
			" !\"#$%&'()*+,-./0123456789:;<\\=>?@[\\\\]^_`{|}~"
					+ "A=a\u0104=\u0105B=bC=c\u0106=\u0107D=dE=e\u0118=\u0119F=fG=gH=hI=iJ=jK=kL=l\u0141=\u0142"
					+ "M=mN=n\u0143=\u0144O=o\u00d3=\u00f3P=pQ=qR=rS=s\u015a=\u015bT=tU=uV=vW=wX=xY=yZ=z"
					+ "\u0179=\u017a\u017b=\u017c",
			binaryOrder() };
	static final int[][] CF_PRIORITIES = new int[CF_NAMES.length][];

	static String binaryOrder() {
		StringBuilder b = new StringBuilder();
		for (char c = 1; c < 128; c++)
			b.append(c == '=' || c == '\\' ? "\\" + c : "" + c);
		return b.toString();
	}

	/** Priority of each char (0 = not assigned), read as qline.sep.CompareBox reads the order. */
	static int[] priorities(String s) {
		int[] p = new int[65536];
		int priority = 1;
		for (int pos = 0; pos < s.length(); pos++) {
			boolean escaped = s.charAt(pos) == '\\';
			if (escaped)
				pos++;
			if (!escaped && s.charAt(pos) == '=')
				priority--;
			else
				p[s.charAt(pos)] = priority++;
		}
		return p;
	}

	static class Field {
		String name;
		int type, size;
	}

	static class TableDef {
		String name;
		List<Field> fields = new ArrayList<Field>();
		List<Row> rows = new ArrayList<Row>();
		int version;
	}

	static class Row {
		long seq;
		byte[][] vals;
	}

	/** One undo step: a row added, a row deleted, or (old set) a row whose values changed. */
	static class Undo {
		TableDef t;
		Row row;
		byte[][] old;
		boolean added;
	}

	static class Trans {
		Trans parent;
		List<Undo> undo = new ArrayList<Undo>();
	}

	static class Lookup {
		Handle table;
		int[] keyKind; // 0 parent field, 1 value, 2 null
		int[] keyField;
		byte[][] keyValue;
		int[] src;
	}

	/** An open table: its fields (server field indexes), order, lookups and cursor. */
	static class Handle {
		TableDef t;
		Trans trans;
		int[] fields;
		int[] orderFields, orderFuncs;
		List<Lookup> lookups = new ArrayList<Lookup>();
		int[] lookupSizes = new int[0];
		List<Row> sorted;
		int sortedVersion = -1;
		int state = BOF;
		Row cur;
	}

	private final Path schema;
	private final Map<String, TableDef> tables = new LinkedHashMap<String, TableDef>();
	private final List<TableDef> tableList = new ArrayList<TableDef>();
	private final Map<String, Long> autoinc = new LinkedHashMap<String, Long>();
	private final List<String> autoincNames = new ArrayList<String>();
	private long nextSeq = 1;

	public SepServer(Path schema) {
		this.schema = schema;
		for (int i = 0; i < CF_NAMES.length; i++)
			if (CF_PARAMS[i] != null)
				CF_PRIORITIES[i] = priorities(CF_PARAMS[i]);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7001;
		Path file = Paths.get(args.length > 1 ? args[1] : "app/struct.sep");
		new SepServer(file).serve(new ServerSocket(port));
	}

	public void serve(ServerSocket server) throws IOException {
		System.out.println("SEP stand-in on port " + server.getLocalPort() + ", schema " + schema);
		while (true) {
			final Socket s = server.accept();
			new Thread(() -> session(s)).start();
		}
	}

	/** Reads the schema file: new tables are added, a table whose fields changed starts empty. */
	synchronized void readSchema() throws IOException {
		if (!Files.exists(schema))
			return;
		String[] words = new String(Files.readAllBytes(schema), CP1250).replace("(", " ").replace(",", " ")
				.replace(")", " ").replace(";", " ; ").trim().split("\\s+");
		TableDef t = null;
		for (int i = 0; i < words.length; i++) {
			if (words[i].equals("TABLE") && t == null) { // a field may be named TABLE too
				t = new TableDef();
				t.name = words[++i];
			} else if (words[i].equals("AUTOINC")) {
				if (!autoinc.containsKey(words[++i])) {
					autoinc.put(words[i], 1L);
					autoincNames.add(words[i]);
				}
			} else if (words[i].equals(";")) {
				if (t != null)
					addTable(t);
				t = null;
			} else if (t != null) {
				Field f = new Field();
				f.name = words[i];
				String type = words[++i];
				f.size = Integer.parseInt(words[++i]);
				f.type = type.equals("INT") ? INT : type.equals("STRING") ? STRING : type.equals("DOUBLE") ? DOUBLE : 0;
				if (f.type == DOUBLE)
					f.size = 8;
				t.fields.add(f);
			}
		}
	}

	private void addTable(TableDef t) {
		for (Field f : t.fields)
			if (f.type == 0) {
				System.err.println("SEP stand-in: table " + t.name + " skipped, field " + f.name + " has no SEP type");
				return;
			}
		TableDef old = tables.get(t.name);
		if (old != null && sameFields(old, t))
			return;
		tables.put(t.name, t);
		if (old == null)
			tableList.add(t);
		else
			tableList.set(tableList.indexOf(old), t);
	}

	private static boolean sameFields(TableDef a, TableDef b) {
		if (a.fields.size() != b.fields.size())
			return false;
		for (int i = 0; i < a.fields.size(); i++) {
			Field x = a.fields.get(i), y = b.fields.get(i);
			if (!x.name.equals(y.name) || x.type != y.type || x.size != y.size)
				return false;
		}
		return true;
	}

	private void session(Socket s) {
		try {
			readSchema();
			new Connection(s).run();
		} catch (EOFException e) {
			// the client went away
		} catch (IOException e) {
			System.err.println("SEP stand-in: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** One client: its transactions and open tables; the tables' rows are the server's. */
	class Connection {
		private final DataInputStream in;
		private final OutputStream out;
		private final Map<Integer, Trans> transactions = new HashMap<Integer, Trans>();
		private final Map<Integer, Handle> handles = new HashMap<Integer, Handle>();
		private int nextHandle = 1;

		Connection(Socket s) throws IOException {
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new BufferedOutputStream(s.getOutputStream());
		}

		void run() throws IOException {
			writeString("SEP");
			writeString("kpir SEP stand-in");
			out.flush();
			while (true) {
				int cmd = readInt();
				if (cmd == 2) { // end of a command group
					out.flush();
					continue;
				}
				synchronized (SepServer.this) {
					if (!command(cmd))
						break;
				}
			}
			out.flush();
		}

		private TableDef table(int h) {
			return tableList.get(h - 1);
		}

		private boolean command(int cmd) throws IOException {
			switch (cmd) {
			case 1: // quit
				writeInt(0);
				return false;
			case 26: // ping
				return true;
			case 20: { // table names
				writeInt(0);
				writeInt(tableList.size());
				for (int i = 0; i < tableList.size(); i++) {
					writeString(tableList.get(i).name);
					writeInt(i + 1);
				}
				return true;
			}
			case 22: { // table fields
				int h = readInt();
				if (h < 1 || h > tableList.size()) {
					writeInt(1);
					return true;
				}
				writeInt(0);
				TableDef t = table(h);
				writeInt(t.fields.size());
				for (Field f : t.fields) {
					writeString(f.name);
					writeInt(f.type);
					if (f.type != DOUBLE)
						writeInt(f.size);
				}
				return true;
			}
			case 21: // compare function names
				writeInt(0);
				writeInt(CF_NAMES.length);
				for (int i = 0; i < CF_NAMES.length; i++) {
					writeString(CF_NAMES[i]);
					writeInt(i + 1);
				}
				return true;
			case 23: { // compare function kind and character order
				int h = readInt();
				writeInt(0);
				writeInt(CF_KINDS[h - 1]);
				if (CF_PARAMS[h - 1] != null)
					writeString(CF_PARAMS[h - 1]);
				return true;
			}
			case 24: // autoincrement names
				writeInt(0);
				writeInt(autoincNames.size());
				for (int i = 0; i < autoincNames.size(); i++) {
					writeString(autoincNames.get(i));
					writeInt(i + 1);
				}
				return true;
			case 25: { // next autoincrement value
				String name = autoincNames.get(readInt() - 1);
				long v = autoinc.get(name);
				autoinc.put(name, v + 1);
				writeInt(0);
				writeLong(v);
				return true;
			}
			case 31: { // the autoincrement is at least value
				String name = autoincNames.get(readInt() - 1);
				long v = readLong();
				if (autoinc.get(name) < v)
					autoinc.put(name, v);
				writeInt(0);
				return true;
			}
			case 3: // new transaction
			case 4: { // nested transaction
				Trans t = new Trans();
				if (cmd == 4)
					t.parent = transactions.get(readInt());
				int h = nextHandle++;
				transactions.put(h, t);
				writeInt(0);
				writeInt(h);
				return true;
			}
			case 5: // accept
			case 6: { // refuse
				Trans t = transactions.remove(readInt());
				if (cmd == 6)
					for (int i = t.undo.size() - 1; i >= 0; i--)
						undo(t.undo.get(i));
				else if (t.parent != null)
					t.parent.undo.addAll(t.undo);
				writeInt(0);
				return true;
			}
			case 7:
			case 27:
				createTable(cmd == 27);
				return true;
			case 8: // close table
				handles.remove(readInt());
				writeInt(0);
				return true;
			default:
				tableCommand(cmd, handles.get(readInt()));
				return true;
			}
		}

		private void createTable(boolean withLookups) throws IOException {
			Handle h = new Handle();
			h.t = table(readInt());
			h.fields = new int[readInt()];
			for (int i = 0; i < h.fields.length; i++)
				h.fields[i] = readInt() - 1;
			h.trans = transactions.get(readInt());
			int n = readInt();
			h.orderFields = new int[n];
			h.orderFuncs = new int[n];
			for (int i = 0; i < n; i++) {
				h.orderFields[i] = readInt() - 1;
				h.orderFuncs[i] = readInt() - 1;
			}
			if (withLookups) {
				int count = readInt();
				List<Integer> sizes = new ArrayList<Integer>();
				for (int i = 0; i < count; i++) {
					Lookup l = new Lookup();
					l.table = handles.get(readInt());
					int keys = readInt();
					l.keyKind = new int[keys];
					l.keyField = new int[keys];
					l.keyValue = new byte[keys][];
					for (int k = 0; k < keys; k++) {
						l.keyKind[k] = readInt();
						if (l.keyKind[k] == 0)
							l.keyField[k] = readInt() - 1;
						else if (l.keyKind[k] == 1) {
							l.keyValue[k] = new byte[l.table.t.fields.get(l.table.orderFields[k]).size];
							in.readFully(l.keyValue[k]);
						}
					}
					l.src = new int[readInt()];
					for (int k = 0; k < l.src.length; k++) {
						l.src[k] = readInt() - 1;
						sizes.add(l.table.t.fields.get(l.src[k]).size);
					}
					h.lookups.add(l);
				}
				h.lookupSizes = new int[sizes.size()];
				for (int i = 0; i < sizes.size(); i++)
					h.lookupSizes[i] = sizes.get(i);
			}
			int id = nextHandle++;
			handles.put(id, h);
			writeInt(0);
			writeInt(id);
		}

		private void tableCommand(int cmd, Handle h) throws IOException {
			switch (cmd) {
			case 9: // state
				break;
			case 10: // set BOF or EOF
				setState(h, readInt());
				break;
			case 11: // search first
			case 12: { // search last
				byte[][] key = readData(h);
				search(h, key, readInt(), cmd == 11);
				break;
			}
			case 13: // delete current
				if (h.state == REC)
					deleteCurrent(h);
				break;
			case 14: { // add
				Row r = new Row();
				r.vals = new byte[h.t.fields.size()][];
				store(h, r, readData(h));
				add(h, r);
				break;
			}
			case 15: { // modify current
				byte[][] data = readData(h);
				if (h.state == REC) {
					Undo u = undoStep(h, h.cur, false);
					u.old = h.cur.vals.clone();
					store(h, h.cur, data);
					h.t.version++;
				}
				break;
			}
			case 16: { // move by
				int count = readInt();
				List<Row> rows = sorted(h);
				int pos = position(h, rows);
				int to = Math.max(-1, Math.min(rows.size(), pos + count));
				setPos(h, rows, to);
				writeInt(h.state);
				writeInt(to - pos);
				return;
			}
			case 17: // records forward
			case 18: { // records backward
				int count = readInt();
				writeInt(h.state);
				while (count > 0 && h.state == REC) {
					writeData(h, h.cur);
					count--;
					List<Row> rows = sorted(h);
					setPos(h, rows, position(h, rows) + (cmd == 17 ? 1 : -1));
					writeInt(h.state);
				}
				return;
			}
			case 19: // get current
				writeInt(h.state);
				writeData(h, h.state == REC ? h.cur : null);
				return;
			case 28: { // add several
				int n = readInt();
				for (int i = 0; i < n; i++) {
					Row r = new Row();
					r.vals = new byte[h.t.fields.size()][];
					store(h, r, readData(h));
					add(h, r);
				}
				break;
			}
			case 29: { // delete several, each found by its key
				int n = readInt();
				int len = readInt();
				for (int i = 0; i < n; i++) {
					search(h, readData(h), len, true);
					if (h.state == REC)
						deleteCurrent(h);
				}
				break;
			}
			case 30: { // delete a prefix
				int len = readInt();
				byte[][] key = readData(h);
				deleteRange(h, key, key, len);
				break;
			}
			case 32: { // records from .. to
				int len = readInt();
				byte[][] from = readData(h), to = readData(h);
				List<Row> block = new ArrayList<Row>();
				for (Row r : sorted(h))
					if (compare(h, r.vals, from, len) >= 0 && compare(h, r.vals, to, len) <= 0)
						block.add(r);
				if (block.isEmpty()) {
					setState(h, EOF);
					writeInt(h.state);
					return;
				}
				writeInt(REC);
				for (int i = 0; i < block.size(); i++) {
					writeData(h, block.get(i));
					writeInt(i < block.size() - 1 ? 1 : 0);
					if (i < block.size() - 1)
						writeInt(REC);
				}
				searchAfter(h, to, len);
				writeInt(h.state);
				return;
			}
			case 33: { // delete from .. to
				int len = readInt();
				byte[][] from = readData(h), to = readData(h);
				deleteRange(h, from, to, len);
				break;
			}
			default:
				throw new IOException("unknown command " + cmd);
			}
			writeInt(h.state);
		}

		// ---- rows, order and cursor ----

		private List<Row> sorted(Handle h) {
			if (h.sortedVersion != h.t.version || h.sorted == null) {
				h.sorted = new ArrayList<Row>(h.t.rows);
				h.sorted.sort((a, b) -> rowOrder(h, a, b));
				h.sortedVersion = h.t.version;
			}
			return h.sorted;
		}

		/** Index of the cursor: -1 before the first row, size after the last. */
		private int position(Handle h, List<Row> rows) {
			if (h.state == BOF)
				return -1;
			if (h.state == EOF)
				return rows.size();
			int i = rows.indexOf(h.cur);
			if (i >= 0)
				return i;
			for (i = 0; i < rows.size(); i++) // the current row is gone: the one after it
				if (rowOrder(h, rows.get(i), h.cur) > 0)
					return i;
			return rows.size();
		}

		/** The handle's order; rows equal in it keep the order they were added in. */
		private int rowOrder(Handle h, Row a, Row b) {
			int c = compare(h, a.vals, b.vals, h.orderFields.length);
			return c != 0 ? c : Long.compare(a.seq, b.seq);
		}

		private void setPos(Handle h, List<Row> rows, int i) {
			if (i < 0) {
				h.state = BOF;
				h.cur = null;
			} else if (i >= rows.size()) {
				h.state = EOF;
				h.cur = null;
			} else {
				h.state = REC;
				h.cur = rows.get(i);
			}
		}

		private void setState(Handle h, int s) {
			h.state = s == EOF ? EOF : BOF;
			h.cur = null;
		}

		/** First row not below the key, or (last) the last row not above it. */
		private void search(Handle h, byte[][] key, int len, boolean first) {
			List<Row> rows = sorted(h);
			if (first) {
				int i = 0;
				while (i < rows.size() && compare(h, rows.get(i).vals, key, len) < 0)
					i++;
				setPos(h, rows, i);
			} else {
				int i = rows.size() - 1;
				while (i >= 0 && compare(h, rows.get(i).vals, key, len) > 0)
					i--;
				setPos(h, rows, i);
			}
		}

		private void searchAfter(Handle h, byte[][] key, int len) {
			List<Row> rows = sorted(h);
			int i = 0;
			while (i < rows.size() && compare(h, rows.get(i).vals, key, len) <= 0)
				i++;
			setPos(h, rows, i);
		}

		private void deleteRange(Handle h, byte[][] from, byte[][] to, int len) {
			for (Row r : new ArrayList<Row>(sorted(h)))
				if (compare(h, r.vals, from, len) >= 0 && compare(h, r.vals, to, len) <= 0) {
					undoStep(h, r, false);
					h.t.rows.remove(r);
					h.t.version++;
				}
			searchAfter(h, to, len);
		}

		private void add(Handle h, Row r) {
			r.seq = nextSeq++;
			h.t.rows.add(r);
			h.t.version++;
			undoStep(h, r, true);
			h.state = REC;
			h.cur = r;
		}

		private void deleteCurrent(Handle h) {
			List<Row> rows = sorted(h);
			int i = rows.indexOf(h.cur);
			undoStep(h, h.cur, false);
			h.t.rows.remove(h.cur);
			h.t.version++;
			setPos(h, sorted(h), i);
		}

		private Undo undoStep(Handle h, Row r, boolean added) {
			Undo u = new Undo();
			u.t = h.t;
			u.row = r;
			u.added = added;
			if (h.trans != null)
				h.trans.undo.add(u);
			return u;
		}

		private void undo(Undo u) {
			if (u.added)
				u.t.rows.remove(u.row);
			else if (u.old != null)
				u.row.vals = u.old;
			else
				u.t.rows.add(u.row);
			u.t.version++;
		}

		/** Compares the first len order fields of two full rows; null comes first. */
		private int compare(Handle h, byte[][] a, byte[][] b, int len) {
			for (int i = 0; i < Math.min(len, h.orderFields.length); i++) {
				int f = h.orderFields[i];
				int c = compareValue(h.orderFuncs[i], a[f], b[f]);
				if (c != 0)
					return c;
			}
			return 0;
		}

		static int compareValue(int func, byte[] a, byte[] b) {
			if (a == null || b == null)
				return a == null ? (b == null ? 0 : -1) : 1;
			if (CF_KINDS[func] == INT)
				return toInteger(a).compareTo(toInteger(b));
			if (CF_KINDS[func] == DOUBLE)
				return Double.compare(toDouble(a), toDouble(b));
			String l = toText(a), r = toText(b);
			int[] p = CF_PRIORITIES[func];
			for (int i = 0; i < l.length() && i < r.length(); i++) {
				int pl = p[l.charAt(i)] == 0 ? Integer.MAX_VALUE : p[l.charAt(i)];
				int pr = p[r.charAt(i)] == 0 ? Integer.MAX_VALUE : p[r.charAt(i)];
				int c = pl != pr ? Integer.compare(pl, pr) : pl == Integer.MAX_VALUE ? Character.compare(l.charAt(i), r.charAt(i)) : 0;
				if (c != 0)
					return c;
			}
			return Integer.compare(l.length(), r.length());
		}

		static BigInteger toInteger(byte[] v) {
			byte[] be = new byte[v.length];
			for (int i = 0; i < v.length; i++)
				be[v.length - 1 - i] = v[i];
			return new BigInteger(be);
		}

		static double toDouble(byte[] v) {
			long l = 0;
			for (int i = 7; i >= 0; i--)
				l = (l << 8) | (v[i] & 0xff);
			return Double.longBitsToDouble(l);
		}

		static String toText(byte[] v) {
			int len = v.length;
			while (len > 0 && v[len - 1] == 0)
				len--;
			return new String(v, 0, len, CP1250);
		}

		// ---- record buffers: the handle's fields, then lookup fields, then a not-null bitmap ----

		private int dataSize(Handle h) {
			int size = 0;
			for (int f : h.fields)
				size += h.t.fields.get(f).size;
			for (int s : h.lookupSizes)
				size += s;
			return size + (h.fields.length + h.lookupSizes.length + 7) / 8;
		}

		/** Reads a record buffer into a full row (fields the handle doesn't hold stay null). */
		private byte[][] readData(Handle h) throws IOException {
			byte[] data = new byte[dataSize(h)];
			in.readFully(data);
			int bitmap = data.length - (h.fields.length + h.lookupSizes.length + 7) / 8;
			byte[][] row = new byte[h.t.fields.size()][];
			int ofs = 0;
			for (int i = 0; i < h.fields.length; i++) {
				int size = h.t.fields.get(h.fields[i]).size;
				if ((data[bitmap + (i >> 3)] & (1 << (i & 7))) != 0) {
					row[h.fields[i]] = new byte[size];
					System.arraycopy(data, ofs, row[h.fields[i]], 0, size);
				}
				ofs += size;
			}
			return row;
		}

		private void store(Handle h, Row r, byte[][] data) {
			byte[][] vals = r.vals.clone();
			for (int f : h.fields)
				vals[f] = data[f];
			r.vals = vals;
		}

		private void writeData(Handle h, Row r) throws IOException {
			byte[] data = new byte[dataSize(h)];
			int bitmap = data.length - (h.fields.length + h.lookupSizes.length + 7) / 8;
			if (r != null) {
				List<byte[]> values = new ArrayList<byte[]>();
				for (int f : h.fields)
					values.add(r.vals[f]);
				for (Lookup l : h.lookups)
					for (byte[] v : lookup(l, r))
						values.add(v);
				int ofs = 0;
				for (int i = 0; i < values.size(); i++) {
					int size = i < h.fields.length ? h.t.fields.get(h.fields[i]).size : h.lookupSizes[i - h.fields.length];
					if (values.get(i) != null) {
						System.arraycopy(values.get(i), 0, data, ofs, size);
						data[bitmap + (i >> 3)] |= 1 << (i & 7);
					}
					ofs += size;
				}
			}
			out.write(data);
		}

		/** Source fields of the lookup table's row matching the key built from r, or nulls. */
		private byte[][] lookup(Lookup l, Row r) {
			byte[][] key = new byte[l.table.t.fields.size()][];
			for (int k = 0; k < l.keyKind.length; k++)
				key[l.table.orderFields[k]] = l.keyKind[k] == 0 ? r.vals[l.keyField[k]] : l.keyValue[k];
			byte[][] result = new byte[l.src.length][];
			for (Row found : sorted(l.table))
				if (compare(l.table, found.vals, key, l.keyKind.length) == 0) {
					for (int i = 0; i < l.src.length; i++)
						result[i] = found.vals[l.src[i]];
					break;
				}
			return result;
		}

		// ---- little-endian framing, as qline.io reads and writes ----

		private int readInt() throws IOException {
			byte[] b = new byte[4];
			in.readFully(b);
			return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
		}

		private long readLong() throws IOException {
			return (readInt() & 0xffffffffL) | (long) readInt() << 32;
		}

		private void writeInt(int v) throws IOException {
			out.write(new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
		}

		private void writeLong(long v) throws IOException {
			writeInt((int) v);
			writeInt((int) (v >> 32));
		}

		private void writeString(String s) throws IOException {
			byte[] b = s.getBytes();
			writeInt(b.length);
			out.write(b);
		}
	}
}

package qline.sql.comm.raw.postgresql;

import qline.basics.Basic;
import qline.basics.DebugTimer;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.database.BaseAbortException;
import qline.database.Transaction;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.Socket;
import qline.sql.SQLException;
import qline.sql.SQLFieldInfo;
import qline.sql.SQLResultInfo;
import qline.sql.comm.SQLConnection;
import qline.sql.comm.SQLResult;
import qline.config.ConfigTableFieldTYPE;

public class PostgresConnection extends SQLConnection  {

	public static int PG_STATUS_CREATED = -1;

	public static int PG_STATUS_BUSY = 0;

	public static int PG_STATUS_FREE = 1;

	public static int PG_STATUS_DISPOSED = 2;

	private int status = PG_STATUS_CREATED;

	private static final String SQLLOG = "sql.log";

	// true jezeli ma byc logowane kazde zapytanie, false jezeli nie
	private static final boolean logQueries = false;

	/**
	 * Major protocol version.
	 */
	protected static final int PG_PROTOCOL_LATEST_MAJOR = 2;

	/**
	 * Minor protocol version.
	 */
	protected static final int PG_PROTOCOL_LATEST_MINOR = 0;

	private static final int SM_DATABASE = 64;

	private static final int SM_USER = 32;

	private static final int SM_OPTIONS = 64;

	private static final int SM_UNUSED = 64;

	private static final int SM_TTY = 64;

	// Authentication request codes
	private static final int AUTH_REQ_OK = 0;

	private static final int AUTH_REQ_KRB4 = 1;

	private static final int AUTH_REQ_KRB5 = 2;

	private static final int AUTH_REQ_PASSWORD = 3;

	private static final int AUTH_REQ_CRYPT = 4;

	private Record PGType2PGName;

	private Record PGName2QLINEtype;

	int typeOTHER = -1;

	// data for type translation
	private static final String[] typesPGSQL = { "int2", "int4", "oid", "int8",
			"cash", "money", "float4", "float8", "bpchar", "char", "char2",
			"char4", "char8", "char16", "varchar", "text", "name", "filename",
			"bool", "date", "time", "abstime", "timestamp", "numeric" };

	private static final int[] typesQLINE = { 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };

	// end of data for type translation

	public int getTransactionLevel() {
		return transactionLevel;
	}

	public void setTransactionLevel(int level) {
		transactionLevel = level;
	}

	protected int transactionLevel;

	/**
	 * The 2 character salt (from AuthenticationRequest message)
	 */
	String salt;

	/**
	 * The connection socket.
	 */
	Socket sock;

	/**
	 * The input stream from the backend.
	 */
	BufferedInputStream sin;

	/**
	 * The output stream to the backend.
	 */
	BufferedOutputStream sout;

	Record backendKeyData = new Record();

	PostgresNode pnode = null;

	public PostgresConnection(PostgresNode pnode) {
		super();
		this.pnode = pnode;
		transactionLevel = 0;

		// jezeli plik log istnieje, to jest kasowany...
		File delLogFile = new File(SQLLOG);
		delLogFile.delete();
	}

	public Transaction tr = null;

	public void setTransaction(Transaction tr) {
		this.tr = tr;
	}

	// Pierwotnie BUSY wtedy kiedy wykonywany jest jakies zadanie
	// na polaczeniu (jakas polecenie okreslonej transakcji),
	// a FREE kiedy nie wykonywany jest zadne polecenie.
	// Niestety jest to trudne do zaimplementowania...
	// !!!Dlatego, kazdy obiekt PostgresTransaction posiada wlasna
	// instancje PostgresConnection,
	// ktora jest zawsze FREE, chyba ze obsluga rzadania danej
	// transakcji (abortTransaction(), commitTransaction(), table.xxx())
	// jest w toku.!!!

	@Override
	public void openConnection(String host, int port, String user,
			String password, String database) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.database = database;

		startConnection();

		status = PG_STATUS_BUSY;
	}

	/**
	 * Starts the connection to the backend, but doesn't execute nothing
	 * (automatically BEGIN, or to define transaction isolation level) - connect
	 * to the "database", authenticate.
	 * 
	 * @throws SQLException
	 */
	private void startConnection() {

		// ---------------------------------------
		// Step 1:
		// Connect to the database using the host
		// name for define what address connect to
		sock = new Socket(host, port);
		try {

		sin = new BufferedInputStream(sock.getInputStream());

		sout = new BufferedOutputStream(sock.getOutputStream());

		// In the following steps you send startup messages to the backend and
		// await
		// its specific messages.
		// The startup procedure generally proceeds as follows:
		// you send a startup message (see 6.1).
		// The backend sends the AuthenticationRequest message (see 6.4).
		// You send the appropriate query packet (see 6.2).
		// The backend sends the authentication status (see 6.5).
		// If no error occurred, the backend sends the BackendKeyData message
		// (see 6.6) and the process is complete.

		// Step 2:
		// Send a !!!STARTUP MESSAGE!!! packet (see 4.8.1).
		// The !!!MESSAGE LENGTH!!! includes itself.
		// The !!!POSTGRES VERSION NUMBER!!! consists of two parts.
		// The high 16-bits of the word are the major version of the client
		// and the low 16-bits are the minor version of the client

		// 5.1
		sout.writeIntBE(296);
		// 5.2
		sout.writeShortBE(PG_PROTOCOL_LATEST_MAJOR);
		sout.writeShortBE(PG_PROTOCOL_LATEST_MINOR);

		// 5.3
		sout.writeZeroEnded(database.getBytes(), 0, SM_DATABASE);
		sout.writeZeroEnded(user.getBytes(), 0, SM_USER + SM_OPTIONS
				+ SM_UNUSED + SM_TTY);

		// 5.4 is in 7
		sout.flush();

		// now it is time to !!!MESSAGE EXCHANGE!!!

		// 6.8
		char resp;
		do {
			// 6.7
			resp = (char) sin.readByte();
			switch (resp) {
			case 'Z': // 6.11 response: Backend is ready for a new query cycle
				break;
			case 'R': // 6.4 Authentication request
				int areq = sin.readIntBE();

				// If areq is an AUTH_REQ_CRYPT, the salt is also sent.
				// Gather these here.
				if (areq == AUTH_REQ_CRYPT) {
					byte[] rst = new byte[2];
					rst[0] = (byte) sin.readByte();
					rst[1] = (byte) sin.readByte();
					salt = new String(rst, 0, 2);
				}

				switch (areq) {
				case AUTH_REQ_OK:
					break;
				case AUTH_REQ_KRB4:
					throw new SQLException(
							"pgsql: Kerberos 4 encoding unimplemented");
				case AUTH_REQ_KRB5:
					throw new SQLException(
							"pgsql: Kerberos 5 encoding unimplemented");
				case AUTH_REQ_PASSWORD: {
					// ------------------------------------------------
					// Send auth info
					// AuthenticationOk!!!
					// response: Authentication is ok
					// AuthenticationKrb4 !!!
					// response: Kerberos v4 should be used to authenticate
					// AuthenticationKrb5 !!!!!
					// response: Kerberos v5 should be used to authenticate
					// AuthenticationPassword
					// response: a clear-text password should be sent
					// AuthenticationCrypt!!
					// response: a crypted password should be sent,
					// !!!the salt is specified in the packet!!!
					// ------------------------------------------------
					// Password (which is null term); length word includes itself
					byte[] pwBytes = password.getBytes();
					sout.writeIntBE(5 + pwBytes.length);
					sout.write(pwBytes);
					sout.writeByte(0);
					sout.flush();
					break;
				}
				case AUTH_REQ_CRYPT:
					throw new SQLException(
							"pgsql: Unix crypting unimplemented");
				default:
					throw new SQLException("pgsql: Unknown encoding method: "
							+ areq);
				}
				break;

			case 'K': // 6.6 BackendKeyData
				// The identifier of this backend, used in a CancelRequest
				// message
				backendKeyData.put("PID", sin.readIntBE());
				// The secret key for this backend, used in a CancelRequest
				// message
				backendKeyData.put("KEY", sin.readIntBE());
				break;

			case 'E': // 6.3 ErrorResponse
				String errmsg = sin.readNTString(4096);
				throw new SQLException("pgsql: Can't connect, msg: " + errmsg);

			default:
				throw new SQLException("pgsql: Unknown auth response " + resp);
			}
			// 6.8
		} while (resp != 'Z');

		// now is time to initPGTypes
		initPGTypes();

		// SET
		executeQuery("SET ENABLE_SEQSCAN TO OFF");
		executeQuery("SET ENABLE_SORT TO OFF");
		// -----------------------------------------------------------------
		} catch (RuntimeException e) {
			sock.dispose();
			throw e;
		}
	}

	public void dispose() {
		sock.dispose();
		status = PG_STATUS_DISPOSED;
	}

	@Override
	public int getSQLFieldType(int pgType) {

		String pgName = PGType2PGName.getString(pgType + "", "-1");
		if (pgName.equals("-1")) {
			throw new SQLException("pgsql: unknown pg_type, oid=" + pgType
					+ ", " + pgName);
		}
		int t = PGName2QLINEtype.getInt(pgName, -1);
		if (t == -1) {
			throw new SQLException("pgsql: unknown pg_name, oid=" + pgType
					+ ", pgName=" + pgName);
		}
		return t;
	}

	private void initPGTypes() {
		// init
		PGName2QLINEtype = new Record();
		for (int i = 0; i < typesPGSQL.length; i++) {
			PGName2QLINEtype.put(typesPGSQL[i], typesQLINE[i]);
		}

		// tworzy rekord klas QLINE_Type
		PGType2PGName = new Record();
		SQLResult res = executeQuery("SELECT oid,typname FROM pg_type", true,
				null);
		for (int i = 0; i < res.getRowCount(); i++) {
			FinalRecord row = res.getRow(i);
			String typeOid = row.getString("OID");
			String typeName = row.getString("TYPNAME");
			int type = PGName2QLINEtype.getInt(typeName, -1);
			PGType2PGName.put(typeOid, typeName);
		}
	}

	@Override
	public boolean isOpened() {
		return true;
	}

	public SQLResult executeQuery(String query, FinalRecord firstRec) {
		return executeQuery(query, false, firstRec);
	}

	@Override
	public SQLResult executeQuery(String query) {
		return executeQuery(query, false, null);
	}

	private SQLResult executeQuery(String query, boolean initial,
			FinalRecord firstRec) {

		DebugTimer.getCurrentTime();

		SQLResult result = null;
		SQLResultInfo resultInfo = null;
		PostgresRequestKiller.Watchdog dog = null;
		// powyzsze zapytania sa traktowane jako zapytania
		// zmieniajace baze danych (a co za tym musza byc
		// traktowane specjalnie przy nakladaniu timeout'a)
		if (query.startsWith("UPDATE") || query.startsWith("DELETE")
				|| query.startsWith("INSERT")) {
			dog = pnode.getRequestKiller().setTimeout(this);
		}

		try {
		if (query.length() > 8192) {
			throw new SQLException("Dlugosc zapytania > 8192");
		}

		// 6.1
		sout.writeNTStringUTF("Q" + query);
		sout.flush();

		// 6.7 Is a return code
		char resp;
		boolean first = true;
		resp = 0x30;
		boolean abort = false;
		String abortMsg = new String();

		do {
			if (resp == 'Z' && !first) {
				// cancellanie timeout'u na zapytanie, bo moze byc on juz
				// nieaktualny (jak zapytanie trwalo krotko)
				// timeout sie sam kasuje, jezeli zapytanie dluzej trwa
				if (dog != null) {
					dog.cancelTimeout();
					dog = null;
				}

				// Jezeli abort jest true, to transkacja jest rollbackowana.
				if (abort) {
					try {
						rollbackTransaction();
						beginTransaction();
					} catch (BaseAbortException e) {
						/*
						 * ten wyjatek musi zostac przechwycony, poniewaz
						 * throw'uje tylko jesli rollbackTransaction() zostanie
						 * wywolane poprzez table->abortTransaction(), a nie ma
						 * takiej potrzeby przerywac transakcji, ktora zostanie
						 * przerwana automatycznie przez wrzucenie wyjatku
						 * SQLException.
						 */
					}

					// wypisuje zapytanie wywolujace wyjatek na konsole
					System.out.println(query);
					// rzucenie wyjatku SQLException z adnotacja bledu
					// wygenerowanego
					// przez backend SQL
					throw new SQLException("pgsql: " + abortMsg);
				}
				return result;
			}

			resp = (char) sin.readByte();
			first = false;
			switch (resp) {
			case 'Z': // 6.11 Ready for query
				// go on nothing
				break;
			case 'T': // 6.11
				// Assertation!
				if (resultInfo != null) {
					throw new SQLException("pgsql: resultInfo juz zainicjowany");
				}
				resultInfo = readResultInfo(initial);
				result = new SQLResult(this, resultInfo);
				break;
			case 'D':
				if (result == null) {
					throw new SQLException("pgsql: result niezainicjowany");
				}

				FinalRecord row = readRow(resultInfo, false, initial);
				result.addRow(row);
				break;

			case 'B': // binary row
				if (result == null) {
					throw new SQLException("pgsql: result niezainicjowany");
				}

				row = readRow(resultInfo, true, initial);
				result.addRow(row);
				break;

			case 'C': // 6.11 CompletedResponse
				String msg = sin.readNTString(8192);
				if (result == null) {
					// Update etc - rowCount = -1
					result = new SQLResult(this, null);
					if (firstRec != null) {
						result.addRow(firstRec);
					}
				}
				result.setStatus(msg);
				break;

			case 'E': // 6.3
				// ErrorResponse
				// Message is terminated by a \0
				msg = sin.readNTString(4096);
				abort = true;
				abortMsg += msg;
				break;
			case 'N':
				// NoticeResponse
				// Se powyzej. Wywali blad i zmiany bazy zostana wycofane
				msg = sin.readNTString(4096);
				abort = true;
				abortMsg += msg;
				break;
			case 'P':
				// CursorResponse
				// Read the cursor in 6.12
				// Czyta po rzedzie
				String pCursor = sin.readNTString(4096);
				break;
			case 'I':
				// CompletedResponse
				// przy rekordzie pustym
				String pEmptyQ = sin.readNTString(1);
				break;
			case 'A':
				// Asynchronous notify Receives
				// NOTIFY event and does not affect processing
				String notImplem = sin.readNTString(8192);
				break;

			default:
				throw new SQLException("pgsql: Unknown response " + resp);
			}
		} while (true);
		} catch (RuntimeException e) {
			if (dog != null)
				dog.cancelTimeout();
			throw e;
		}
	}

	private SQLResultInfo readResultInfo(boolean initial) {
		// read Field Count
		int columnCount = sin.readShortBE();
		SQLResultInfo resultInfo = new SQLResultInfo(this, columnCount);
		for (int i = 0; i < columnCount; i++) {
			// read Field Name
			String fname = sin.readNTString(8192);
			// read Field Type
			int fid = sin.readIntBE();
			// read Field Length
			int flen = sin.readShortBE();
			// read Field Scale
			sin.readIntBE();
			// put
			resultInfo.setFieldInfo(i, new SQLFieldInfo(this, fname, flen, fid));
		}
		return resultInfo;
	}

	private FinalRecord readRow(SQLResultInfo resultInfo, boolean binary,
			boolean initial) {
		Record row = new Record();
		int fieldcnt = resultInfo.getColumnCount();

		int nullmasksize = (fieldcnt + 7) / 8;
		byte[] nullmask = new byte[nullmasksize];
		sin.readFully(nullmask, 0, nullmasksize);

		int bytenumber = -1;
		int bitmask = 0;

		for (int i = 0; i < fieldcnt; i++) {
			bitmask >>= 1;
			if (bitmask == 0) {
				bytenumber++;
				bitmask = 0x80;
			}

			String fieldName = resultInfo.getFieldInfo(i).getName()
					.toUpperCase();

			// A set bit means the value is not NULL
			if ((nullmask[bytenumber] & bitmask) != 0) {
				int len = sin.readIntBE();
				if (!binary)
					len -= 4;
				if (len < 0)
					len = 0;
				String stringVal = sin.readALStringUTF(len);
				stringVal = new StringUtil(stringVal).rightTrim();

				if (initial)
					row.put(fieldName, stringVal);
				else {
					int fieldType = resultInfo.getFieldInfo(i).getSQLFieldType();
					switch (fieldType) {
					case ConfigTableFieldTYPE.TYPE_BINARY:
					case ConfigTableFieldTYPE.TYPE_STRING:
						row.put(fieldName, stringVal);
						break;
					case ConfigTableFieldTYPE.TYPE_DOUBLE:
						row.put(fieldName, new Double(stringVal));
						break;

					case ConfigTableFieldTYPE.TYPE_INT:
						Object value = Basic.valueNumber(stringVal, null);
						row.put(fieldName, value);
						break;
					default:
						throw new SQLException("pgsql: Unknown fieldType "
								+ fieldType);
					}
				}
			} else
				row.put(fieldName, null);
		}

		return new FinalRecord(row);
	}

	@Override
	public void beginTransaction() {

		transactionLevel++;

		if (transactionLevel > 1) {
			return;
		}

		try {
			SQLResult res = executeQuery("BEGIN");
			if (!res.getStatus().equals("BEGIN")) {
				throw new SQLException("PG: " + res.getStatus());
			}

			res = executeQuery("SET TRANSACTION ISOLATION LEVEL SERIALIZABLE");
			if (!res.getStatus().equals("SET")) {
				throw new SQLException("PG: " + res.getStatus());
			}

		} catch (Exception e) {
			throw new SQLException("Can't start transaction: " + e.getMessage());
		}
	}

	@Override
	public void commitTransaction() {

		transactionLevel--;

		if (transactionLevel > 0) {
			return;
		}

		try {
			SQLResult res = executeQuery("COMMIT");
			if (!(res.getStatus().equals("END") || res.getStatus().equals(
					"COMMIT"))) {
				throw new SQLException("PG: " + res.getStatus());
			}
		} catch (Exception e) {
			throw new SQLException("Can't commit transaction: ");
		}
	}

	@Override
	public void rollbackTransaction() {

		transactionLevel--;

		if (transactionLevel > 0) {
			return;
		}

		try {
			SQLResult res = executeQuery("ROLLBACK");
			if (!(res.getStatus().equals("ABORT") || res.getStatus().equals(
					"ROLLBACK")))
				throw new SQLException("PG: " + res.getStatus());
		} catch (Exception e) {
			throw new SQLException("Can't rollback transaction: "
					+ e.getMessage());
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatusBusy() {
		status = PG_STATUS_BUSY;
	}

	public void setStatusFree() {
		status = PG_STATUS_FREE;
		pnode.disposeExcessiveConnections();
	}

	public FinalRecord getBackendKeyData() {
		return backendKeyData.makeFinal();
	}

	@Override
	public String getHost() {
		return new String(host);
	}

	public int getPort() {
		return port;
	}

}

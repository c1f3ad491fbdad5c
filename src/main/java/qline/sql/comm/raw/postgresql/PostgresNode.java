/*
 * Keeps a pool of raw PostgresConnection objects for one server, plus a background thread that
 * runs the request-killer queue. openConnection must run before createTransaction,
 * disposeExcessiveConnections or dispose, since they read conns.get(0). A transaction takes the
 * first FREE connection and marks it BUSY, or opens a new one; PostgresConnection.setStatusFree
 * returns a connection and calls back here to trim the pool.
 */
package qline.sql.comm.raw.postgresql;

import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.scm.Executor;
import qline.scm.ProcQueue;
import qline.sql.SQLException;
import qline.sql.comm.SQLNode;
import qline.sql.vendor.postgresql.PostgresServerFileCreator;
import qline.sqlengine.PGSQLQuery;
import qline.sqlengine.SQLQueryEngine;

public class PostgresNode extends SQLNode {

	/**
	 * This is a soft cap: new connections are opened whenever none is FREE, and only surplus FREE
	 * ones are closed.
	 */
	public static int PG_MAX_OPENED_CONNECTIONS = 4;

	private String host;
	private int port;
	private String user;
	private String password;
	private String database;
	private Array conns;

	private PostgresRequestKiller killer;

	private ProcQueue killerQueue;

	private Executor exec;

	public PostgresNode(ReadOnlyRecord params) {
		super(3, new PostgresServerFileCreator(), params);
	}

	@Override
	protected final void setConnectionProperties(ReadOnlyRecord params) {
		// Unlike the JDBC node, no fallback host or port is supplied here.
		host = params.getString("serverName");
		port = params.getInt("portNumber");
		user = params.getString("user");
		password = params.getString("password");
		database = params.getString("databaseName");
	}

	@Override
	protected final void init(ReadOnlyRecord params) {
		// The queue and its thread must exist before the killer is built on them;
		// PostgresConnection uses the killer to time out UPDATE, DELETE and INSERT queries.
		createKillerQueue();
		killer = new PostgresRequestKiller(killerQueue);
	}

	@Override
	public void openConnection() {
		// PostgresConnection.openConnection leaves the connection BUSY, so it is explicitly set
		// FREE; the resulting trim returns at once with one connection.
		conns = new Array();
		conns.add(new PostgresConnection(this));
		((PostgresConnection) conns.get(0)).openConnection(host, port, user,
				password, database);
		((PostgresConnection) conns.get(0)).setStatusFree();
	}

	@Override
	public void dispose() {
		if ((PostgresConnection) conns.get(0) != null) {
			for (int n = 0; n < conns.getSize(); n++) {
				if (conns.get(n) != null) {
					((PostgresConnection) conns.get(n)).dispose();
				}
			}
			// conns becomes null, so this node cannot be used again after disposal.
			conns = null;

			// wylaczam watek killera
			exec.stopAndWait();
		} else {
			throw new SQLException("No connection to server");
		}

	}

	@Override
	public Transaction createTransaction() {
		return createTransaction(null);
	}

	public Transaction createTransaction(String trName) {
		return _createTransaction(trName);
	}

	private Transaction _createTransaction(String trName) {
		if ((PostgresConnection) conns.get(0) != null) {
			for (int n = 0; n < conns.getSize(); n++) {
				// The first FREE connection wins, and it is marked BUSY before the transaction is
				// built.
				if (conns.get(n) != null
						&& ((PostgresConnection) conns.get(n)).getStatus() == PostgresConnection.PG_STATUS_FREE) {
					((PostgresConnection) conns.get(n)).setStatusBusy();
					return new PostgresTransaction(this,
							((PostgresConnection) conns.get(n)), trName);
				}
			}

			// With, say, four BUSY connections, a fifth is appended; openConnection already leaves
			// it BUSY.
			conns.add(new PostgresConnection(this));

			((PostgresConnection) conns.get(conns.getSize() - 1)).openConnection(
				host, port, user, password, database);

			return new PostgresTransaction(this,
					((PostgresConnection) conns.get(conns.getSize() - 1)), trName);
		} else {
			throw new SQLException("No connection to server");
		}
	}

	public void disposeExcessiveConnections() {
		if ((PostgresConnection) conns.get(0) != null) {

			// For example, with six connections whose statuses are FREE, BUSY, FREE, FREE, FREE,
			// FREE, the fifth FREE one (index 5) is closed, leaving five. BUSY connections are
			// never closed, and index 0 is never removed, because four earlier FREE ones are
			// needed first.
			if (conns.getSize() <= PG_MAX_OPENED_CONNECTIONS)
				return;

			int count = 0;
			for (int n = 0, index = 0; index < conns.getSize(); n++, index++) {
				if (conns.get(index) != null
						&& ((PostgresConnection) conns.get(index)).getStatus() == PostgresConnection.PG_STATUS_FREE) {
					count++;
					if (count > PG_MAX_OPENED_CONNECTIONS) {
						((PostgresConnection) conns.get(index)).dispose();
						conns.remove(index);
						// Stepping back keeps the scan on the element that shifted into the
						// removed slot.
						index--;
					}
				}
			}
		} else {
			throw new SQLException("No connection to server");
		}
	}

	public PostgresRequestKiller getRequestKiller() {
		return killer;
	}

	private void createKillerQueue() {
		killerQueue = new ProcQueue();

		// uruchomienie watku wykonujacego kolejke killera
		exec = new Executor(killerQueue);
		// The thread runs until dispose calls exec.stopAndWait.
		new Thread(exec).start();
	}

	@Override
	public SQLQueryEngine getSQLQueryEngine() {
		return new PGSQLQuery();
	}

}

/*
 * Stand-in for the Q-DDS RMI lock peer (qline.qdds.rmi.RmiTransport), whose server side is not in
 * the repo. It binds "RMISerwer" in an RMI registry, the name that toraga.cfg/qsdds/rmi.txt gives
 * every unit, and keeps the locks in the owner site's PostgreSQL database, where that site's program
 * sees them: the record's LOCK field holds the locking unit and a BUFORLOCKED row (TABLE, TABLE_ID,
 * TIMESTAMP, DESC, LOCK) records the lock until the import of the change (TransferEngine) or
 * MenuActionUnlockSelected releases it. The arguments are taken as Transaction.lockRemoteRecord
 * passes them: the record, the owner's unit name, the table, the record ID, the locking unit, a text.
 *   java -cp target/classes:<classpath> rmipeer.RmiPeer [port] NAME=jdbc-url ...
 */
package rmipeer;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import qline.basics.Record;
import qline.qdds.rmi.PrzekazywanyRekord;
import qline.qdds.rmi.PrzepiszRekord;
import qline.qdds.rmi.RMIConsts;
import qline.qdds.rmi.RmiTransport;

public class RmiPeer implements RmiTransport {

	/** The value the program stores for a null INT (qline nulls are sentinels). */
	static final long NULL_LONG = Long.MIN_VALUE + 1;

	private final Map<String, String> sites = new HashMap<String, String>();

	public RmiPeer(String... nameUrl) {
		for (String s : nameUrl)
			sites.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 && !args[0].contains("=") ? Integer.parseInt(args[0]) : 1099;
		String[] sites = new String[args.length - (args.length > 0 && !args[0].contains("=") ? 1 : 0)];
		System.arraycopy(args, args.length - sites.length, sites, 0, sites.length);
		start(port, sites);
		System.out.println("RMI lock peer on port " + port);
	}

	/** Exports a peer and binds it in a new registry on the port. */
	public static Registry start(int port, String... sites) throws RemoteException {
		Registry registry = LocateRegistry.createRegistry(port);
		registry.rebind("RMISerwer", UnicastRemoteObject.exportObject(new RmiPeer(sites), 0));
		return registry;
	}

	private Connection connect(String node) throws SQLException {
		String url = sites.get(node);
		if (url == null)
			throw new SQLException("unknown unit " + node);
		Connection c = DriverManager.getConnection(url, "kpir", "kpir");
		c.setAutoCommit(false);
		return c;
	}

	@Override
	public boolean isItWorking(String owner) {
		return sites.containsKey(owner);
	}

	@Override
	public synchronized int lockRec(PrzekazywanyRekord rec, String node, String table, long id, long unitId, String desc) {
		try (Connection c = connect(node)) {
			Record owner = new Record();
			try (PreparedStatement s = c.prepareStatement("SELECT * FROM " + table + " WHERE \"ID\" = ? FOR UPDATE")) {
				s.setLong(1, id);
				ResultSet rs = s.executeQuery();
				if (!rs.next())
					return RMIConsts.RECORD_NOT_PRESENT_IN_OWNER;
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object v = rs.getObject(i);
					owner.put(md.getColumnName(i), v instanceof String ? ((String) v).trim() : v);
				}
			}
			long lock = ((Number) owner.get("LOCK")).longValue();
			if (lock != 0 && lock != NULL_LONG && lock != unitId)
				return RMIConsts.IN_CHANGE_BY_OTHER;
			// the requester's copy must be the owner's record (lock fields aside)
			if (!rec.equals(PrzepiszRekord.wPrzekazywany(owner)))
				return RMIConsts.UNSYNCHRONIZED;
			try (PreparedStatement s = c.prepareStatement("UPDATE " + table + " SET \"LOCK\" = ? WHERE \"ID\" = ?")) {
				s.setLong(1, unitId);
				s.setLong(2, id);
				s.executeUpdate();
			}
			try (PreparedStatement s = c.prepareStatement("INSERT INTO BUFORLOCKED (\"ID\", \"TABLE\", \"TABLE_ID\", "
					+ "\"TIMESTAMP\", \"DESC\", \"LOCK\") VALUES (NEXTVAL('BUFORLOCKED_SEQUENCE'), ?, ?, ?, ?, ?)")) {
				s.setString(1, table);
				s.setLong(2, id);
				s.setLong(3, System.currentTimeMillis());
				s.setString(4, desc.length() > 60 ? desc.substring(0, 60) : desc);
				s.setLong(5, unitId);
				s.executeUpdate();
			}
			c.commit();
			return RMIConsts.OK_LOCKED;
		} catch (SQLException e) {
			System.out.println("RmiPeer: " + e);
			return RMIConsts.SEP_DID_NOT_ALLOW_TO_LOCK;
		}
	}

	@Override
	public synchronized int unlockRec(String node, String table, long id, long unitId, String desc) {
		try (Connection c = connect(node)) {
			int locks;
			try (PreparedStatement s = c.prepareStatement("DELETE FROM BUFORLOCKED WHERE \"TABLE\" = ? AND \"TABLE_ID\" = ? AND \"LOCK\" = ?")) {
				s.setString(1, table);
				s.setLong(2, id);
				s.setLong(3, unitId);
				locks = s.executeUpdate();
			}
			if (locks == 0)
				return RMIConsts.RECORD_WAS_NOT_LOCKED;
			try (PreparedStatement s = c.prepareStatement("UPDATE " + table + " SET \"LOCK\" = 0 WHERE \"ID\" = ?")) {
				s.setLong(1, id);
				s.executeUpdate();
			}
			c.commit();
			return RMIConsts.OK_UNLOCKED;
		} catch (SQLException e) {
			System.out.println("RmiPeer: " + e);
			return RMIConsts.SEP_DID_NOT_ALLOW_TO_UNLOCK;
		}
	}
}

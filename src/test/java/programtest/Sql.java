package programtest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import qline.basics.ReadOnlyRecord;
import qline.config.Config;

/** Statements and queries on the program's PostgreSQL database, the one app/qline.txt names. */
public final class Sql {

	private Sql() {
	}

	private static Connection connect() throws SQLException {
		ReadOnlyRecord db = ((ReadOnlyRecord) Config.read("qline.txt")).getRecord("Database")
				.getRecord("PostgreSQL").getRecord("Connection");
		return DriverManager.getConnection("jdbc:postgresql://" + db.getString("serverName") + ":"
				+ db.getInt("portNumber") + "/" + db.getString("databaseName"), db.getString("user"),
				db.getString("password"));
	}

	public static void run(String... statements) {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			for (String st : statements)
				s.executeUpdate(st);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The first column of every row, trimmed (CHAR columns come padded). */
	public static List<String> column(String query) {
		List<String> values = new ArrayList<String>();
		try (Connection c = connect(); Statement s = c.createStatement(); ResultSet r = s.executeQuery(query)) {
			while (r.next())
				values.add(r.getString(1).trim());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return values;
	}
}

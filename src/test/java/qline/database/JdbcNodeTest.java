package qline.database;

import org.junit.Test;

import qline.application.Application;

/** The generic JDBC node (Database.JDBC10 of app/qline.txt: MariaDB), as Start opens it. */
public class JdbcNodeTest {

	@Test
	public void tablesWorkThroughTheJdbcNode() throws Exception {
		Application app = Nodes.open("JDBC", null, null);
		Nodes.tableWork(app.getDefaultBaseNode(), true, false, true);
		app.getBaseNodeManager().dispose();
	}
}

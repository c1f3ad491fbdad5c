package qline.database;

import org.junit.Test;

import qline.application.Application;

/** The PostgreSQL node of app/qline.txt and the memory node, as Start opens them. */
public class PostgresAndMemoryNodesTest {

	@Test
	public void tablesWorkOnPostgresAndInMemory() throws Exception {
		Application app = Nodes.open("POSTGRES", null, null);
		Nodes.tableWork(app.getDefaultBaseNode(), true, true, true);
		// memory tables keep changes at once: refuse undoes nothing there
		Nodes.tableWork(app.getBaseNodeManager().getBaseNode(BaseNodeManager.BASETYPE_MEM), false, true, false);
		app.getBaseNodeManager().dispose();
	}
}

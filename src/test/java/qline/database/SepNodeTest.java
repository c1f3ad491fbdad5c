/*
 * Runs the shared table work on a SEP base node that reaches, over TCP on localhost, a SepServer
 * serving struct.sep in a background thread.
 */
package qline.database;

import java.net.ServerSocket;

import org.junit.Test;

import qline.application.Application;
import qline.basics.Record;
import sepserver.SepServer;

/** The SEP node over TCP against the stand-in server (stubs/sepserver), as Start opens it. */
public class SepNodeTest {

	@Test
	public void tablesWorkThroughTheSepServer() throws Exception {
		// Port 0 takes any free port, and its number goes into the Sep record the node connects
		// with.
		ServerSocket socket = new ServerSocket(0);
		Thread server = new Thread(() -> {
			try {
				new SepServer(java.nio.file.Paths.get("struct.sep")).serve(socket);
			} catch (Exception e) {
			}
		});
		server.setDaemon(true);
		server.start();
		Record sep = new Record();
		sep.put("Host", "localhost");
		sep.put("Port", socket.getLocalPort());
		Application app = Nodes.open("SEP", Record.createOneElementRecord("Sep", sep.makeFinal()), null);
		Nodes.tableWork(app.getDefaultBaseNode(), true, true, true);
		app.getBaseNodeManager().dispose();
		socket.close();
	}
}

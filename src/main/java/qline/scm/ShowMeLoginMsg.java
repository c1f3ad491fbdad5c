/*
 * A login message that carries a client; a handler can record itself with setServer, and the
 * sender then reads it back with getServer.
 */
package qline.scm;

import qline.basics.Message;

public class ShowMeLoginMsg extends Message {
	private ShowMeClient client;
	private ShowMeServer server;

	public ShowMeLoginMsg(ShowMeClient client) {
		this.client = client;
	}

	public ShowMeClient getClient() {
		return client;
	}

	public void setServer(ShowMeServer server) {
		this.server = server;
	}

	public ShowMeServer getServer() {
		return server;
	}
}

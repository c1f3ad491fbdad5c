/*
 * Carries a graph client's login upward; the answering server writes itself and the client's
 * initial size back into it for the sender.
 */
package qline.scm;

import qline.basics.Message;

public class GraphLoginMsg extends Message {

	private GraphClient	client;
	private GraphServer	server;
	private Dimension	initialSize;
	
	public GraphLoginMsg( GraphClient client ) {
		super();
		this.client = client;
	}

	public GraphClient getClient(){
		return client;
	}

	/**
	 * Filled in by whichever server answers the login.
	 */
	public void setServer( GraphServer server ) {
		this.server = server;
	}

	public GraphServer getServer() {
		return server;
	}

	public void setInitialSize( Dimension size ) {
		this.initialSize = size;
	}

	public Dimension getInitialSize() {
		return initialSize;
	}

}

/*
 * Fetches the server's autoincrement names and handles once, at construction, and looks handles up
 * by name.
 */
package qline.sep;

import qline.basics.Record;

class SepAutoincBox {
	private SepClient client;
	private Record autoinc = new Record();

	SepAutoincBox(SepClient c) {
		client = c;
		readAutoincNames();
	}

	/**
	 * Returns -1 for an unknown name, while getAutoincHandle throws SepError instead.
	 */
	int tryGetAutoincHandle(String name) {
		return autoinc.getInt(name, -1);
	}

	int getAutoincHandle(String name) {
		int h = autoinc.getInt(name, -1);
		if (h == -1)
			throw new SepError("Brak autoinkrementu " + name);
		return h;
	}

	void readAutoincNames() {
		client.getPipe().writeInt(Protocol.cc_QueryAutoincName);
		client.getPipe().flush();
		client.getPipe().checkError();
		int count = client.getPipe().readInt();
		while (count-- > 0) {
			String name = client.getPipe().readIdent();
			int handle = client.getPipe().readInt();
			autoinc.put(name, handle);
		}
	}
}

/*
 * Opens a connection to a SEP server, either over TCP or through the in-process SepLib or SepIO
 * streams, and shares one SepPipe among callers under a single monitor. Construction reads the
 * greeting and then loads the table, autoincrement and comparison-function catalogs, each of which
 * talks over the pipe. Remote connections also start a thread that sends cc_Ping from time to
 * time. Callers wrap each request and its reply in synchronized(getLock()) so exchanges never
 * interleave, and dispose sends cc_Quit, closes the transport and stops the ping thread.
 */
package qline.sep;

import qline.basics.Basic;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.Monitor;
import qline.basics.QThread;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.IOException;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.io.Socket;

public class SepClient {
	private final int INPUT_TIMEOUT = 300;
	/**
	 * Every integer and double field shares these codec instances, and the getDef methods tell
	 * field types apart with instanceof.
	 */
	public static FieldType integerField = new IntegerField();
	public static FieldType doubleField = new DoubleField();
	private Monitor lock = new Monitor();
	private SepPipe pipe;
	TableBox tableBox;
	CompareBox compFuncBox;
	SepAutoincBox autoincBox;
	private boolean local;
	private SepLib sepLib;
	private SepIO sepIO;
	private Socket socket;
	private boolean pingActive;
	private QThread pingThread;

	public SepClient(String host, int port) {
		synchronized (lock) {
			// The host names seplib and sepio select local transports and ignore the port; any
			// other name is treated as a TCP host.
			local = host.equals("seplib") || host.equals("sepio");
			if (host.equals("seplib"))
				openLibPipe();
			else if (host.equals("sepio"))
				openIOPipe();
			else
				openPipe(host, port);
			boolean opened = false;
			try {
				readGreeting();
				tableBox = new TableBox(this);
				autoincBox = new SepAutoincBox(this);
				compFuncBox = new CompareBox(this);
				opened = true;
			} finally {
				if (!opened)
					closePipe();
			}
			if (!local) {
				pingActive = true;
			pingThread = QThread.run(new MethodProc(this, "pingLoop"));
			}
		}
	}

	public Monitor getLock() {
		return lock;
	}

	public SepPipe getPipe() {
		return pipe;
	}

	private int getAutoincHandle(String name) {
		return autoincBox.getAutoincHandle(name);
	}

	/**
	 * Holding the lock keeps the command, the handle and the long reply together as one exchange.
	 */
	public long getAutoinc(String name) {
		synchronized (getLock()) {
			int h = getAutoincHandle(name);
			getPipe().writeInt(Protocol.cc_AutoincGet);
			getPipe().writeInt(h);
			getPipe().flush();
			getPipe().checkError();
			return getPipe().readLong();
		}
	}

	public void checkAndSetAutoinc(String name, long value) {
		synchronized (getLock()) {
			int h = getAutoincHandle(name);
			getPipe().writeInt(Protocol.cc_CheckAndSetAutoinc);
			getPipe().writeInt(h);
			getPipe().writeLong(value);
			getPipe().flush();
			getPipe().checkError();
		}
	}

	/**
	 * The greeting must be consumed before the first command, so that later reads line up with
	 * their replies.
	 */
	void readGreeting() {
		getPipe().readIdent();
		getPipe().readString();
	}
	
	/**
	 * For string fields the handle comes from the field's comparison-function name, and it is -1
	 * if the server has no such function.
	 */
	int getDefCompFuncHandle(FieldType ft) {
		if (ft instanceof IntegerField)
			return compFuncBox.integerCompFunc;
		else if (ft instanceof DoubleField)
			return compFuncBox.doubleCompFunc;
		else if (ft instanceof StringField)
			return compFuncBox.getCFHandle(((StringField)ft).getCFName());
		else throw new SepError("Invalid field type");
	}

	Compare getDefCompFunc(FieldType ft) {
		if (ft instanceof IntegerField)
			return compFuncBox.integerCompare;
		else if (ft instanceof DoubleField)
			return compFuncBox.doubleCompare;
		else if (ft instanceof StringField)
			return compFuncBox.getCFCompare(((StringField)ft).getCFName());
		else throw new SepError("Invalid field type");
	}

	Object getDefValue(FieldType ft){
		if (ft instanceof IntegerField)
			return new Long(0);
		else if (ft instanceof DoubleField)
			return new Double(0);
		else if (ft instanceof StringField)
			return "";
		else throw new SepError("Invalid field type");
	}

	private void openPipe(String host, int port) {
		try {
			socket = new Socket(host, port);
		} catch (IOException e) {
			throw new SepError(
				"Nie mogę odnaleźć serwera SEP, Proszę sprawdzić czy jest on uruchomiony pod adresem:"
					+ host
					+ " port:"
					+ port);
		}
		InputStream in = new BufferedInputStream(socket.getInputStream());
		OutputStream out = new BufferedOutputStream(socket.getOutputStream());
		pipe = new SepPipe(in, out);
	}

	private void openLibPipe() {
		sepLib = new SepLib();
		pipe =
			new SepPipe(
				new BufferedInputStream(sepLib.getInputStream()),
				new BufferedOutputStream(sepLib.getOutputStream()));
	}
	
	private void openIOPipe(){
		sepIO = new SepIO();
		pipe =
			new SepPipe(
				new BufferedInputStream(sepIO.getInputStream()),
				new BufferedOutputStream(sepIO.getOutputStream()));
	}

	public FinalArray getTables() {
		return tableBox.getTables();
	}

	/**
	 * Releases whichever transport the constructor opened: SepLib, SepIO or the socket.
	 */
	private void closePipe() {
		pipe.dispose();
		pipe = null;
		if (sepLib != null) {
			sepLib.dispose();
			sepLib = null;
		} else if (sepIO != null) {
			sepIO.dispose();
			sepIO = null;
		} else {
			socket.dispose();
			socket = null;
		}
	}

	public void dispose() {
		synchronized (getLock()) {
			// Clearing pingActive and notifying wakes the ping loop so that it exits instead of
			// pinging a closed pipe.
			if (!local) {
			pingActive = false;
			getLock().notify();
			}
			int status;
			try {
				getPipe().writeInt(Protocol.cc_Quit);
				getPipe().flush();
				status = getPipe().readInt();
			} finally {
				closePipe();
			}
			if (status != Protocol.ce_Ok)
				throw new SepError("Błąd przy wylogowywaniu! " + status);
		}
		// The join runs after leaving the synchronized block, because the ping thread must
		// re-enter the lock to see pingActive false and return.
		if (!local) pingThread.joinFully();
	}

	public void pingLoop() {
		synchronized (getLock()) {
			while (pingActive) {
				getLock().waitFully(240000);
				if (!pingActive)
					break;
				try {
					getPipe().writeInt(Protocol.cc_Ping);
					getPipe().flush();
				} catch (IOException e) {
					Basic.error("SEP Ping Error");
				}
			}
		}
	}
}

/*
 * Downloads mail over POP3 on port 110 for every row of the MAILACC table, using plain text
 * commands. For each account it connects, sends USER and PASS, reads the LIST reply into
 * per-message sizes, fetches each message with RETR into an EMail, and ends with QUIT. The socket
 * streams, the last response and the one-byte lookahead lastPrefix are shared fields, so these
 * steps must run in this order. A failure for one account shows errMsg in a message box, and the
 * loop goes on to the next account.
 */
package qline.email.client;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.io.Socket;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;

public class ReceiveManager
{
	private static final int POP3_PORT = 110;
	static final String TERM_STR = "\r\n";
	static final String TERM_TAB = "\t";
	private static final String DEFAULT_CONTENT = "text/plain";
	
	private FinalRecord mailcfg;
	private Socket serverSocket;
	private OutputStream out;
	private InputStream in;
	private Window parentWindow;
	private String serverName;
	private String errMsg;
	private String response;
	private String lastPrefix;
	private Array sizeArr;
	private long totalSize;
	
	public ReceiveManager(Window parentWin)
	{
		parentWindow = parentWin;
		serverName = "";
		errMsg = "";
		lastPrefix = "";
	}
	
	public void receiveAll()
	{
		Transaction trans = Application.app.getBaseNodeManager().getBaseNode(1).createTransaction();
		Table t = trans.openTable("MAILACC", "ID");
		t.setFirst();
		while(t.isCurrent())
		{
			receiveFromAccount(t.get());
			t.next();
		}
		t.dispose();
		trans.dispose();
	}
	
	private void receiveFromAccount(ReadOnlyRecord accountRec)
	{
		serverName = accountRec.getString("SERVER_IN", "");
		// errMsg is cleared for each account, so a message left by an earlier failure does not
		// block the fallback texts set below.
		errMsg = "";
		try
		{
			initSession(accountRec);
			receiveList();
			receiveAllMails();
			sendCommand("QUIT");
			serverMessage();
			serverSocket.dispose();
			serverSocket = null;
			
		}catch(Throwable e)
		{
			// Shows the text set by the step that failed, then disposes the socket if one was
			// opened.
			MessageWindow mw = new MessageWindow(Application.app.translate("EMAIL", "Błąd odbierania poczty"),
					errMsg, 
					MessageWindow.STYLE_OK);
			mw.runCenter(parentWindow);
			if(serverSocket != null)
				serverSocket.dispose();
		}
	}

	private void initSession(ReadOnlyRecord accountRec) throws Throwable
	{
		String loginName = accountRec.getString("NAME", "");
		String password = accountRec.getString("PASS", "");
		
		try
		{

			serverSocket = new Socket(serverName, POP3_PORT);
			out = serverSocket.getOutputStream();
			in = serverSocket.getInputStream();

		}catch(Throwable e)
		{
			errMsg = Application.app.translate("EMAIL", "Nie nawiązano połączenia z serwerem ") + serverName + ".";
			throw e;
		}

		try
		{
			// The greeting must start with +OK before USER is sent; a failure with no text set
			// yet, such as a bad greeting, falls back to the connection-lost text.
			if(!serverMessage())
				throw new Throwable();
			sendCommand("USER " + accountRec.getString("NAME", ""));
			if(!serverMessage())
			{
				errMsg = Application.app.translate("EMAIL", "Nieprawidłowy login ") + loginName + ".";
				throw new Throwable();
			}
			sendCommand("PASS " + accountRec.getString("PASS", ""));
			if(!serverMessage())
			{
				errMsg = Application.app.translate("EMAIL", "Nieprawidłowe hasło lub niemożliwa blokada konta") + ".";
				throw new Throwable();
			}
		}catch(Throwable e)
		{
			if(errMsg.equals(""))
				errMsg = Application.app.translate("EMAIL", "Połączenie z serwerem ") + serverName + " zerwane.";
			throw e;
		}
	}
	
	private void receiveList() throws Throwable
	{
		try
		{
			sendCommand("LIST");
			// serverMessage reads only the LIST status line; prepareList reads the listed lines
			// after it through readLine.
			if(!serverMessage())
				throw new Throwable();
			System.out.println("LIST");
			prepareList(response);
			System.out.println(sizeArr);
		}catch(Throwable e)
		{
			if(errMsg.equals(""))
				errMsg = Application.app.translate("EMAIL", "Połączenie z serwerem ") + serverName + Application.app.translate("EMAIL", " zerwane.");
			throw e;
		}
	}

	private void sendData(String data)
	{
		// getBytes uses the platform default charset.
		out.write(data.getBytes());
	}
	
	private void sendCommand(String data)
	{
		sendData(data + TERM_STR);
	}
	
	/**
	 * Returns true only when the status line starts with "+OK", and clears lastPrefix because any
	 * lookahead byte belonged to an earlier reply.
	 */
	private boolean serverMessage()
	{
		int bufLen = 512;
		// the status line only: a block read also took the lines after it (LIST, RETR)
		response = in.readLine(bufLen);
		System.out.println(response);
		lastPrefix = "";
		return response.startsWith("+OK");
	}
	
	/**
	 * Reads one logical line, joining folded lines: after CRLF one more byte is read, and a tab or
	 * space keeps the CRLF and that byte in the line. Any other byte is saved in lastPrefix and
	 * starts the next call. So "Subject: a\r\n b\r\nTo:" returns "Subject: a\r\n b\r\n" and leaves
	 * "T". Only "." and "" come back without CRLF.
	 */
	private String readLine()
	{
		boolean finish = false;
		String str = lastPrefix;
		while(!finish)
		{
			// Czy poprzednio ostatni couchar pozostawił ostatni znak ???
			if(!lastPrefix.equals(TERM_STR.substring(0, 1)))
				str += in.readStringTerminated(512, TERM_STR.getBytes()[0]);
			else
			{
				// Tak
				lastPrefix = "";
				// A lookahead byte of CR means the next line is empty, so that CR is dropped and
				// only its LF is left to read.
				str = str.substring(0, str.length() - 1);
			}
			
			// Czytanie zakończenia termina wiersza
			byte b = (byte)in.readByte();
			// A CR not followed by LF stays in the line and reading goes on.
			if(b != TERM_STR.getBytes()[1])
				str += new String(new byte[]{b});
			else
			{
				// To be to lin przeczytał terminated. Porównanie czy to aby na pewno zakończenie EMaila...
				// "." ends the mail; an empty line ends the headers (the caller waits for "")
				if(str.equals(".") || str.equals(""))
				{
					lastPrefix = "";
					finish = true;
					break;
				}

				// Czytanie do końca kolejnej linii
				b = (byte)in.readByte();
				byte[] bt = new byte[]{b};
				str += TERM_STR;
				if(b == TERM_TAB.getBytes()[0] || b == ' ')
					str += new String(bt);
				else
				{
					lastPrefix = new String(bt);
					finish = true;
				}
			}
		}
		return str;
	}
	
	/**
	 * Each listing line is "number size", and the text after the first space is the size; e.g. "2
	 * 1532\r\n" adds 1532 to sizeArr and to totalSize. Reading stops at "." or at an empty line.
	 */
	private void prepareList(String message)
	{
		totalSize = 0;
		sizeArr = new Array();
		message = readLine();
		while(!message.equals("") && !message.startsWith("."))
		{
			String sizeStr = message.substring(message.indexOf(" ") + 1);
			long size = Long.parseLong(sizeStr.trim()); // readLine keeps the line end
			sizeArr.add(size);
			totalSize += size;
			message = readLine();
		}
	}
	
	private void receiveAllMails() throws Throwable
	{
		// The bar advances one step per listed message; cancelling stops before the next RETR, and
		// finally stops the bar even when a fetch fails.
		SimpleProgressBar spg = new SimpleProgressBar(Window.getModalParentFromWindow(parentWindow),
				Application.app.translate("EMAIL", "Trwa pobieranie poczty E-Mail"), 
				sizeArr.getSize(),
				true);
		spg.run();
		try
		{
			for(int i = 0; i < sizeArr.getSize() && !spg.isCanceled(); i++)
			{
				EMail e = receiveMail(i);
				System.out.println(e.header);
				System.out.println(e.body);
				spg.inc();
			}
		}finally
		{
			spg.stop();
		}
	}
	
	private EMail receiveMail(int i) throws Throwable
	{
		// POP3 numbers messages from 1, while sizeArr is indexed from 0.
		i++;
		EMail e = new EMail();
		sendCommand("RETR " + i);
		if(!serverMessage())
			throw new Throwable();
		System.out.println(i);
		System.out.println("PRE:" + lastPrefix);
		String line = readLine();
		System.out.println("HEADER");
		// The header ends at the empty line readLine returns for a bare CRLF, and the body ends at
		// the "." line.
		while(!line.equals(""))
		{
			e.header += line;
			line = readLine();
		}
		System.out.println("BODY");
		line = readLine();
		while(!line.equals("."))
		{
			e.body += line;
			line = readLine();
		}
		System.out.println("I po mailu!");
		return e;
	}
}

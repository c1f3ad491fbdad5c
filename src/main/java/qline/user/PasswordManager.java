/*
 * Keeps per-login failed-attempt counters in the USERS table. lock counts a failed login and may
 * block the account and end the program, unlock clears the counter and the block, and
 * showExpireInfo warns about a password that expires soon. Each method opens its own transaction
 * on the default base node and finds the row by QLOGIN.
 */
package qline.user;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.config.Config;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;

public class PasswordManager{

	public void lock(String cIdent){		//zwiększanie dotychczasowej liczby przerwanych logowań i ewentualna blokada
		FinalRecord frP = (FinalRecord) Config.read("qline.txt");
		
		// Nothing happens unless qline.txt sets BAD_LOGIN_LOCK_ACC to YES. MAX_TRY_LOGIN defaults
		// to 3, so with TRY_LOGIN at 2 the next call stores 3 and sets BLOCK_LOGIN to 1.
		if (frP.getString("BAD_LOGIN_LOCK_ACC", "NO").equals("YES")) {
			int iMax = frP.getInt("MAX_TRY_LOGIN", 3);
			
			Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
			Table tU = tr.openTable("USERS", Array.createArray("QLOGIN"));
			boolean lOk = true;
			boolean lBlock = false;
			
			Record rS = new Record();
			rS.put("QLOGIN", cIdent);
			if (tU.search(rS, 1)) {
				Record rU = new Record(tU.get());
				
				int iTry = rU.getInt("TRY_LOGIN", 0);
				iTry++;
				rU.put("TRY_LOGIN", iTry);
				if (iTry >= iMax) {
					rU.put("BLOCK_LOGIN", 1);
					lBlock = true;
				}
				lOk = tU.tryModify(rU);
			}
			tU.dispose();
			
			// An unknown login leaves lOk true, so the transaction is accepted with no change.
			if (lOk) {
				tr.acceptTransaction();
				if (lBlock) {
					Application.app.messageBox(null, "Logowanie", "Konto użytkownika zostało zablokowane.\nProszę skontaktować się z administratorem systemu.", MessageWindow.STYLE_OK);
				}
			} else {
				tr.refuseTransaction();
			}
			tr.dispose();
			
			// A blocked account ends the program, after the message and after the transaction is
			// disposed.
			if (lBlock) {
				Application.app.dispose();
				System.exit(0);
			}
		}
	}

	
	public void unlock(String cIdent) {
		if (cIdent!=null) {
			Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
			Table tU = tr.openTable("USERS", Array.createArray("QLOGIN"));
			Record rS = new Record();
			rS.put("QLOGIN", cIdent);
			if (tU.search(rS, 1)) {
				Record rU = new Record(tU.get());
				rU.put("TRY_LOGIN", 0);
				rU.put("BLOCK_LOGIN", 0);
				tU.tryModify(rU);
			}
			tU.dispose();
			// The transaction is accepted whatever tryModify returned.
			tr.acceptTransaction();
			tr.dispose();
		}
	}

	
	public void showExpireInfo(String cIdent) {
		if (cIdent!=null) {
			Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
			Table tU = tr.openTable("USERS", Array.createArray("QLOGIN"));
			Record rS = new Record();
			rS.put("QLOGIN", cIdent);
			if (tU.search(rS, 1)) {
				Record rU = new Record(tU.get());

				if (rU.getInt("PASS_EXPIRED", 0) == 1) {
					long iPWE = rU.getLong("DATE_EXPIRED", (long)0);
					if (iPWE > 0) {
						// Days left come from day numbers: an expiry on day 1005 seen on day 1000
						// gives 5. Only 0 to 13 days show a message, with the singular text for
						// exactly 1.
						long iDni = iPWE - Date.getCurrent().getDayNumber();
						if (iDni >= 0 && iDni < 14) {
							String cKomm = "Hasło wygasa za " + iDni + " dni";
							if (iDni == 1) cKomm = "Hasło wygasa za 1 dzień";
							Application.app.messageBox(null, "", cKomm, MessageWindow.STYLE_OK);
						}
					}
				}
			}
			tU.dispose();
			tr.dispose();
		}
	}

}

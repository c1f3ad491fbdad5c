/*
 * Releases record locks listed in the browser's table, where each entry names a TABLE and a
 * TABLE_ID. For every entry, the target record's LOCK is set to 0, or the entry is dropped when no
 * such record exists. The processed entry is then deleted. All changes share one transaction.
 * TransferAgent.adminMode is forced on for the run and restored afterwards. The transaction is
 * refused only on cancel or an exception.
 */
package qline.qdds;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.DefaultMenuActionFunction;

public class MenuActionUnlockSelected extends DefaultMenuActionFunction {

	  public void run()
	  {
	    BrowserWindow bw = (BrowserWindow)this.parentWindow;
	    String table = bw.getBaseTableName();

	    Transaction tr = Application.app.getBaseTabDefBlock(table).getBaseNode().createTransaction();
	    TableSource source = bw.getTableSource().createRawCopy(tr);
	    source.openTable();
	    Table t = source.getTable();
	    t = new SelectionReadOnlyTable(t, table);
	    // Ordering by TABLE groups entries, so each target table is opened once per run of equal
	    // names.
	    t.setOrder(Array.createArray("TABLE", "ID"));

	    Logger log = new Logger("logs/processes");
	    log.log(Logger.LOG_OUTFILE, "QDDS Tools - Unlocking rekords");

	    SimpleProgressBar bar = new SimpleProgressBar(this.mp, 
	    		"QDDS Narzędzia - przetwarzanie zaznaczonych", t.getRecordCount(), true);

	    // adminMode makes the ModifyTriggers checks allow the LOCK change; the finally block
	    // restores the previous value even if unlocking throws.
	    boolean oldAdmin = TransferAgent.adminMode;
	    TransferAgent.adminMode = true;

	    // Starts as true so an exception inside unlockRecords leads to a refused transaction.
	    boolean cancel = true;
	    try {
	      cancel = unlockRecords(tr, log, bar, t);
	    } finally {
	      TransferAgent.adminMode = oldAdmin;

	      source.disposeTable();
	      if (cancel) {
	        tr.refuseTransaction();
	        log.log(Logger.LOG_OUTFILE, "canceled - transaction has been refused");
	      }
	      else {
	        tr.acceptTransaction();
	        log.log(Logger.LOG_OUTFILE, "OK - transaction has been accepted");
	      }
	    
	      log.closeLogWins();
	    }
	  }



	  /**
	   * Returns true only when the user cancels. An empty TABLE, a missing TABLE_ID or a refused
	   * modify ends the loop with false, so the earlier unlocks are still accepted. bar may be
	   * null.
	   */
	  public boolean unlockRecords(Transaction tr, Logger log, SimpleProgressBar bar, Table t)
	  {
	    if (bar != null) {
	      bar.run();
	    }

	    t.setFirst();
	    boolean cancel = false;

	    String poprzedniaNazwa = "";
	    Table t1 = null;
	    while (!(t.isEof()))
	    {
	      Record r = new Record(t.get());

	      String tableName = r.getString("TABLE", "");
	      if (tableName.equals(""))
	        break;
	      long bufId = r.getLong("TABLE_ID", -1L);
	      if (bufId == -1L) {
	        break;
	      }

	      // A new table name closes the previous target table and opens the next one in the same
	      // transaction.
	      if (!(poprzedniaNazwa.equals(tableName))) {
	        if (t1 != null) {
	          t1.dispose();
	        }
	        t1 = tr.openTable(tableName, "ID");
	        poprzedniaNazwa = tableName;
	      }

	      Record rec1 = new Record();
	      rec1.put("ID", Long.valueOf(bufId));
	      if (t1.search(rec1))
	      {
	        Record rec2 = new Record(t1.get());
	        rec2.put("LOCK", Integer.valueOf(0));
	        // The entry is deleted when the unlock succeeds or the target record no longer exists;
	        // when the modify is refused, the entry stays and the loop ends.
	        if (t1.tryModify(rec2))
	        {
	          t.delete();
	          log.log(Logger.LOG_OUTFILE, "^ We managed to unlock record from table:" + tableName + " with id:" + bufId);
	        }
	        else {
	          log.log(Logger.LOG_OUTFILE, "^ Sep did not allow to unlock record");
	          break;
	        }
	      }
	      else
	      {
	        t.delete();
	        log.log(Logger.LOG_OUTFILE, "^ record from table:" + tableName + " with id:" + bufId + " was not locked!");
	      }

	      // The processed entry was deleted, so the new first entry is the next one to handle;
	      // entries A then B leave B first after A is removed.
	      t.setFirst();

	      if (bar == null)
	        continue;
	      bar.inc();
	      if (bar.isCanceled()) {
	        cancel = true;
	        break;
	      }

	    }

	    // Disposes the last target table, which the loop leaves open.
	    if (t1 != null) {
	      t1.dispose();
	    }
	    if (bar != null) {
	      bar.stop();
	    }
	    return cancel;
	  }
	}

/*
 * Sets PUB to 1 in every record of the browser's table seen through a SelectionReadOnlyTable,
 * inside one transaction. It shows a cancelable progress bar and logs each changed ID to
 * logs/processes. Canceling refuses the transaction, so no record keeps the new value; otherwise
 * the transaction is accepted.
 */
package qline.qdds;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.DefaultMenuActionFunction;

public class MenuActionSetPub extends DefaultMenuActionFunction {


	  public void run()
	  {
	    BrowserWindow bw = (BrowserWindow)this.parentWindow;
	    bw.getBaseTableName();
	    String table = bw.getBaseTableName();

	    Transaction tr = Application.app.getBaseTabDefBlock(table).getBaseNode().createTransaction();
	    TableSource source = bw.getTableSource().createRawCopy(tr);
	    source.openTable();
	    Table t = source.getTable();
	    t = new SelectionReadOnlyTable(t, table);

	    Logger log = new Logger("logs/processes");
	    // Flag 2 writes to the log file only.
	    log.log(2, "QDDS Tools - Set field PUB - table=" + table);

	    SimpleProgressBar bar = new SimpleProgressBar(this.mp, 
	      "QDDS Narzędzia - przetwarzanie zaznaczonych", t.getRecordCount(), true);
	    bar.run();
	    t.setFirst();
	    boolean cancel = false;
	    while (!(t.isEof())) {
	      Record r = new Record(t.get());
	      // PUB is stored as a Long, as in the clearing action.
	      r.put("PUB", Long.valueOf(1L));
	      t.modify(r);
	      log.log(2, "chg record: ID=" + r.get("ID"));
	      t.next();

	      bar.inc();
	      if (bar.isCanceled()) {
	        cancel = true;
	        break;
	      }
	    }
	    // The table is disposed before the transaction is accepted or refused.
	    source.disposeTable();
	    if (cancel) {
	      tr.refuseTransaction();
	      log.log(2, "canceled - transaction has been refused");
	    }
	    else {
	      tr.acceptTransaction();
	      log.log(2, "OK - transaction has been accepted");
	    }
	    bar.stop();
	    log.closeLogWins();
	  }
	}

/*
 * Writes TransferAgent.unitId into the MASTER field of every record of the browser's table seen
 * through a SelectionReadOnlyTable. All changes go into one transaction. Progress is shown in a
 * cancelable bar, and each changed ID is logged to logs/processes. Canceling refuses the
 * transaction and keeps no changes; otherwise it is accepted.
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

public class MenuActionSetMasterToMe extends DefaultMenuActionFunction{

	  public void run()
	  {
	    BrowserWindow bw = (BrowserWindow)this.parentWindow;
	    String table = bw.getBaseTableName();

	    Transaction tr = Application.app.getBaseTabDefBlock(table).getBaseNode().createTransaction();
	    TableSource source = bw.getTableSource().createRawCopy(tr);
	    source.openTable();
	    Table t = source.getTable();
	    t = new SelectionReadOnlyTable(t, table);

	    Logger log = new Logger("logs/processes");
	    // The header records this unit's id, so the log shows which owner was written.
	    log.log(Logger.LOG_OUTFILE,
	      "QDDS Tools - Seting field MASTER to me" + 
	      " - table=" + table + 
	      " my unitId=" + TransferAgent.unitId);

	    SimpleProgressBar bar = new SimpleProgressBar(this.mp, 
	      "QDDS Narzędzia - przetwarzanie zaznaczonych", t.getRecordCount(), true);
	    bar.run();
	    t.setFirst();
	    boolean cancel = false;
	    while (!(t.isEof())) {
	      Record r = new Record(t.get());
	      // The same unitId value is put into each record.
	      r.put("MASTER", TransferAgent.unitId);
	      t.modify(r);
	      log.log(Logger.LOG_OUTFILE, "chg record: ID=" + r.get("ID"));
	      t.next();

	      bar.inc();
	      // The record just modified is also discarded when the user cancels, because the whole
	      // transaction is refused.
	      if (bar.isCanceled()) {
	        cancel = true;
	        break;
	      }
	    }
	    // The table is disposed before the transaction is accepted or refused.
	    source.disposeTable();
	    if (cancel) {
	      tr.refuseTransaction();
	      log.log(Logger.LOG_OUTFILE, "canceled - transaction has been refused");
	    }
	    else {
	      tr.acceptTransaction();
	      log.log(Logger.LOG_OUTFILE, "OK - transaction has been accepted");
	    }
	    bar.stop();
	    log.closeLogWins();
	  }
}

/*
 * Base for the bulk selection actions. run opens a transaction from the browser's table source and
 * builds a raw copy of that source with its lookups and "STANDARD" fields. It then lets the
 * subclass's runProcess work on the copy, and finally ends the copy and accepts or refuses the
 * transaction by the flag runProcess returned. source is null until init has run, so runProcess
 * depends on run calling init first.
 */
package qline.browser.action.selection;

import qline.browser.BasicColumner;
import qline.browser.BrowserColumnManager;
import qline.browser.Columner;
import qline.browser.TableSource;
import qline.browser.action.BrowserWindowAction;
import qline.database.Transaction;

public abstract class BasicSelectionBrowserAction extends BrowserWindowAction
{
	/**
	 * Number of queued record keys that triggers one addBlock or deleteBlock call on the selection
	 * table.
	 */
	protected static final int OPERATION_BLOCK_SIZE = 500;
	protected static final int TABLE_BUFFER_SIZE = 500;
	private Transaction trans;
	protected TableSource source;

	protected void init()
	{
		TableSource ts = bw.getTableSource();
		// dispose ends this transaction in every case, accepting or refusing it and then disposing
		// it.
		trans=ts.getTransaction().openTransaction();
		BrowserColumnManager columnManager = bw.getBrowserTabDefBlock().getColumnManager();
		Columner columner = new BasicColumner(columnManager.getBrowserColumner().getLookups(true,null), null, columnManager.getFields("STANDARD"));		
		source=ts.createRawCopy(trans, columner);
		source.setBufSize(TABLE_BUFFER_SIZE);
	}

	protected void dispose(boolean acceptTransaction)
	{
		// The copy's transaction is released before the transaction itself is accepted or refused.
		source.disposeTransaction();
		if (acceptTransaction)
		{
			trans.acceptTransaction();
		}
		else
		{
			trans.refuseTransaction();
		}		
		trans.dispose();
	}
	
	public void run()
	{
		init();
		boolean acceptTransaction = runProcess();
		dispose(acceptTransaction);
	}

	abstract protected boolean runProcess();
}

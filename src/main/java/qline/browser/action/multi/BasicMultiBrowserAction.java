/*
 * Runs a bulk operation on a browser's rows: ask, prepare a nested transaction and a raw table
 * copy, process, then accept or refuse. run calls askQuestion, init, runProcess and dispose in
 * that order, and subclasses rely on trans, source and vpi set up here.
 */
package qline.browser.action.multi;

import qline.application.ValidatedProgressInfo;
import qline.browser.BasicColumner;
import qline.browser.BrowserColumnManager;
import qline.browser.Columner;
import qline.browser.TableSource;
import qline.browser.action.BrowserWindowAction;
import qline.database.Transaction;

public abstract class BasicMultiBrowserAction extends BrowserWindowAction {

    /**
     * Buffer size given to the raw copy of the table.
     */
    protected final static int TABLE_BUFFER_SIZE = 500;
    protected Transaction trans;
    protected TableSource source;
    protected ValidatedProgressInfo vpi;

    protected void init() {
        BrowserColumnManager columnManager = bw.getBrowserTabDefBlock().getColumnManager();
        // The default columner takes the browser's lookups and its STANDARD fields, with null as
        // the second argument.
        Columner columner = new BasicColumner(
                columnManager.getBrowserColumner().getLookups(true, null),
                null, columnManager.getFields("STANDARD"));
        init(columner);
    }

    protected void init(Columner columner) {
        TableSource ts = bw.getTableSource();
        // The transaction is opened from the browser's own one, and the raw copy reads through it,
        // so subclass writes go into it until dispose decides.
        trans = ts.getTransaction().openTransaction();
        source = ts.createRawCopy(trans, columner);
        source.setBufSize(TABLE_BUFFER_SIZE);
    }

    private void dispose(boolean acceptTransaction) {
        // The source's transaction is disposed first; trans is then accepted or refused and
        // disposed.
        source.disposeTransaction();
        if (acceptTransaction) {
            trans.acceptTransaction();
        } else {
            trans.refuseTransaction();
        }
        trans.dispose();
    }

    protected abstract boolean askQuestion();

    protected abstract boolean runProcess();

    public void run() {
        // A negative answer skips init, so no transaction or copy is created.
        if (askQuestion()) {
            init();
            boolean acceptTransaction = runProcess();
            dispose(acceptTransaction);
        }
    }
}

package qline.browser.action.standard;

import qline.application.Application;
import qline.application.BlobManager;
import qline.basics.Pair;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.browser.action.BrowserWindowAction;
import qline.config.TabDefinitionBlock;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.relations.ParentRelationData;
import qline.scm.ModalParent;

/**
 * Implementuje narzędzia typowe dla wszystkich zadań dostępu do danych
 * (przeglądanie, wstawiach, edycja, usówanie): dokonywanie modyfikacji
 * na rekordzie z narzędziem recordEdit oraz drukowanie komunikatów
 * standardowych.
 */
public abstract class DataAccessBrowserAction extends BrowserWindowAction {
    
    protected Window childrenModalParent;
    protected TableSource tableSource;
    protected BrowserTabDefBlock btdf;
    
    /**
     * Caches the window's modal parent, tab definition block and table source. Every helper below
     * reads these fields, so this must run before any of them.
     */
    public void setBrowserWindow(BrowserWindow bw) {
        super.setBrowserWindow(bw);
        childrenModalParent = bw.getChildrenModalParent();
        btdf = bw.getBrowserTabDefBlock();
        tableSource = bw.getTableSource();
    }
    
    /**
     * Shows msg modally over childrenModalParent. Callers use it when an operation is refused or a
     * lock cannot be taken.
     */
    protected void sepAbort(String msg) {
    	// Info o blokadzie
        MessageWindow mw = new MessageWindow(msg);
        mw.runCenter(childrenModalParent);
    }
    
    protected void sepAbort() {
        sepAbort(Application.app.translate("QLINE", "SEP nie zezwolił na wykonanie operacji."));
    }

    protected void noCurrentInfo() {
        MessageWindow mw = new MessageWindow(Application.app.translate("QLINE", "Nie ma bieżącego rekordu"));
        mw.runCenter(childrenModalParent);
    }

    /**
     * Wykonuje recordEdit. Zwraca obiekt Pair z parą Record będącą wynikiem recordEdit, względnie null.
     * jeśli dane były niekompletne, oraz kod powrotu
     * @param tableRec
     * @param readonly
     * @param status
     * @return Pair z (Record result, Integer status)
     */
    protected Pair runRecordEdit(Record tableRec, boolean readonly, int status, ParentRelationData parentRelData, Window parentWindow) {
        // Uses the browser's own record edit block and the frame of the children modal parent.
        RecordEditTabDefBlock recdef = btdf.getRecordEditBlock(Application.app.getConfigHolder());
        return runRecordEdit(tableRec, readonly, status, recdef, childrenModalParent.getFrame(), parentWindow, parentRelData);
    }

    /**
     * To samo co powyższe, tylko używa przekazanej definicji tabeli.
     * Wykorzystywane w dostępie do danych. 
     * @param tableRec
     */
    protected Pair runRecordEdit(Record tableRec, boolean readonly, int status, RecordEditTabDefBlock recdef, ModalParent mparent, Window parentWindow, ParentRelationData parentRelData) {
        // The window edits a copy of tableRec, so the caller's record is never changed here.
        // Returns Pair(result or null, exit status).
        int exitStatus = RecordEditWindow.EXIT_STATUS_ESC;
        Record record = new Record(tableRec);
        
        recdef.setParentRelationData(parentRelData);
        
        // Budujemy okno recordEdit
        RecordEditWindow recEd = new RecordEditWindow(recdef, readonly, status);
        Transaction childTrans = null;
        // A writable edit runs in a child transaction. It is accepted only when the window returns
        // a result, refused otherwise, and disposed in both cases.
        if(!readonly) {
            // skoro chcemy móc modyfikować, musimy też mieć możliwość wycofania modyfikacji.
            childTrans = tableSource.getTransaction().openTransaction();
            recEd.setTransaction(childTrans);
        } else
            // modyfikacje nie mogą mieć miejsca, więc nie ma sensu zakładać pod-transakcji.
            recEd.setTransaction(tableSource.getTransaction());
        // uruchom lookups
        recdef.runLookups(record, Application.app);

        BlobManager bm = Application.app.getBlobManager(); 
        Record blobRecord = null;
        TabDefinitionBlock tabdef = recdef.getTabDefinitionBlock();
        // With a blob manager the window edits a converted record. A non-null result is converted
        // back using both that record and the unconverted copy.
        if(bm != null) {
        	// gdy mamy blob manager to go musimy użyć niestety
        	blobRecord = bm.recordToBlobRecord(record, tabdef);
        	recEd.setRecord(blobRecord);
        } else {
        	recEd.setRecord(record);
        }
        // Blocks until the window closes; exit status and result are read only after this.
        recEd.runCenter(mparent, parentWindow);
        exitStatus = recEd.getExitStatus();
        Record result = null;
        if(recEd.getResult() != null) {
            result = new Record(recEd.getResult());
        }

        if(childTrans != null) {
            if(result == null)
                // Rekord nie został wystawiony, anuluj
                childTrans.refuseTransaction();
            else
                // Wystaw rekord
                childTrans.acceptTransaction();
            childTrans.dispose();
        }

        // blobRecord is non-null here because the same bm was non-null when it was built.
        if(result != null && bm != null)
			result = bm.blobRecordToRecord(result, blobRecord, record, tabdef);
        
        return new Pair(result, new Integer(exitStatus));
    }    
}

package qline.browser.action.standard;

import qline.basics.Pair;
import qline.basics.Record;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.ModalParent;

/**
 * Powoduje uruchomienie modułu edycji rekordu. Wynik operacji (ostatni
 * przeredagowany rekord) można sprawdzić pobierając wartość zwrotną
 * metody getResult().
 *
 */
public class RecordEditBrowserAction extends DataManipulationBrowserAction {
    private RecordEditTabDefBlock recdef;
    private int status;
    private boolean readOnly;
    private ModalParent mp;
    private Window parentWindow;
    private Pair result;
    private Record tableRec;

    /**
     * Only stores the arguments. Parent relation data is taken from the browser window when run is
     * called, not here.
     */
    public RecordEditBrowserAction(Record tableRec,
                                   RecordEditTabDefBlock recdef,
                                   boolean readOnly,
                                   int status,
                                   ModalParent mp,
                                   Window parentWindow) {
        this.tableRec = tableRec;
        this.recdef = recdef;
        this.status = status;
        this.readOnly = readOnly;
        this.mp = mp;
        this.parentWindow = parentWindow;
    }

    public void run() {
        // Each run replaces the previous result.
        result = runRecordEdit(tableRec, readOnly, status, recdef, mp, parentWindow, bw.getParentRelationData());
    }

    public boolean shouldRefresh() {
        return false;
    }

    /**
     * Zwraca wynik edycji rekordu <code>Pair</code>, z lewej strony
     * zawierający edytowany rekord (<code>Record</code>) a z prawej
     * zawierający kod powrotu (<code>Integer</code>). Należy stosować
     * metodę <code>getRightInt()</code> do uzyskania kodu powrotu w
     * formie <code>int</code>.
     * @return edytowany rekord wraz z kodem powrotu.
     */
    public Pair getResult() {
        // Null until run has been called. Otherwise left holds the record or null, and right holds
        // the exit status.
        return result;
    }
}

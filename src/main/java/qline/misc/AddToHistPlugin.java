package qline.misc;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Pair;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.MessageWindow;
import qline.qwindows.ModalInfoWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;

/**
 * Dodaje do bazy danych nowe rekordy w tabeli historii dla zaznaczonych pozycji bieżącej tabeli
 * (elementów słownika).
 */
public class AddToHistPlugin implements ColumnActionTriggerPlugin,RunMenuActionTriggerPlugin,
                                      TriggerSet {
    private TriggerPluginHandle fHandle1;
    private TriggerPluginHandle fHandle2;

    /** Nazwa akcji menu, która zakladana jest podczas rejestracji wtyczki */
	public static final String ADD_TO_HIST_MENU_ACTION = "AddToHist";

	// implementacja TriggerSet
	public void register()
	{
	  // Both selectors use the same action name, so the plugin serves it both as a menu action and
	  // as a column action.
	  fHandle1 = TriggerManager.register(new RunMenuActionTriggerSelector(ADD_TO_HIST_MENU_ACTION), this, false);
	  fHandle2 = TriggerManager.register(new ColumnActionTriggerSelector(ADD_TO_HIST_MENU_ACTION), this, false);
	  }

	public void unRegister()
	{
	  TriggerManager.unregister(fHandle1);
      TriggerManager.unregister(fHandle2);
	}

	// implementacja ColumnActionTriggerPlugin; parametry: (histTabId, linkFieldId)
	public ColumnActionTriggerResult readActionParams(String anActionIdent, Tokenizer aTokenizer) {
		// The two identifiers are read in fixed order, and runMenuAction takes the history table
		// from the left of the Pair and the link field from the right.
		aTokenizer.test(18);
		String histTabId = aTokenizer.testIdent();
		aTokenizer.test(11);
		String linkFieldId = aTokenizer.testIdent();
		aTokenizer.test(19);
		return new ColumnActionTriggerResult(new Pair(histTabId, linkFieldId), AddToHistMenuMark.DEFAULT);
	}

    /**
     * Dla każdej zaznaczonej pozycji bieżącej tabeli (<b>aParentWindow</b>) dodaje do tabeli historii
     * (<b>histTabId</b>) nowy rekord z danymi z formularza i identyfikatorem pozycji w polu
     * <b>linkFieldId</b>.
     * @param aParam  para (histTabId, linkFieldId): identyfikator tabeli historii z pliku
     *                 konfiguracyjnego oraz identyfikator pola linku do tabeli słownikowej
     * @param aModalParent  okno, w którym wyświetlany jest ewentualny komunikat o błędzie
     * @param aParentWindow  musi być oknem browsera - z niego odczytywane są zaznaczone rekordy
	 * @return zawsze zwraca <b>RunMenuActionTriggerResult.RESULT_FALSE</b>
     */
    public RunMenuActionTriggerResult runMenuAction(String anActionId, Object aParam, ModalParent aModalParent, Window aParentWindow, MenuAction menuaction) {
		// Returns before any transaction is opened, so nothing is written.
		if (!(aParentWindow instanceof BrowserWindow)) {
			Application.app.messageBox(aModalParent, "Błąd wywołania modułu", "Moduł AddToHist musi być wywoływany z browsera",MessageWindow.STYLE_OK);
			return RunMenuActionTriggerResult.RESULT_FALSE;
		}
		String histTabId = (String)((Pair)aParam).getLeft();
		String linkFieldId = (String)((Pair)aParam).getRight();
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(histTabId);
		BrowserTabDefBlock brotab = new BrowserTabDefBlock(tabdef);
		RecordEditTabDefBlock rectab = brotab.getRecordEditBlock(Application.app.getConfigHolder());
		String histTableName = brotab.getBaseTableName();
		TableSource tableSource = ((BrowserWindow)aParentWindow).getTableSource();
		Transaction transaction = tableSource.getTransaction();
		// All writes below go into this nested transaction, which is accepted at the end even when
		// nothing was selected or the form was cancelled.
		transaction = transaction.openTransaction();
		// Works on a copy bound to the nested transaction, not on the window's own source.
		tableSource = tableSource.createRawCopy(transaction);
		Table histTable = transaction.openTable(histTableName, new Array(new String[]{linkFieldId, "ID"}));
		tableSource.setSelectedMode(true);
		tableSource.openTable();
		Table table = tableSource.getTable();
		table.setFirst();
		// No current record right after setFirst means the selection is empty.
		if (!table.isCurrent())
			Application.app.messageBox(aModalParent, "Błąd", "Nie zaznaczono żadnej pozycji", MessageWindow.STYLE_OK);
		else {
			// One form filled without a transaction supplies the values shared by every history
			// record.
			RecordEditWindow rew = new RecordEditWindow(rectab, false, RecordEditWindow.EDIT_STATUS_INSERT);
			rew.setTransaction(null);
			rew.setRecord(new Record());
			rew.runCenter(aModalParent, aParentWindow);
			// A null result means the form was cancelled, and nothing is added.
			if (rew.getResult()!=null) {
				Record resultRecord = new Record(rew.getResult());
				ModalInfoWindow miw = Application.app.showModalInfo(aModalParent, "", "");
				while (table.isCurrent()) {
					// The same record is added on each pass, with only ID and the link field
					// overwritten. newRecord is used just to obtain a fresh ID.
					long id = table.get().getLong("ID");
					Record newRecord = histTable.newRecord();
					resultRecord.put("ID", newRecord.getLong("ID"));
					resultRecord.put(linkFieldId, id);
					histTable.add(resultRecord);
					table.next();
				}
				Application.app.hideModalInfo(miw);
			}
		}
		// Reached on both the empty-selection and the cancelled paths, so the tables are always
		// released before accepting.
		histTable.dispose();
		tableSource.disposeTable();
		transaction.acceptTransaction();
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}
}

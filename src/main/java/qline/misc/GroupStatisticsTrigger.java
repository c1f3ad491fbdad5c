/*
 * Adds a menu action that marks in a browser every record belonging to a group of two or more
 * records sharing one chosen field's value. runMenuAction checks that it was called from a browser
 * window, then doGroupStats asks the user for the field, scans the table in that field's order
 * with a progress window, marks selections and finally reports the elapsed time. The same action
 * name is also registered as a column action whose parameter reader takes nothing from the
 * tokenizer.
 */
package qline.misc;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Time;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabBlockHolder;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.BufferedTable;
import qline.database.Selection;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.ListWindow;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;

public class GroupStatisticsTrigger implements RunMenuActionTriggerPlugin
                                             , ColumnActionTriggerPlugin
                                             , TriggerSet {

private TriggerPluginHandle actHand;
private TriggerPluginHandle parHand;

public static final String GROUP_STATS_MENU_ACTION = "GroupStats";

@Override
public void register() {
	actHand = TriggerManager.register(new RunMenuActionTriggerSelector(GROUP_STATS_MENU_ACTION), this, false);
	parHand = TriggerManager.register(new ColumnActionTriggerSelector(GROUP_STATS_MENU_ACTION), this, false);
}

@Override
public void unRegister() {
	TriggerManager.unregister(actHand);
	TriggerManager.unregister(parHand);
}

@Override
public ColumnActionTriggerResult readActionParams(String actionident,
                                                  Tokenizer tokenizer) {
	// The action takes no parameters, so nothing is read from the tokenizer and the result carries
	// null.
	return new ColumnActionTriggerResult(null);
}

@Override
public RunMenuActionTriggerResult runMenuAction(String actionId, Object params, ModalParent mp,
                                                Window parentWindow, MenuAction menuaction) {
	if(parentWindow instanceof BrowserWindow == false) {
		Application.app.messageBox(mp, Application.app.translate("QLINE", "Błąd wywołania")
		                         , Application.app.translate("QLINE", "??? musi być wywoływany z podanym oknem spisu (browsera)")
		                         , MessageWindow.STYLE_OK);
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}

	BrowserWindow bw = (BrowserWindow)parentWindow;
	TableSource source = bw.getTableSource();
	doGroupStats(source, mp);
	// FALSE is returned on success as well as on the wrong-window path.
	return RunMenuActionTriggerResult.RESULT_FALSE;
}

private void doGroupStats(TableSource source, ModalParent mp) {
	String sepTableId = source.getTabDefinitionBlock().getBaseTableName();
	TabBlockHolder tbh = Application.app.getConfigHolder().getTabHolder();
	TabDefinitionBlock tabdef = tbh.getTabDefinitionBlock(sepTableId);
	// Najpierw wybieranie pola
	ReadOnlyArray fieldArray = tabdef.getAllTableFields();
	Array nameArray = new Array();
	// Builds display names in the same order as fieldArray, so the index chosen in the list window
	// maps straight back to a field id.
	for(int i=0;i<fieldArray.getSize();i++) {
		String fieldId = fieldArray.getString(i);
		ConfigTableLine ctl = tabdef.getTableLine(fieldId);
		ConfigTableFieldNAME ctfn = (ConfigTableFieldNAME)ctl.getColumnOrDefault("NAME");
		nameArray.add(ctfn.getName());
	}
	ListWindow lw = new ListWindow(nameArray.makeFinal());
	lw.setTitle(Application.app.translate("QLINE", "Wybierz pole do grupowania"));
	lw.runCenter(mp, null);
	// A result of -1 means no field was picked, and nothing is scanned.
	if(lw.getResult() == -1)
		return;

	String groupField = fieldArray.getString(lw.getResult());
	Array groupFieldArray = new Array();
	groupFieldArray.add(groupField);
	int keyLen = groupFieldArray.getSize();
	ValidatedProgressInfo pb = new ValidatedProgressInfo(mp
	                                                   , Application.app.translate("QLINE", "Zaznaczanie grup")
	                                                   , Application.app.translate("QLINE", "Trwa zliczanie grup w tabeli")
	                                                   , Application.app.translate("QLINE", "Sprawdzone pozycje")
	                                                   , Application.app.translate("QLINE", "Znalezione grupy")
	                                                   , true);
	pb.run();
	long t1 = System.currentTimeMillis();
	Selection selection = source.getSelectionManager().getSelection();
	Transaction trans = source.getTransaction();
	// ID is added to the loaded fields because each marked record is selected by its ID.
	Array fields = new Array(groupFieldArray);
	if(fields.find("ID") == -1)
		fields.add("ID");
	// The table is opened with the group field array, and the scan below relies on records with
	// equal group values arriving one after another.
	Table t = new BufferedTable(trans.openTable(sepTableId,groupFieldArray,null,fields),400);

	t.setFirst();
	FinalRecord prevRec = FinalRecord.ZERO;
	int groupSize = 0; // Nie zaznaczamy pojedynczych pozycji
	while(t.isCurrent()
	&& !pb.isCanceled()) {
		FinalRecord rec = t.get();
		// Only the first keyLen fields, here the one group field, decide whether a record belongs
		// to the previous group.
		if(t.compare(rec, prevRec, keyLen) == 0) {
			// Ta sama grupa
			if(++groupSize > 1)
				selection.setSelected(prevRec.getLong("ID"),true);
		} else {
			// nowa grupa
			if(groupSize > 1) {
				selection.setSelected(prevRec.getLong("ID"),true);
				pb.incValidated();
			}
			groupSize = 1;
		}
		// prevRec starts as FinalRecord.ZERO, so the first real record is compared against that
		// before any group exists.
		prevRec = rec;
		t.next();
		pb.inc();
	}
	// ostatnia grupa
	if(groupSize > 1) {
		selection.setSelected(prevRec.getLong("ID"),true);
		pb.incValidated();
	}
	t.dispose();
	pb.stop();
	long t2 = System.currentTimeMillis();
	// The elapsed milliseconds cover the scan and the selection, starting after the progress
	// window is shown.
	Time tdif = new Time(t2-t1);
	Application.app.messageBox(mp, Application.app.translate("QLINE", "Zaznaczanie grup")
	                         , Application.app.translate("QLINE", "Czas operacji: ")+tdif.toString("hh:mm:ss.iii")
	                         , MessageWindow.STYLE_OK);
}

}

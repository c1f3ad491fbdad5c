/*
 * Offers structure-editing actions for a printout element on its structure tab: inserting a
 * sibling before or after it, deleting it, appending a child, or appending a child to another
 * element named by its bonus-kid parameter. getWindowTab decides which actions appear from the
 * template records present in initRecord, and binds each action by method name to one of the
 * underscore methods. Every edit rebuilds the father's kids list, stores it back with setParam,
 * runs creation on any new element and then asks for the structure window to be rebuilt.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtMethodProc;
import qline.qtenberg.QtPlugPropertiesClient;
import qline.qtenberg.QtPlugin;
import qline.qwindows.engine.Window;

public class QtPlugStructureProps extends QtPlugin implements QtPlugPropertiesClient {
	/**
	 * Keys looked up in initRecord: the template for new siblings, the tab title, and the
	 * templates for new kids and bonus kids.
	 */
	public static String FIELD_NEWRECORD = "newRecord"; // NOI18N
	public static String FIELD_TABNAME = "tabName"; // NOI18N
	public static String FIELD_NEWKID = "newKidRecord"; // NOI18N
	public static String FIELD_NEWBONUSKID = "newBonusKidRecord"; // NOI18N
	/**
	 * Action ids handed to the params window, paired by index with the runnables built in
	 * getWindowTab.
	 */
	public static final String ACTION_ADD_BEFORE = "actionAddBefore"; // NOI18N
	public static final String ACTION_ADD_AFTER = "actionAddAfter"; // NOI18N
	public static final String ACTION_DELETE = "actionDelete"; // NOI18N
	public static final String ACTION_ADD_KID = "actionAddKid"; // NOI18N
	public static final String ACTION_ADD_KID_TO_BONUS = "actionAddKidToBonus"; // NOI18N

	@Override
	public Window getWindowTab(QtElement e, int tab, Runnable closeAction) {
		// only the structure tab is provided
		if (tab != 1)
			return null;
		// ids and runnables are parallel lists, so each id must be added in the same order as its
		// QtMethodProc.
		Array ids = new Array();
		Array runnables = new Array();
		if (initRecord.getFields().find(FIELD_NEWRECORD) != -1) {
			ids.add(ACTION_ADD_BEFORE);
			ids.add(ACTION_ADD_AFTER);
			ids.add(ACTION_DELETE);
			// The strings name the public methods below, so they must be kept in step with those
			// method names.
			runnables.add(new QtMethodProc(this, "_addBefore", e)); //NOI18N
			runnables.add(new QtMethodProc(this, "_addAfter", e)); //NOI18N
			runnables.add(new QtMethodProc(this, "_delete", e)); //NOI18N
		}
		if (initRecord.getFields().find(FIELD_NEWKID) != -1) {
			ids.add(ACTION_ADD_KID);
			runnables.add(new QtMethodProc(this, "_addKid", e)); //NOI18N
		}
		if (initRecord.getFields().find(FIELD_NEWBONUSKID) != -1) {
			ids.add(ACTION_ADD_KID_TO_BONUS);
			runnables.add(new QtMethodProc(this, "_addKidToBonus", e)); //NOI18N
		}
		return new QtRecEditParamsWindow(paintS, paramsS, e,
				initRecord.getString(FIELD_TABNAME), runnables, ids, closeAction);
	}

	public void _addBefore(QtElement e) {
		add(e, 0);
	}

	public void _addAfter(QtElement e) {
		add(e, 1);
	}

	public void _delete(QtElement e) {
		QtElement father = e.getFather();
		Array kids = new Array(father.getParamArray(QtConst.PARAM_KIDS));
		int i = kids.find(e);
		if (i == -1)
			Basic.error("QtEnberg error: cant find element in kids of its father"); // NOI18N
		kids.remove(e);
		father.setParam(QtConst.PARAM_KIDS, kids);

		setupS.rebuildPrintoutStructureWindow();
	}

	/**
	 * posdelta 0 inserts the new element at e's index and 1 at the index after it; e.g. kids
	 * [A,B,C] with e=B gives i=1, and posdelta 1 yields [A,B,N,C].
	 */
	private void add(QtElement e, int posdelta) {
		QtElement father = e.getFather();
		Array kids = new Array(father.getParamArray(QtConst.PARAM_KIDS));
		int i = kids.find(e);
		if (i == -1)
			Basic.error("QtEnberg error: cant find element in kids of its father"); // NOI18N
		Record r = new Record(initRecord.getRecord(FIELD_NEWRECORD));
		QtElement nowy = new QtElement(father, r, engine);
		i = i + posdelta;
		// Copies the kids before the insertion point, adds the new element, then copies the rest,
		// and stores the result as a new array instead of changing the fetched one.
		Array newKids = new Array();
		for (int j = 0; j < i; j++)
			newKids.add(kids.get(j));
		newKids.add(nowy);
		for (int j = i; j < kids.getSize(); j++)
			newKids.add(kids.get(j));
		father.setParam(QtConst.PARAM_KIDS, newKids);

		// Creation runs only after the new element is linked into its father's kids.
		engine.getPluginManager().runCreation(nowy);
		setupS.rebuildPrintoutStructureWindow();
	}

	public void _addKid(QtElement e) {
		Array kids = new Array(e.getParamArray(QtConst.PARAM_KIDS));
		QtElement nowy = new QtElement(e, initRecord.getRecord(FIELD_NEWKID), engine);
		kids.add(nowy);
		e.setParam(QtConst.PARAM_KIDS, kids);
		engine.getPluginManager().runCreation(nowy);

		setupS.rebuildPrintoutStructureWindow();
	}

	public void _addKidToBonus(QtElement e) {
		// PARAM_BONUS_KID holds a parameter name, turned by getConstParamName into the key whose
		// value is the element that receives the new kid.
		String bonus = e.getParamString(QtConst.PARAM_BONUS_KID);
		if (bonus != null)
			bonus = QtConst.getConstParamName(bonus);
		QtElement bonusFather = (QtElement) e.getParamValue(bonus);
		Array kids = new Array(bonusFather.getParamArray(QtConst.PARAM_KIDS));
		QtElement nowy = new QtElement(bonusFather, initRecord.getRecord(FIELD_NEWBONUSKID), engine);
		kids.add(nowy);
		bonusFather.setParam(QtConst.PARAM_KIDS, kids);
		engine.getPluginManager().runCreation(nowy);
		setupS.rebuildPrintoutStructureWindow();
	}
}

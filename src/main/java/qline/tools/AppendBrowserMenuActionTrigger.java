/*
 * Runs the APPEND_BROWSER menu action: it opens a modal record edit window whose embedded browser
 * of BROWSER_TAB is narrowed by the filter fields typed into that window. runMenuAction collects
 * the FLT and TB_FLT field lists, snapshots their VIS columns and registers a create-browser hook.
 * It then calls startBrowser, which builds the record edit, attaches change callbacks and blocks
 * in runRecedit until the window closes. Each edit of a filter field calls refreshBrowser, which
 * rebuilds the narrower and field visibility from the current values. On close the filter values
 * are stored under the AppendBrowser params key for the TAB and are loaded again on the next run.
 */
package qline.tools;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.browser.narrower.BasicNarrower;
import qline.browser.narrower.Narrower;
import qline.browser.narrower.PrefixNarrower;
import qline.browser.narrower.TopBottomNarrower;
import qline.browser.triggers.CreateBrowserTriggerPlugin;
import qline.browser.triggers.CreateBrowserTriggerResult;
import qline.browser.triggers.CreateBrowserTriggerSelector;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.ConfigTableFieldACTION;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableFieldVIS;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

/**
 * One object serves both as the menu action handler and as the reader of that action's column
 * parameters, both keyed by APPEND_BROWSER_MENU_ACTION.
 */
public class AppendBrowserMenuActionTrigger implements ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin, TriggerSet {

	// pola z parametrami
	private ReadOnlyRecord params;
	private Window parentWindow;
	private ModalParent mp;
	private String mainTabName;	

	private TriggerPluginHandle actHand;
	private TriggerPluginHandle parHand;
	private TriggerPluginHandle bmHand;

	/**
	 * Stays false until prepareBrowser; refreshBrowser clears it while working, so a change
	 * callback fired during a refresh returns at once.
	 */
	private boolean canRefresh;
	private RecordEditWindow recEdit;
	/**
	 * Names read from params FLT0, FLT1, ... up to the first missing index; these fields filter by
	 * prefix.
	 */
	private Array narrowFields;
	/**
	 * Names read from params TB_FLT0, TB_FLT1, ...; these fields filter by a begin/end range.
	 */
	private Array topbottomFields;
	/**
	 * Field id to the VIS column value it had in the tab definition before this run changed it.
	 */
	private Record visibleFields;
	
	public static final String APPEND_BROWSER_MENU_ACTION = "APPEND_BROWSER";
	private static final String PARAMS_PREFIX = "AppendBrowser";
	private static final Point WINDOW_POINT = new Point(50, 50);

	/**
	 * Only the menu action and its column parameters are registered here. The browser-creation
	 * hook is registered on each run and released at its end.
	 */
	@Override
	public void register() {
		actHand = TriggerManager.register(new RunMenuActionTriggerSelector(APPEND_BROWSER_MENU_ACTION), this, false);
		parHand = TriggerManager.register(new ColumnActionTriggerSelector(APPEND_BROWSER_MENU_ACTION), this, false);
	}

	@Override
	public void unRegister() {
		TriggerManager.unregister(actHand);
		TriggerManager.unregister(parHand);
	}

	@Override
	public RunMenuActionTriggerResult runMenuAction(String actionId, Object par, ModalParent mp, Window parentWindow, MenuAction menuaction) {
		// par must be a ReadOnlyRecord holding TAB, BROWSER_TAB, optional CHANGE_POS_PROC and the
		// FLTn and TB_FLTn entries.
		params = (ReadOnlyRecord) par;
		this.parentWindow = parentWindow;
		this.mp = mp;
		mainTabName = params.getString("TAB");
		BrowserChangePosProc changePosProc = null;
		
		// change pos proc
		if(params.get("CHANGE_POS_PROC")!=null)
			changePosProc = (BrowserChangePosProc) ConfigTableFieldACTION.createClassInstance(params.getString("CHANGE_POS_PROC"));

		// fields
		narrowFields = new Array();
		ReadOnlyArray fields = params.getFields();
		// The field count only bounds the loop; it stops at the first gap, so FLT0, FLT1 and FLT3
		// give just the first two names.
		for (int i = 0; i < fields.getSize(); i++) {
			String name = "FLT" + i;
			String fldname = params.getString(name);
			if (fldname == null)
				break;
			narrowFields.add(params.getString(name));
		}

		topbottomFields = new Array();
		ReadOnlyArray tbfields = params.getFields();
		for (int i = 0; i < tbfields.getSize(); i++) {
			String name = "TB_FLT" + i;
			String fldname = params.getString(name);
			if (fldname == null)
				break;
			topbottomFields.add(params.getString(name));
		}
		
		// Needs narrowFields and topbottomFields filled first. It captures their configured VIS so it can be put back
		// after the window closes.
		initVisibleFields();

		// Hooks creation of the BROWSER_TAB browser so it starts with the saved filter applied. It
		// must be registered before startBrowser builds the window, and is released once the window
		// closes, so that no later browser on that TAB (a QBF browser, say) gets this filter.
		bmHand = TriggerManager.register(new CreateBrowserTriggerSelector(params.getString("BROWSER_TAB")), new CreateMainBrowserTriggerPlugin(this, changePosProc), false);
		startBrowser();	
		TriggerManager.unregister(bmHand);
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}

	
	@Override
	public ColumnActionTriggerResult readActionParams(String actionident, Tokenizer tokenizer) {
		// Parses this action's parameter record from the configuration tokenizer.
		return new ColumnActionTriggerResult(ConfigTableFieldACTION.readRecordParams(tokenizer));
	}
	
	// triggery RecEdit
	private class CreateMainBrowserTriggerPlugin implements CreateBrowserTriggerPlugin {
		
		private Object funcMan;
		private BrowserChangePosProc changePosProc;

		public CreateMainBrowserTriggerPlugin(Object funcMan, BrowserChangePosProc changePosProc) {
			this.funcMan = funcMan;
			this.changePosProc = changePosProc;
		}

		@Override
		public CreateBrowserTriggerResult runCreateBrowser(BrowserWindow bw) {
			ReadOnlyRecord fltRec = prepareFilter();
			Narrower narrower = buildNarrower(fltRec);
			bw.getTableSource().getOrderManager().setAppendOrder(true);
			bw.setNarrower(narrower, 3);
			bw.setSaveConfig("ALL");
			if(changePosProc != null) {
				changePosProc.setBrowserWindow(bw);
				bw.setChangePosProc(changePosProc);
			}

			prepareReceditVisibility(fltRec);
			return CreateBrowserTriggerResult.RESULT;
		}
	}

	/**
	 * recEdit must exist before prepareBrowser attaches callbacks to its params, and runRecedit
	 * comes last because it blocks until the window closes.
	 */
	private void startBrowser() {
		initRecedit();
		prepareBrowser();
		runRecedit();
	}

	/**
	 * Builds the record edit on the TAB definition and fills it with the filter saved by the last
	 * run for this TAB, or with defaults from initFilter when none is stored.
	 */
	void initRecedit() {
		// init recdef
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(Application.app.getTabDefinitionBlock(mainTabName));
		
		// get pure record and make lookups
		ReadOnlyRecord rr = (ReadOnlyRecord) Application.app.getParamsEngine().get(PARAMS_PREFIX + "." + mainTabName, true);
		Record swapRec = initFilter(rr);
		recdef.runLookups(swapRec, Application.app);
		
		// init recedit
		recEdit =  new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_MODIFY, parentWindow);
		recEdit.setTransaction(null);
		// Removes the F1 key shortcut from the window's frame.
		recEdit.getFrame().removeKeyShortcut(new KeyShortcut(0, Input.VK_F1));
		
		// install lookups
		recEdit.setRecord(swapRec);
	}

	void runRecedit() {
		BrowserWindow bw = (BrowserWindow)recEdit.getFieldControlManager().getFieldControl("APPEND_BROWSER");
		recEdit.setPropertiesProc(propertiesProc);
		// Blocks until the user closes the window; everything after runs on close.
		recEdit.runAtPoint(mp, parentWindow, WINDOW_POINT);
		// Only the filter fields are saved, so the next run's initFilter gets a record with just
		// those keys.
		Record rec = new Record();
		fillNarrowFields(rec, recEdit.getRecordManager().getCurrentRecord());
		// Makes sure an AppendBrowser entry exists before the per-TAB child key is stored.
		Application.app.getParamsEngine().tryPut(PARAMS_PREFIX, FinalRecord.ZERO, true);
		Application.app.getParamsEngine().put(PARAMS_PREFIX + "." + mainTabName, rec, true);
		restoreVisibleFields();
	}

	/**
	 * A field absent from the source is stored with whatever from.get returns for it.
	 */
	void fillNarrowFields(Record to, ReadOnlyRecord from) {
		for (int i = 0; i < narrowFields.getSize(); i++) {
			String name = narrowFields.getString(i);
			to.put(name, from.get(name));
		}
		for (int i = 0; i < topbottomFields.getSize(); i++) {
			String name = topbottomFields.getString(i);
			to.put(name, from.get(name));
		}
	}

	/**
	 * Hooks proc to every filter field's param, so editing any of them triggers it.
	 */
	void prepareReaction(Runnable proc) {
		ReadOnlyArray filterFields = narrowFields.appendArray(topbottomFields);
		for (int i = 0; i < filterFields.getSize(); i++) {
			String name = filterFields.getString(i);
			Param p = recEdit.getParamManager().getOrCreateRecordParam(name);
			p.addChangeProc(proc);
		}
	}

	void prepareBrowser() {
		canRefresh = true;

		// callbacki
		prepareReaction(new MethodProc(this, "refreshBrowser")); // wymus
		// odswiezenie
		// filtra na
		// zmianie
	}

	/**
	 * prepareFilter leaves out fields without a value, so this keeps only fields that actually
	 * filter.
	 */
	private Array removeEmptyFields(ReadOnlyArray fields, ReadOnlyRecord rec) {
		Array arr = new Array();
		for (int i = 0; i < fields.getSize(); i++) {
			String fldname = fields.getString(i);
			if (rec.get(fldname) != null)
				arr.add(fldname);
		}
		return arr;
	}

	/**
	 * Starts from BasicNarrower, wraps a PrefixNarrower when any FLT field is configured (even if
	 * all are empty), then a TopBottomNarrower when any TB_FLT field has a value.
	 */
	private Narrower buildNarrower(ReadOnlyRecord fltRec) {

		Array newEmptyFields = removeEmptyFields(narrowFields, fltRec);
		Narrower narrower = new BasicNarrower();
		if (narrowFields.getSize() > 0) {
			narrower = new PrefixNarrower(narrower, newEmptyFields, fltRec.makeFinal());
		}

		Record tbfltEndRec = new Record();
		Record tbfltBeginRec = new Record();
		Array tbFields = removeEmptyFields(topbottomFields, fltRec);
		for (int i = 0; i < tbFields.getSize(); i++) {
			// TODO tylko STRING?
			String field = tbFields.getString(i);
			tbfltBeginRec.put(field, fltRec.getString(field));
			// Each range runs from the value to the value followed by "/z"; for "AB" that is begin
			// "AB", end "AB/z".
			tbfltEndRec.put(field, fltRec.getString(field) + "/z");
		}

		if (tbFields.getSize() > 0) {
			narrower = new TopBottomNarrower(narrower, tbFields, tbfltBeginRec.makeFinal(), tbfltEndRec.makeFinal());
		}
		return narrower;
	}

	/**
	 * Public because MethodProc invokes it by name on every filter field change.
	 */
	public void refreshBrowser() {
		if (!canRefresh)
			return;
		canRefresh = false;
		BrowserWindow bw = (BrowserWindow)recEdit.getFieldControlManager().getFieldControl("APPEND_BROWSER");

		// init narrower
		ReadOnlyRecord fltRec = prepareFilter();
		// Visibility is reset to the new filter before the browser gets its new narrower.
		prepareReceditVisibility(fltRec);
		Narrower narrower = buildNarrower(fltRec);

		recEdit.getRecordEditBrowserManager().enableUpdaters();
		bw.setNarrower(narrower, 1);
		canRefresh = true;
	}
	
	/**
	 * Snapshot of each narrow and top/bottom field's VIS column in the browser's record edit definition, taken
	 * before any run changes it.
	 */
	private void initVisibleFields() {
		// The tab definition lines are changed in place by putColumn, which is why the values are
		// snapshotted here and written back by restoreVisibleFields.
		BrowserTabDefBlock btdf = new BrowserTabDefBlock(Application.app.getTabDefinitionBlock(params.getString("BROWSER_TAB")));
		TabDefinitionBlock tabDef = btdf.getRecordEditBlock(Application.app.getConfigHolder()).getTabDefinitionBlock();
		visibleFields = new Record();
		ReadOnlyArray visFields = narrowFields.appendArray(topbottomFields);
		for(int i=0;i<visFields.getSize();i++) {
			String id = visFields.getString(i);
			visibleFields.put(id, tabDef.getTableLine(id).getColumnOrDefault("VIS"));
		}
	}
	
	/**
	 * Puts back the VIS snapshot once the window closes, so this run's visibility changes do not
	 * stay in the tab definition.
	 */
	private void restoreVisibleFields() {
		BrowserTabDefBlock btdf = new BrowserTabDefBlock(Application.app.getTabDefinitionBlock(params.getString("BROWSER_TAB")));
		TabDefinitionBlock tabDef = btdf.getRecordEditBlock(Application.app.getConfigHolder()).getTabDefinitionBlock();
		ReadOnlyArray visFields = narrowFields.appendArray(topbottomFields);
		for(int i=0;i<visFields.getSize();i++) {
			String id = visFields.getString(i);
			tabDef.getTableLine(id).putColumn("VIS", visibleFields.get(id));		
		}
	}
	
	/**
	 * Resets every narrow and top/bottom field to its captured VIS, then sets VIS to 2 only for fields that
	 * currently have a filter value.
	 */
	private void prepareReceditVisibility(ReadOnlyRecord fltRec) {
		BrowserTabDefBlock btdf = new BrowserTabDefBlock(Application.app.getTabDefinitionBlock(params.getString("BROWSER_TAB")));
		TabDefinitionBlock tabDef = btdf.getRecordEditBlock(Application.app.getConfigHolder()).getTabDefinitionBlock();
		
		ReadOnlyArray visFields = narrowFields.appendArray(topbottomFields);
		for(int i=0;i<visFields.getSize();i++) {
			String id = visFields.getString(i);
			tabDef.getTableLine(id).putColumn("VIS", visibleFields.get(id));		
		}
		
		// fltRec holds only fields that have a filter value, so fields left empty keep their
		// captured VIS.
		ReadOnlyArray arr = fltRec.getFields();
		for(int i=0;i<arr.getSize();i++) {
			String id = arr.getString(i);
			tabDef.getTableLine(id).putColumn("VIS", new ConfigTableFieldVIS(2));		
		}		
	}

	/**
	 * A stored record is copied as is. Otherwise each narrow field gets an empty default: 0 for
	 * mask MASK_LLIST, "" for type TYPE_STRING, and null for types TYPE_INT and TYPE_DOUBLE. Other types are left out.
	 */
	private Record initFilter(ReadOnlyRecord r) {
		// r is the record saved by an earlier run for this TAB, null if there is none.
		if(r != null)
			return new Record(r);
		TabDefinitionBlock recdef = Application.app.getTabDefinitionBlock(params.getString("TAB"));
		Record fltRec = new Record();
		// Only FLT fields get defaults here; TB_FLT fields start absent.
		for (int i = 0; i < narrowFields.getSize(); i++) {
			String name = narrowFields.getString(i);
			int type = ((ConfigTableFieldTYPE) recdef.getTableLine(name).getColumnOrDefault("TYPE")).getType();
			ConfigTableFieldMASK maskObj = (ConfigTableFieldMASK) recdef.getTableLine(name).getColumnOrDefault("MASK");
			
			if (maskObj!=null && maskObj.getMask() == ConfigTableFieldMASK.MASK_LLIST)	
				fltRec.put(name, 0);
			else if (type == ConfigTableFieldTYPE.TYPE_STRING)
				fltRec.put(name, "");
			else if (type == ConfigTableFieldTYPE.TYPE_INT)
				fltRec.put(name, null);
			else if (type == ConfigTableFieldTYPE.TYPE_DOUBLE)
				fltRec.put(name, null);
		}
		return fltRec;
	}

	/**
	 * Copies the record edit's current params into curRec and keeps only fields that carry a
	 * filter value: an empty string, an LLIST value of 0 or a null number is left out, as is any
	 * field of another type.
	 */
	private ReadOnlyRecord prepareFilter() {
		TabDefinitionBlock recdef = Application.app.getTabDefinitionBlock(params.getString("TAB"));
		Record curRec = new Record();
		recEdit.getParamManager().writeRecord(curRec);
		Record fltRec = new Record();
		ReadOnlyArray filterFields = narrowFields.appendArray(topbottomFields);
		for (int i = 0; i < filterFields.getSize(); i++) {
			String name = filterFields.getString(i);
			int type = ((ConfigTableFieldTYPE) recdef.getTableLine(name).getColumnOrDefault("TYPE")).getType();
			ConfigTableFieldMASK maskObj = (ConfigTableFieldMASK) recdef.getTableLine(name).getColumnOrDefault("MASK");
			
			if (maskObj!=null && maskObj.getMask() == ConfigTableFieldMASK.MASK_LLIST) {
				// For mask MASK_LLIST fields, 0 means no filter. Other values are shifted down by one,
				// e.g. 3 becomes 2.
				if (curRec.getInt(name,0) != 0)
					fltRec.put(name, curRec.getInt(name) - 1);
			} else if (type == ConfigTableFieldTYPE.TYPE_STRING) {
				if (!curRec.getString(name,"").equals("")) 
					fltRec.put(name, curRec.getString(name));
			} else if (type == ConfigTableFieldTYPE.TYPE_INT) {
				if(curRec.get(name)!=null)
					fltRec.put(name, curRec.getInt(name));
			} else if (type == ConfigTableFieldTYPE.TYPE_DOUBLE) {
				if(curRec.get(name)!=null)
					fltRec.put(name, curRec.getDouble(name));
			}
		}
		return fltRec;
	}
	
	/**
	 * MethodProc calls _runProperties by name, so that method must stay public and keep its name.
	 */
	private final MethodProc propertiesProc = new MethodProc(this, "_runProperties");
	public void _runProperties() {
		BrowserWindow bw = (BrowserWindow)recEdit.getFieldControlManager().getFieldControl("APPEND_BROWSER");
		bw._runProperties();
	}
}

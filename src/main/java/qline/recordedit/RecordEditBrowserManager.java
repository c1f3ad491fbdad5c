/*
 * Creates and refreshes browser windows for the fields of a record edit tab definition, and owns
 * the RecordEditTableUpdater objects built from BASEFUN columns. setForeignManagers must be called
 * before browsers are created, refreshed or updaters run, because it supplies recmgr and parmgr
 * and builds the updaters map. Every browser is built against the record manager's current record.
 * Each create method returns null when there is no current record.
 */
package qline.recordedit;

import qline.basics.FinalArray;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;
import qline.browser.BrowserWindow;
import qline.browser.EditableBrowserWindow;
import qline.browser.MultiRecordEditBrowserWindow;
import qline.browser.TableSource;
import qline.config.ConfigTableFieldBASEFUN;
import qline.database.Transaction;
import qline.qwindows.engine.Window;

public class RecordEditBrowserManager implements BrowserManager {

	private RecordEditTabDefBlock retdb;

	private Window parentWin;

	private RecordEditRecordManager recmgr;

	private RecordEditParamsManager parmgr;

	protected RecordEditFieldAssociatedActionManager fldactmgr;
	
	/**
	 * Keyed by each BASEFUN's evh field, not by the field that holds the column. getUpdater
	 * therefore finds an updater only for a field id that some BASEFUN names as its evh field.
	 */
	private HashTable updaters;

	/**
	 * Holds the plain and editable browsers by field id so they can be refreshed. Multi-record
	 * edit browsers are not put here, so refreshBrowser returns early for them.
	 */
	private HashTable browsers;

	public RecordEditBrowserManager(RecordEditTabDefBlock retdb,
			Window parentWin) {
		this.retdb = retdb;
		this.parentWin = parentWin;
		browsers = new HashTable();
	}

	public void setParentWin(Window parentWin) {
		this.parentWin = parentWin;
	}

	public void setForeignManagers(RecordEditRecordManager recmgr, RecordEditParamsManager parmgr, RecordEditFieldAssociatedActionManager  fldactmgr) {
		this.recmgr = recmgr;
		this.parmgr = parmgr;
		this.fldactmgr = fldactmgr;
		// Updaters are built here rather than in the constructor because each one needs parmgr.
		createUpdaters();
	}
	
	private void createUpdaters() {
		updaters = new HashTable();
		ReadOnlyArray fields = retdb.getTabDefinitionBlock().getAllTableFields();
		for(int i = 0; i < fields.getSize(); i++) {
			String fieldId = fields.getString(i);
			ConfigTableFieldBASEFUN ctfb = (ConfigTableFieldBASEFUN)retdb
					.getTabDefinitionBlock().getTableLine(fieldId).getColumn(
							"BASEFUN");
			if(ctfb != null)
				addBaseFun(fieldId, ctfb);

		}
	}

	public RecordEditTableUpdater getUpdater(String fieldId) {
		return (RecordEditTableUpdater)updaters.get(fieldId);
	}

	private void addBaseFun(String fieldId, ConfigTableFieldBASEFUN ctfb) {
		RecordEditTableUpdater recupd = (RecordEditTableUpdater)updaters
				.get(ctfb.getEvhField());
		// BASEFUN columns naming the same evh field share one updater, and each adds its own
		// updater field to it.
		if(recupd == null) {
			recupd = new RecordEditTableUpdater(parmgr, retdb.getTabDefinitionBlock());
			updaters.put(ctfb.getEvhField(), recupd);
		}
		// Once any of those columns is a recounting one, the shared updater keeps recounting
		// always.
		if(ctfb.isRecountingBaseFun())
			recupd.setRecountAlways(true);
		recupd.addUpdaterField(ctfb);
	}

	/**
	 * Builds a browser with the updater attached, opens its table source, then disposes the table
	 * and its transaction at once. The browser is never shown or stored.
	 */
	public void runUpdater(String fieldId) {
		if(getUpdater(fieldId) != null) {
			BrowserWindow bro = retdb.createBrowser(fieldId, recmgr.getCurrentRecord(),
					getUpdater(fieldId));
			TableSource tableSource = bro.getTableSource();
			Transaction tr = null;
			tr = bro.getTableSource().getTransaction();
			tableSource.openTable();
			tableSource.disposeTable();
			tableSource.disposeTransaction();
		}
	}

	public void runUpdaters() {
		ReadOnlyArray arr = retdb.getTabDefinitionBlock().getAllTableFields();
		for(int i = 0; i < arr.getSize(); i++)
			runUpdater(arr.getString(i));
	}

	public void enableUpdaters() {
		ReadOnlyArray arr = updaters.getKeys();
		for(int i = 0; i < arr.getSize(); i++)
			getUpdater(arr.getString(i)).enableRecount();
	}

	public BrowserWindow createBrowser(String fieldId) {
		if(recmgr.getCurrentRecord() == null)
			return null;
		BrowserWindow bro = retdb.createBrowser(fieldId, recmgr.getCurrentRecord(),
				getUpdater(fieldId));
		// An empty flags array is passed so the pasted browser is set up with no button flags. It
		// is disabled and made a modal child of parentWin.
		int[] flags = new int[0];
		bro.setButtonsFlags(flags);
		bro.disable();
		bro.setPastedMode();
		bro.setChildrenModalParent(parentWin);
		parentWin.addChild(bro);
		// Runs the field's control-param change procedures after the browser is added to the
		// window. The browser is not yet in browsers at that point, so a refreshBrowser call made
		// from those procedures skips it.
		parmgr.getOrCreateControlParam(fieldId).runChangeProc();
		browsers.put(fieldId, bro);
		return bro;
	}

	public void refreshBrowsers(FinalArray fields) {
		for(int i = 0; i < fields.getSize(); i++)
			refreshBrowser(fields.getString(i));
	}

	public void refreshBrowser(String fieldId) {
		refreshBrowserWindow(fieldId, (BrowserWindow)browsers.get(fieldId));
	}

	private void refreshBrowserWindow(String fieldId, BrowserWindow bw) {
		if(bw == null)
			return;
		// Skips browsers whose frame has no root, and does nothing while there is no current
		// record.
		if(!bw.getFrame().hasRoot())
			return;
		if(recmgr.getCurrentRecord() == null)
			return;
		RecordEditTableUpdater retu = getUpdater(fieldId);
		// Recount is enabled before the refresh so that the updater takes part in it.
		if(retu != null) {
			retu.enableRecount();
		}
		retdb.refreshBrowser(fieldId, recmgr.getCurrentRecord(), bw);

	}

	public void refreshVariantBrowser(String fieldId) {
		if(recmgr.getCurrentRecord() == null)
			return;
		// Refreshes every browser field that the tab definition lists as a variant of fieldId.
		// Fields with no stored browser are skipped inside refreshBrowser.
		FinalArray fields = retdb.getVariantBrowserFields(fieldId);
		for(int i = 0; i < fields.getSize(); i++) {
			refreshBrowser(fields.getString(i));
		}
	}
	
	
	
	public EditableBrowserWindow createEditableBrowser(String fieldId) {
		if(recmgr.getCurrentRecord() == null)
			return null;
		EditableBrowserWindow bro = retdb.createEditableBrowser(fieldId, recmgr.getCurrentRecord(),
				getUpdater(fieldId));
		int[] flags = new int[0];
		bro.setButtonsFlags(flags);
		bro.disable();
		bro.setPastedMode();
		bro.setChildrenModalParent(parentWin);
		parentWin.addChild(bro);
		parmgr.getOrCreateControlParam(fieldId).runChangeProc();
		browsers.put(fieldId, bro);
		return bro;
	}

	public MultiRecordEditBrowserWindow createMultiRecordEditBrowser(String fieldId) {
		if(recmgr.getCurrentRecord() == null)
			return null;
		MultiRecordEditBrowserWindow bro = retdb.createMultiRecordEditBrowserWindow(fieldId, recmgr.getCurrentRecord(),
				getUpdater(fieldId));
		int[] flags = new int[0];
		bro.setButtonsFlags(flags);
		bro.disable();
		bro.setPastedMode();
		bro.setChildrenModalParent(parentWin);
		parentWin.addChild(bro);
		parmgr.getOrCreateControlParam(fieldId).runChangeProc();
		return bro;
	}
}

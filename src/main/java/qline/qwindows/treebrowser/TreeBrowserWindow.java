/*
 * Shows the records of one table as a tree in a closable window, where a child record's
 * childFieldId holds the parentFieldId value of its parent. A toolbar offers insert, insert under
 * the selected node, delete and modify, and a list picks one of the configured orderings. The
 * public constructors build the root node, init then wires change procedures on the shared Params
 * and lays out the STreeWindow. Each edit runs in its own transaction opened from the base table's
 * node. The run* edit methods then call refresh, which flushes the root's cached children and
 * redraws the tree. When the parent window is a BrowserWindow, selection changes and edits also
 * reposition or repaint that browser.
 */
package qline.qwindows.treebrowser;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.config.ConfigOrderObject;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.qwindows.STreeWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Button;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.bricks.LineListEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class TreeBrowserWindow extends ClosableWindow {
	/**
	 * Read once when the class loads: the ToolbarWaitTime entry of the application's BubbleHelp
	 * record, falling back to an empty Record and then to 500 when either is missing.
	 */
	private static int HELP_WAIT_TIME = ((ReadOnlyRecord)Application.app.getAppParams().get("BubbleHelp",new Record())).getInt("ToolbarWaitTime",500);
	/**
	 * Gates both changeSelected and tryRefreshBrowser; both still also require the parent to be a
	 * BrowserWindow.
	 */
	private static final boolean BROWSER_FOLLOW = true;

	private final int WIN_WIDTH = 400;
	private final int WIN_HEIGHT = 500;

	/**
	 * Index into the list built by getOrders, so 0 selects the first shown ordering at start.
	 */
	private final int ORDERING_STANDARD = 0;	
	private final int ORDERING_ALPHA = 1;
	
	/**
	 * Fields of the current ordering, set by getFirstAvaibleOrder and replaced by changeOrderNo.
	 */
	private ReadOnlyArray order;
	private Param orderNo = new Param(ORDERING_STANDARD);
	private Param treeRoot=new Param();
	private Param selectedTreeElement=new Param();
	private STreeWindow s3w;
	private BrowserTabDefBlock btdb;
	private String childFieldId;
	private String parentFieldId;

	/**
	 * getOrders reads btdb and childFieldId, so both must be assigned before the first order is
	 * chosen on the last line.
	 */
	private TreeBrowserWindow (BrowserTabDefBlock btdb, String parentFieldId, String childFieldId) {
		super ("RECORDTREE");
		this.btdb=btdb;
		this.parentFieldId = parentFieldId;
		this.childFieldId = childFieldId;
		this.order = getFirstAvaibleOrder();
	}
	
	//konstruktor dla wejscia z listy
	public TreeBrowserWindow (BrowserTabDefBlock btdb, String parentFieldId, String childFieldId, RecordNodeDecorator descCreator, int id, boolean straightBranch) {
		// The Pair holds the root on the left and the node for record id on the right; that node
		// is marked selected and stored before init registers changeSelected, so this initial
		// selection does not trigger it.
		this (btdb, parentFieldId, childFieldId);
		this.getModalParentFromWindow(this);
		Pair p = RecordNode.createRootWithBranch(this, btdb.getTabDefinitionBlock(), parentFieldId, childFieldId, descCreator, id, straightBranch);
		treeRoot.set(p.getLeft());
		((RecordNode)p.getRight()).setSelected(true);
		selectedTreeElement.set(p.getRight());
		init(btdb, parentFieldId, childFieldId, descCreator, straightBranch);
	}
	
	//konstruktor dla wejscia bez listy
	public TreeBrowserWindow (BrowserTabDefBlock btdb, String parentFieldId, String childFieldId, RecordNodeDecorator descCreator, Object nullVal, boolean straightBranch) {
		this (btdb, parentFieldId, childFieldId);
		getModalParentFromWindow(this);
		// Builds only the root from nullVal and leaves selectedTreeElement empty.
		RecordNode r = RecordNode.createRoot (this, btdb.getTabDefinitionBlock(), nullVal, parentFieldId, childFieldId, descCreator);
		treeRoot.set(r);
		init(btdb, parentFieldId, childFieldId, descCreator, straightBranch);
	}
		
	public void init (BrowserTabDefBlock btdb, String parentFieldId, String childFieldId, RecordNodeDecorator descCreator, boolean straightBranch) {
		this.setTitle(btdb.getTitle());
				
		orderNo.addChangeProc(new MethodProc (this,"changeOrderNo"));
		selectedTreeElement.addChangeProc(new MethodProc (this, "changeSelected"));		
		// The tree view shares treeRoot and selectedTreeElement, so a click in it writes
		// selectedTreeElement and runs changeSelected.
		s3w=new STreeWindow (treeRoot,selectedTreeElement,false,true,true);
		s3w.setDblClickProc(new MethodProc(this,"doubleClick"));
		
		PrefSizePanel psp = new PrefSizePanel ();
		psp.defineHeight(WIN_HEIGHT);
		psp.defineWidth(WIN_WIDTH);
		psp.setChild(new ScrollPanel (s3w,3));
		
		SerialPanel buttons=new SerialPanel (SerialPanel.VERT);
		buttons.setGap(new Dimension (4,4));
		buttons.add(new Button (new Action (new MethodProc(this,"clickOK"),true,
		Application.app.translate("QM_LABELS","OK"))));
		
		// The horizontal row holds the toolbar, the ordering list and the fixed 400x500 scrolling
		// tree, in that order.
		SerialPanel sp=new SerialPanel (SerialPanel.HORIZ);
		sp.add(getToolBar());
		sp.add(getOrdersBar());		
		sp.add(psp);
		
		frame.setChild(new Panel3d (sp,Graph3d.LOWERED_TOOLBAR,2));
	}
	
	public void runInsertNew() {
		doInsert(null);
		refresh();
	}
	
	public void runInsertInBranch() {
		// The root node has no record, so it counts as no selection; otherwise the selected
		// record's parentFieldId value becomes the new record's link value.
		RecordNode rn = (RecordNode) selectedTreeElement.get();
		if (rn==null || rn.isRoot())
			showInfo(Application.app.translate("QLINE","Aby doda\u0107 pozycj\u0119 podrz\u0119dn\u0105, /nnale\u017cy najpierw wybra\u0107 pozycj\u0119 nadrz\u0119dn\u0105"));
		else				
			doInsert(rn.getRecord().get(parentFieldId));
		refresh();
	}
	
	public void runModify() {		
		RecordNode rn = (RecordNode) selectedTreeElement.get();
		if (rn==null || rn.isRoot())
			showInfo(Application.app.translate("QLINE","Nie ma bie\u017c\u0105cego rekordu"));
		else				
			doModify(rn.getRecord());
		refresh();
	}

	public void runView() {
		RecordNode rn = (RecordNode) selectedTreeElement.get();
		if (rn==null || rn.isRoot())
			showInfo(Application.app.translate("QLINE","Nie ma bie\u017c\u0105cego rekordu"));
		else				
			doView(rn.getRecord());
	}
	
	public void runDelete() {		
		RecordNode rn = (RecordNode) selectedTreeElement.get();
		if (rn==null || rn.isRoot())
			showInfo(Application.app.translate("QLINE","Nie ma bie\u017c\u0105cego rekordu"));
		else {				
			if (showQuestion(Application.app.translate("QLINE","Czy na pewno usun\u0105\u0107 t\u0119 pozycj\u0119?")))
				doDelete(rn.getRecord());
		}
		refresh();
	}

	/**
	 * A null parentFieldVal inserts a record with no preset link value; a non-null value is
	 * written into childFieldId before recountAll runs.
	 */
	private void doInsert (Object parentFieldVal) {
		Transaction tr=Application.app.getBaseTabDefBlock(btdb.getBaseTableName()).getBaseNode().createTransaction();
		Table t = tr.openTable (btdb.getBaseTableName(), Array.createArray("ID"));		
		Record r=t.newRecord();
		if (parentFieldVal!=null) r.put(childFieldId, parentFieldVal);
		RecordEditTabDefBlock recTab=btdb.getRecordEditBlock(Application.app.getConfigHolder());
		recTab.setTransaction(tr);
		r=recTab.recountAll (r, false);
		//zabezpieczenie pozycji wybranych z listy
		if (parentFieldVal!=null && (r.get(childFieldId)==null || !r.get(childFieldId).equals(parentFieldVal))) {
			showInfo (Application.app.translate("QLINE", "Nie mo\u017cna doda\u0107 pozycji podrz\u0119dnej do pozycji, kt\u00f3r\u0105 wybrano!"));
			t.dispose();
			tr.dispose();
			return;
		}
		RecordEditWindow rew=new RecordEditWindow (recTab,false,RecordEditWindow.EDIT_STATUS_INSERT);
		rew.setTransaction(tr);
		rew.setRecord(r);
		rew.runCenter(this);
		// Only exit status RecordEditWindow.EXIT_STATUS_F10 writes the record. Any other status disposes the transaction without
		// accepting it.
		if (rew.getExitStatus()==RecordEditWindow.EXIT_STATUS_F10) {
			// The table is disposed before the transaction is accepted, and in both branches the
			// transaction is disposed afterwards.
			t.add(rew.getResult());
			t.dispose();
			tr.acceptTransaction();
		}
		else
			t.dispose();
		tr.dispose();
		tryRefreshBrowser();
	}

	/**
	 * The record is recounted before editing, and the table is opened only when the edit ends with
	 * F10, then positioned by ID so modify replaces that row.
	 */
	private void doModify (ReadOnlyRecord r) {		
		Transaction tr=Application.app.getBaseTabDefBlock(btdb.getBaseTableName()).getBaseNode().createTransaction();
		RecordEditTabDefBlock recTab=btdb.getRecordEditBlock(Application.app.getConfigHolder());
		recTab.setTransaction(tr);
		r=recTab.recountAll (r, false);		
		RecordEditWindow rew=new RecordEditWindow (recTab,false,RecordEditWindow.EDIT_STATUS_MODIFY);
		rew.setTransaction(tr);
		rew.setRecord(r);
		rew.runCenter(this);
		if (rew.getExitStatus()==RecordEditWindow.EXIT_STATUS_F10) {
			Table t = tr.openTable (btdb.getBaseTableName(), Array.createArray("ID"));
			if (!t.search(r.get("ID"))) {
				t.dispose();
				tr.dispose();
				Basic.error("Record not found");
			}
			t.modify(rew.getResult());
			t.dispose();
			tr.acceptTransaction();
		}
		tr.dispose();
		tryRefreshBrowser();
	}

	/**
	 * No confirmation is asked here; runDelete asks before calling this. search positions the
	 * table on the row that delete removes.
	 */
	private void doDelete (ReadOnlyRecord r) {
		Transaction tr=Application.app.getBaseTabDefBlock(btdb.getBaseTableName()).getBaseNode().createTransaction();
		Table t = tr.openTable (btdb.getBaseTableName(), Array.createArray("ID"));
		if (!t.search(r.get("ID"))) {
			t.dispose();
			tr.dispose();
			Basic.error("Record not found");
		}
		t.delete();
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
		tryRefreshBrowser();
	}
	
	/**
	 * The transaction only serves the edit window in view mode and is disposed without being
	 * accepted.
	 */
	private void doView (ReadOnlyRecord r) {
		Transaction tr=Application.app.getBaseTabDefBlock(btdb.getBaseTableName()).getBaseNode().createTransaction();
		RecordEditTabDefBlock recTab=btdb.getRecordEditBlock(Application.app.getConfigHolder());
		recTab.setTransaction(tr);
		r=recTab.recountAll (r, false);		
		RecordEditWindow rew=new RecordEditWindow (recTab,false,RecordEditWindow.EDIT_STATUS_VIEW);
		rew.setTransaction(tr);
		rew.setRecord(r);
		rew.runCenter(this);		
		tr.dispose();
	}
	
	//metoda wywolywana przez procedure STreeWindow podczas podwojnego klikniecia
	public void doubleClick () {
		runView();
	}
	
	/**
	 * Moves the parent browser's table to the selected record and repaints it, so the list follows
	 * the tree.
	 */
	public void changeSelected () {
		RecordNode rn = (RecordNode) selectedTreeElement.get();
		if (rn!=null && BROWSER_FOLLOW && parent instanceof BrowserWindow) {
			Table t = ((BrowserWindow) parent).getTable();
			t.search(rn.getRecord());
			((BrowserWindow) parent).refreshAll();
		}

	}
	
	private void tryRefreshBrowser () {
		if (BROWSER_FOLLOW && parent instanceof BrowserWindow)
			((BrowserWindow) parent).refreshAll();
	}

	public void clickOK () {
		this._runClose();
	}

	public void refresh () {
		// The root may be null, in which case only the tree view is refreshed.
		if ((RecordNode)treeRoot.get()!=null)
			((RecordNode)treeRoot.get()).flushChildrenCache();
		s3w.refresh();
	}
	
	private void showInfo (String info) {
		MessageWindow mw=new MessageWindow (Application.app.translate("QLINE","QLINE"), info,
		MessageWindow.STYLE_OK);
		mw.runCenter(this);
	}
	
	private boolean showQuestion (String question) {
		MessageWindow mw=new MessageWindow (Application.app.translate("QLINE","QLINE"), question,
		MessageWindow.STYLE_YES_NO);
		mw.runCenter(this);
		// Only result MessageWindow.YES counts as yes. Any other way of closing the question counts as no.
		if (mw.getResult()==MessageWindow.YES)
			return true;
		else
			return false;		
	}
	
	private Component getToolBar () {
		SerialPanel sp=new SerialPanel (SerialPanel.VERT);
		
		// Buttons appear only for actions configured in the browser's action lines; INSERT adds
		// two buttons, top-level and child.
		if (btdb.getBrowserConfigActionLines().hasAction("INSERT")) {
			sp.add(getButton(new MethodProc(this,"runInsertNew"),
			Application.app.translate("QLINE","dodaj pozycj\u0119"),"icon/treebrowser/insert.png"));
			sp.add(getButton(new MethodProc(this,"runInsertInBranch"),
			Application.app.translate("QLINE","dodaj pozycj\u0119 podrz\u0119dn\u0105"),"icon/treebrowser/insert_child.png"));			
		}
	
		if (btdb.getBrowserConfigActionLines().hasAction("DELETE")) {
			sp.add(getButton(new MethodProc(this,"runDelete"),
			Application.app.translate("QLINE","usu\u0144 pozycj\u0119"),"icon/treebrowser/delete.png"));
		}
		
		if (btdb.getBrowserConfigActionLines().hasAction("MODIFY")) {
			sp.add(getButton(new MethodProc(this,"runModify"),
			Application.app.translate("QLINE","modyfikuj pozycj\u0119"),"icon/treebrowser/modify.png"));
		}
		
		return new Panel3d (sp,Graph3d.RAISED_TOOLBAR,2);
	}
		
	/**
	 * Wraps a 36x36 image button in bubble help that appears after HELP_WAIT_TIME.
	 */
	private Component getButton (Runnable proc,String helpText, String path) {
		ImageButton ib= new ImageButton (new Action(proc,true),path,new Dimension (36,36));
		return new BubbleHelp (ib,helpText,HELP_WAIT_TIME);
	}
	
	public ReadOnlyArray getOrder () {
		return order;
	}
	
	private ReadOnlyArray getFirstAvaibleOrder () {
		ReadOnlyArray orders = getOrders ();
		// With no usable ordering the tree falls back to ordering by ID.
		if (orders.getSize()==0) 
			return Array.createArray("ID");
		else {
			return ((ConfigOrderObject)orders.get(0)).getFields();
		}
	}
		
	/**
	 * Rebuilt from configuration on each call: keeps shown orderings whose first field is not
	 * childFieldId.
	 */
	private ReadOnlyArray getOrders () {
		ReadOnlyArray allOrders = Application.app.getConfigHolder().getOrdersHolder().getTabOrders(btdb.getTabName());
		Array orders = new Array ();
		for (int i=0;i<allOrders.getSize();i++) {
			ConfigOrderObject coo=(ConfigOrderObject)allOrders.get(i);
			if (coo.isShown() && !coo.getFields().get(0).equals(childFieldId))
				orders.add(coo);
		}
		return orders;		
	}
	
	/**
	 * Uses the same filtered list as getOrders, so name i matches ordering i, which changeOrderNo
	 * relies on.
	 */
	private ReadOnlyArray getOrderNames () {
		ReadOnlyArray orders = getOrders();
		Array names = new Array();
		for (int i=0;i<orders.getSize();i++) {			
			names.add(((ConfigOrderObject)orders.get(i)).getName());
		}		
		return names;
	}

	private Component getOrdersBar () {
		SerialPanel sp=new SerialPanel (SerialPanel.VERT);
		sp.setGap(new Dimension (4,4));
		sp.add(new Label (Application.app.translate("QLINE","Uporz\u0105dkowanie:")));
		// The list edit writes the chosen row index into orderNo, which fires changeOrderNo.
		sp.add(new Panel3d (new LineListEdit (orderNo,
			getOrderNames().makeFinal(),this),Graph3d.LOWERED_TOOLBAR));
		return new Panel3d (sp,Graph3d.RAISED_TOOLBAR,2);
	}
	
	public void changeOrderNo () {
		// Picking the second name sets orderNo to 1, so order becomes
		// getOrders().get(1).getFields() and the tree is refreshed.
		order = ((ConfigOrderObject)getOrders().get(orderNo.getInt())).getFields();
		refresh();
	}
}

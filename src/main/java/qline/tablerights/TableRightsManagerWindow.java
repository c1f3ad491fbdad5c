/*
 * Shows a window for editing users' access rights to tables, with a user tree beside a browser of
 * TABLE_RIGHTS rows. The constructor registers a browser-creation plugin, has the engine rebuild
 * TABLE_RIGHTS and TABLE_FIELD, and then builds the layout. Closing unregisters the plugin, then
 * has the engine save rights and clear those tables. Activating a browser row opens an edit window
 * for the selected user and that row's table.
 */
package qline.tablerights;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.browser.triggers.CreateBrowserTriggerPlugin;
import qline.browser.triggers.CreateBrowserTriggerResult;
import qline.browser.triggers.CreateBrowserTriggerSelector;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.MenuWindow;
import qline.qtenberg.QtTreeWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.user.RightMenuServer;
import qline.user.UserInfo;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;

public class TableRightsManagerWindow extends ClosableWindow implements RightMenuServer {
	
	private static final int HEIGHT_STANDARD = 300;
	private static final int WIDTH_STANDARD = 600;
	private static final int HEIGHT_ADM = 500;
	private static final int WIDTH_ADM = 800;
	private static final int HEIGHT_ADM_COMPONENT = HEIGHT_ADM/2;
	private static final int WIDTH_ADM_COMPONENT = WIDTH_ADM/2;

	private TriggerPluginHandle bmHand;
	private TableRightsEngine engine;
	private Param selected;
	private Param root;
	private Param label = null;
	private BasicConductor buttonsCond;

	private BrowserWindow bw;

	public TableRightsManagerWindow() {
		super("TableRigthsManager");
		// This is registered before init creates the browser in createBrowser, and it stays
		// registered until _runClose.
		bmHand = TriggerManager.register(new CreateBrowserTriggerSelector("TABLE_RIGHTS_BROW"), new CreateMainBrowserTriggerPlugin(this), false);
		setTitle(Application.app.translate("QLINE", "Moduł praw dostępu do tabel"));
		engine = new TableRightsEngine();
		// initTables must run before init, because the browser built there shows the TABLE_RIGHTS
		// rows it writes, one per base table.
		engine.initTables();

		engine.loadRights();

		init();
	}

	public void _runClose() {
		TriggerManager.unregister(bmHand);

		// saveRights runs before dispose deletes the rows of TABLE_RIGHTS and TABLE_FIELD.
		engine.saveRights();
		engine.dispose();
		super._runClose();
	}

	private void init() {
		Application.app.getUsersEngine().refreshUsersData();
		Application.app.getUsersEngine().setMenuServer(this);
		final UserInfo superUser = Application.app.getUsersEngine().getSuperUser();
		UserInfo user = Application.app.getUser();
		// With no logged-in user, the tree starts with the super user selected.
		if (user == null) user = superUser;
		superUser.setParent(this);
		selected = new Param(user);
		root = new Param(superUser);
		// Any change of root calls refresh on the super user.
		root.addChangeProc(new MethodProc(superUser, "refresh"));
		buttonsCond = new BasicConductor();
		
		final Runnable selChangeProc = new MethodProc(this, "_selChange");
		// Each change of the selected user reruns _selChange. It also runs once at the end of
		// init, so the browser's read-only state matches the first selection.
		addParamProc(selected, selChangeProc);
		

		final SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
		s.setGap(new Dimension(5,5));

		final SerialPanel v = new SerialPanel(SerialPanel.VERT);
		s.add(v, SerialPanel.RESIZABLE); //Drzewko
		v.add(new Window3d(new QtTreeWindow(root, selected, true, false)), SerialPanel.RESIZABLE);

		final SerialPanel h = new SerialPanel(SerialPanel.HORIZ);
		h.setGap(new Dimension(0, 0));
		
		h.add(new Window3d(createBrowser()), SerialPanel.RESIZABLE);
		v.add(h);
		h.add(buttonsCond);

		
		final PrefSizePanel ppp = new PrefSizePanel();
        ppp.defineHeight(HEIGHT_STANDARD);
        ppp.defineWidth(WIDTH_STANDARD);
		ppp.setChild(s);
		frame.setChild(ppp);
		
		//Na koniec wywolaj
		selChangeProc.run();
	}

	public MenuWindow getRightMenu(Window parent, final UserInfo ui) {
		final MenuWindow mw = new MenuWindow(parent);
		mw.setTitle(Application.app.translate("QLINE", "Opcje dodatkowe   "));
		// Copying is offered only for non-folder users, and pasting only when isRightsToCopy
		// reports something to paste.
		mw.addAction(new Action(new MethodProc(ui, "runCopyRights"), !ui.isFolder(), Application.app.translate("QLINE", "Kopiuj prawa")));
		mw.addAction(new Action(new MethodProc(ui, "runPasteRights"), ui.isRightsToCopy(), Application.app.translate("QLINE", "Wklej prawa")));
		return mw;
	}
	
	public void _selChange() {
		// Rights are editable only for folders, so a non-folder selection makes the browser
		// read-only. The null check covers calls that come before createBrowser has set bw.
		if(bw != null) bw.setReadOnly(!((UserInfo)selected.get()).isFolder());		
	}

	private Window createBrowser() {
		final BrowserTabDefBlock btdb = new BrowserTabDefBlock(Application.app.getTabDefinitionBlock("TABLE_RIGHTS_BROW"));
		final Transaction tr = Application.app.getBaseTabDefBlock("TABLE_RIGHTS").getBaseNode().createTransaction();
		bw = new BrowserWindow(btdb, tr);
		int[] flags = new int[0];
		bw.setButtonsFlags(flags);
		bw.disable();
		bw.setPastedMode();
		bw.setChildrenModalParent(this);
		return bw;
	}

	
	/**
	 * Opens the access rights editor for the table selected in the browser
	 */
    public void _modify() {
		final Table t = bw.getTable();
		// Nothing happens when the browser has no table.
		if (t == null) return;		
		final Record rec = new Record();
		// The edit record is keyed by the selected user's login and the current row's TABNAME.
		// This is the same QLOGIN and TABNAME pair that getRights uses as the prefix into
		// TABLE_RIGHTS_COND.
		rec.put("QLOGIN", ((UserInfo)selected.get()).getLogin());
		rec.put("TABNAME", t.get().getString("TABNAME"));
		final RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(Application.app.getTabDefinitionBlock("TABLE_RIGHTS_EDIT"));
		final RecordEditWindow recEdit = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_MODIFY, null);
		recEdit.setRecord(rec);
		recEdit.runCenter(this);	
	}
	
    /**
     * funcMan is the window passed in by the constructor; _modify is called on it by name through
     * MethodProc.
     */
    class CreateMainBrowserTriggerPlugin implements CreateBrowserTriggerPlugin {
    	private Object funcMan;
    	public CreateMainBrowserTriggerPlugin(Object funcMan) {
			this.funcMan = funcMan;
		}

		public CreateBrowserTriggerResult runCreateBrowser(BrowserWindow bw) {
    		final MethodProc runProc = new MethodProc(funcMan, "_modify");
            // Both the MODIFY action and Enter or mouse activation in the browser call _modify.
            bw.getActionManager().setAction("MODIFY", runProc);
            bw.setEnterAndMouseProc(runProc);
    		return CreateBrowserTriggerResult.RESULT;
    	}
    }
}

/*
 * Builds a menu window from a menu definition block in the configuration and later shows it
 * modally. The constructor reads header flags, and then MENU_TYPE picks one of two windows. A
 * standard MenuWindow is filled item by item from the ordered table lines. An ExtraMenuWindow is
 * built straight from the block. The chosen window and the header position are kept in fields, and
 * runAtDefPoint and runCenter use whichever window was built.
 */
package qline.menu;

import qline.adm.ADMTableArray;
import qline.adm.ActionADMManager;
import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.config.ConfigTableFieldACTION;
import qline.config.ConfigTableFieldENABLED;
import qline.config.ConfigTableFieldHELP;
import qline.config.ConfigTableFieldICON;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.config.ConfigTableFieldVIS;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.labels.LabelsEngine;
import qline.labels.LabelsTrigger;
import qline.qdraw.Qdraw;
import qline.qwindows.engine.Window;
import qline.recordedit.AutFunEvaluator;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.bricks.QImage;

public class MenuRunner {

	/**
	 * Menu id; only the id-taking constructor assigns it.
	 */
	private String id;
	/**
	 * Header POS point, or Point.ALIGN_LEFT_TOP when absent; used when no pixel position can be
	 * derived from an owner menu.
	 */
	private Point position;
	/**
	 * When true, each item icon path gets mini_ inserted before its file name.
	 */
	private boolean miniIconPrefix;
	/**
	 * Passed to MenuWindow to decide whether it adds an exit entry.
	 */
	private boolean exitMark;
	/**
	 * Tells which of the two window fields below was built; only that one is non-null.
	 */
	private boolean isStandardMenu;
	private MenuWindow standardMenu;
	private ExtraMenuWindow extraMenu;
	private Window parentw;
	
	/**
	 * Looks the block up by id in the application's menu holder; an unknown id is reported through
	 * Basic.error.
	 */
	public MenuRunner(String id, Window parentWindow, Object param) {
		this.id = id;
		this.parentw = parentWindow;
		TabDefinitionBlock tab = Application.app.getConfigHolder().getMenuHolder().getTabDefinitionBlock(id);
		if (tab == null) Basic.error("Menu " + id + " not found!");
		init(tab, parentWindow, param);
	}
	
	/**
	 * Builds from a block already resolved; this path assigns neither id nor parentw.
	 */
	public MenuRunner(TabDefinitionBlock tdb, Window parentWindow, Object param) {
		init(tdb, parentWindow, param);		
	}
	
	private void init(TabDefinitionBlock tab, Window parentWindow, Object param) {
			
		// An absent entry counts as TRUE; any other text turns the flag off, including lowercase
		// true, since equals is case-sensitive.
		String miniStr = tab.getHeaderStringEntry("MINI_ICON_PREFIX");
		miniIconPrefix = miniStr == null || miniStr.equals("TRUE");
		
		String exitStr = tab.getHeaderStringEntry("EXIT_MARK");
		exitMark = exitStr == null || exitStr.equals("TRUE");
		
		// No MENU_TYPE means a standard menu; only the exact value EXTRA picks the extra menu, and
		// anything else is reported as an error.
		String menuType = tab.getHeaderStringEntry("MENU_TYPE");
		if (menuType == null) {
			isStandardMenu = true;
			runStandardMenu(tab,parentWindow,param);
		}
		else if (menuType.equals("EXTRA")) {
			isStandardMenu = false;
			runExtraMenu(tab,parentWindow,param);
		}
		else {
			Basic.error("Unrecogniozed menu type: " + menuType);
		}
		
	}
	
	/**
	 * Opens the menu next to the owner's selected item when one exists, else at the configured
	 * position.
	 */
	public void runAtDefPoint(MenuWindow owner, ModalParent mp) {
		if (isStandardMenu) {
			Point pixelsPoint = null;
			if (owner != null) {
				Rectangle r = owner.getSelectedItemAbsolutePosition();
				// Right edge of the selected item at its top: an item at x 100, y 40 with width
				// 120 gives the point (220, 40).
				if (r != null) pixelsPoint = new Point(r.getX()+r.getW(), r.getY());
			}
			if (pixelsPoint != null) standardMenu.runAtPixelsPoint(mp,parentw,pixelsPoint);
			else standardMenu.runAtPoint(mp, parentw, position);
		}
		else {
			extraMenu.runAtPoint(mp, parentw, position);
		}		
	}
	
	/**
	 * Opens at the fixed point (50, 50); a named image is added only to a standard menu and is
	 * ignored for an extra one.
	 */
	public void runCenter(String imagename, ModalParent mp) {
		if (isStandardMenu) {
			if (imagename != null) standardMenu.addImage(new QImage(imagename));
			standardMenu.runAtPoint(mp,parentw,new Point(50,50));
		}
		else {
			extraMenu.runAtPoint(mp,parentw,new Point(50,50));
		}
	}

	/**
	 * Menu entry that prints one named label layout: run passes the name as PRINTNAME to the
	 * QM_LABELS labels action.
	 */
	class QuickLaAction extends Action {
		String name;
		Window parentw;
		ModalParent mp;
		QuickLaAction(String name, ModalParent mp, Window parentw) {
			this.name = name;
			this.parentw = parentw;
			this.mp = mp;
			setLabel("Drukuj: " + name);
		}
		@Override
		public void run() {
			LabelsTrigger lat = new LabelsTrigger();
			Record params = new Record();
			params.put("PRINTNAME",name);
			lat.runMenuAction("QM_LABELS", params, mp, parentw, null);
		}
	}
	
	/**
	 * Fills the MenuWindow from the ordered table lines, one entry per line. LINE entries become
	 * separators, and LABELS expands into one print entry per label name. Every other line becomes
	 * a MenuAction wrapped with its rights record.
	 */
	private void runStandardMenu(TabDefinitionBlock tab, Window parentWindow, Object param) {
		standardMenu = new MenuWindow(parentWindow, exitMark);
		standardMenu.setTranslationAdress(tab.getModule(), tab.getName());
		String title = tab.getHeaderStringEntry("TITLE");
		if (title != null) standardMenu.getTitleParam().set(title);
		String imgPath = tab.getHeaderStringEntry("IMAGE");
		if (imgPath != null) standardMenu.addImage(new QImage(imgPath));
		// The ADM id is set to the block name before the rights table is fetched, so the per-line
		// rights records can be looked up by line id below.
		standardMenu.setADMId(tab.getName());
		ADMTableArray admTableArray = Application.app.getADMTableArray(standardMenu);
		position = (Point)tab.getHeaderRec().get("POS");
		if (position == null) position = Point.ALIGN_LEFT_TOP; 
		ReadOnlyArray arr = tab.getOrderedTableFields();
		for (int i = 0; i < arr.getSize(); i++) {
			String lineid = arr.getString(i);
			ConfigTableLine ctl = tab.getTableLine(lineid);
			ConfigTableFieldACTION ctfa = (ConfigTableFieldACTION)ctl.getColumnOrDefault("ACTION");
			// A LINE action with params reads style and thickness from the first two elements of
			// its array.
			if (ctfa.getId().equals("LINE")) {
				if (ctfa.getParams() == null) standardMenu.addHorizLine();
				else {
					ReadOnlyArray lpar = (Array)ctfa.getParams();
					standardMenu.addHorizLine(lpar.getInt(0), lpar.getInt(1)); 
				}
			}
			else {
				// LABELS requires a browser parent. Its tab definition, table and narrower go into
				// the static Qdraw state before the label engine loads the names, and continue
				// skips the regular item building.
				if (ctfa.getId().equals("LABELS")) {
					if (! (parentWindow instanceof BrowserWindow)) {
						Basic.error("Akcja LABELS może być użyta tylko w menu bezpośrednio na browserze");
					}
					Qdraw.setTabDef(((BrowserWindow)parentWindow).getBrowserTabDefBlock().getTabDefinitionBlock());
					Qdraw.setTable(((BrowserWindow)parentWindow).getTable());
					Qdraw.setNarrower(((BrowserWindow)parentWindow).getTableSource().getNarrower());
					LabelsEngine laEngine = new LabelsEngine();
					laEngine.loadPlacementsAndNames();
					ReadOnlyArray names = laEngine.getElementsNames();
					for (int j = 0; j < names.getSize(); j++) {
						Action a = new QuickLaAction(names.getString(j), standardMenu.getModalParent(), parentWindow);
						standardMenu.addAction(a,null,null,MenuActionPrintMark.PRINT_MARK);						
					}
					continue;
				}
				// Both flags default to true; an ENABLED result that is not boolean leaves enable
				// unchanged.
				boolean enable = true;
				boolean visible = true;
				ConfigTableFieldENABLED btft = (ConfigTableFieldENABLED)ctl.getColumnOrDefault("ENABLED");
				ConfigTableFieldVIS vtft = (ConfigTableFieldVIS)ctl.getColumnOrDefault("VIS");
				if (btft != null) {					
					AutFunObject result = (AutFunObject)btft.getTree().evalTree(new AutFunEvaluator(tab,null));
					if (result instanceof AutFunBool) {
						enable = ((AutFunBool)result).booleanValue();
					}
				}
				if (vtft != null) {
					visible = vtft.isVisible();
					enable = enable && vtft.isEditable(-1);  // -1 - nieustawione
				}
				// Each MenuAction gets the constructor's param and the menu's modal parent; the
				// rights manager combines it with the line's rights record and the computed flags.
				MenuAction menuAct = new MenuAction(lineid, tab, standardMenu.getModalParent(), parentWindow, standardMenu);
				menuAct.setParam(param);
				ActionADMManager actionADM = new ActionADMManager(new Action(menuAct, true, menuAct.getName()), admTableArray.getADMObjectRightsRecord(lineid), lineid);
				actionADM.setEnabled(enable);
				actionADM.setVisible(visible);
				ConfigTableFieldSHORTCUT ctfs = (ConfigTableFieldSHORTCUT)ctl.getColumnOrDefault("SHORTCUT");
				String help = null;
				ConfigTableFieldHELP ctfh = (ConfigTableFieldHELP)ctl.getColumnOrDefault("HELP");
				if (ctfh != null) help = ctfh.getText();
				String actImgPath = null;
				ConfigTableFieldICON ctfi = (ConfigTableFieldICON)ctl.getColumnOrDefault("ICON");
				if (ctfi != null) {
					actImgPath = ctfi.getName();
					// Inserts mini_ before the file name. icons/open.png becomes
					// icons/mini_open.png, and a path with no slash, such as open.png, becomes
					// mini_open.png.
					if (miniIconPrefix) {
						String path = actImgPath.substring(0, actImgPath.lastIndexOf("/")+1);
						String name = actImgPath.substring(actImgPath.lastIndexOf("/")+1);
						actImgPath = path + "mini_" + name;
					}
				}
				
				// Without a SHORTCUT column the item gets no key binding and no shortcut label.
				if (ctfs == null) {
					standardMenu.addAction(actionADM,null,null,ctfa.getMenuActionMark(), help, actImgPath);
				}
				else {
					standardMenu.addAction(actionADM,ctfs.getShortcut(), ctfs.getShortcutLabel(), ctfa.getMenuActionMark(), help, actImgPath);
				}				
			}
		}	
	}
	
	/**
	 * The extra menu builds its own content from the block and param; only the position and title
	 * are set here.
	 */
	private void runExtraMenu(TabDefinitionBlock tab, Window parentWindow, Object param) {
		position = (Point)tab.getHeaderRec().get("POS");
		position = (position == null) ? Point.ALIGN_LEFT_TOP : position;
		extraMenu = new ExtraMenuWindow(parentWindow, tab, param);
		String title = tab.getHeaderStringEntry("TITLE");
		if (title != null) extraMenu.getTitleParam().set(title);
	}
	
}

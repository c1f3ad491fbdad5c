/*
 * Registers a trigger set that answers the SR_MENU menu action and column action. When run, it
 * opens a popup menu for a browser window with a quick browser printout, one entry per saved
 * simple report definition, and the report editor. Saved definitions are loaded through a new
 * settings engine while a wait message is shown, and that engine is disposed once the entries are
 * built. The menu opens to the right of the owner menu's selected item when that position is
 * known, and otherwise centred on the parent window.
 */
package qline.simplereport;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.browser.BrowserWindow;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.menu.MenuAction;
import qline.menu.MenuActionFunctionMark;
import qline.menu.MenuActionMenuMark;
import qline.menu.MenuActionPrintMark;
import qline.menu.MenuWindow;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.ModalInfoWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.settingschooser.ParamSettingsEngine;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.simplereport.settings.SRReportSettings;
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

public class SRMenuManager extends DefaultTriggerSet implements RunMenuActionTriggerPlugin, ColumnActionTriggerPlugin{
	
	/**
	 * Appends every field of the SIMPLEREPORT_PRINTOUTS_MENU_EXTENSION menu definition to the
	 * given table definition.
	 */
	public static void addSRLines(TabDefinitionBlock tabDef) {
		TabDefinitionBlock fields = Application.app.getConfigHolder().getMenuHolder().getTabDefinitionBlock("SIMPLEREPORT_PRINTOUTS_MENU_EXTENSION");
		tabDef.appendFields(fields, fields.getAllTableFields(),fields.getAllTableFields());
	}
	
	public void register(){
		addHandle(TriggerManager.register(new RunMenuActionTriggerSelector("SR_MENU"), this, false));
		addHandle(TriggerManager.register(new ColumnActionTriggerSelector("SR_MENU"), this, false));
	}

	/**
	 * Expects the parent window to be a BrowserWindow, because runSRMenu casts it. The method
	 * always returns RESULT_FALSE.
	 */
	public RunMenuActionTriggerResult runMenuAction(String actionId,Object params, ModalParent mp, Window parentWindow, MenuAction menuaction){
		runSRMenu(mp,parentWindow,menuaction.getOwner());
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}
	
	/**
	 * Reads nothing from the tokenizer and returns no params with a MenuActionMenuMark.
	 */
	public ColumnActionTriggerResult readActionParams(String actionident, Tokenizer tokenizer){
		return new ColumnActionTriggerResult(null, new MenuActionMenuMark());
	}
	
	private void runSRMenu(ModalParent mp,Window parentWindow,MenuWindow owner){
		BrowserWindow bw = (BrowserWindow)parentWindow;
		// The order of these calls sets the menu layout: the quick printout and a separator come
		// first, the saved definitions next, and then a separator and the editor.
		MenuWindow mw = new MenuWindow(parentWindow);
		mw.setTitle(Application.app.translate("SIMPLEREPORT", "QM-SimpleReport"));
		addPrintBrowserAction(mw,bw);
		addPrintouts(mw,bw);
		addEditorAction(mw,bw);
		
		runAtDefPoint(mw,bw,owner,mp);
	}
	
	private void addPrintouts(MenuWindow mw,BrowserWindow bw){
		ModalParent mp = Window.getModalParentFromWindow(mw);
		// The wait message covers only the engine creation, which loads the settings, and it is
		// hidden before the entries are built.
		ModalInfoWindow handle = Application.app.showModalInfo(mp, Application.app.translate("SIMPLEREPORT", "Proszę czekać"), Application.app.translate("SIMPLEREPORT", "Trwa wczytywanie ustawień"));
		ParamSettingsEngine engine = new SREngineProvider(bw,mp).getEngine();
		Application.app.hideModalInfo(handle);
		ReadOnlyArray printouts = engine.getIds();
		for(int i=0;i<printouts.getSize();i++){
			SRReportSettings settings = (SRReportSettings)engine.get(printouts.getString(i));
			SRPrintoutAction printoutAction = new SRPrintoutAction(settings,bw,bw,mp);
			// Each entry gets a printout action bound to that definition and the browser, labelled
			// with the definition's name.
			mw.addAction(new Action(printoutAction,true,settings.getName()),null,null,new MenuActionPrintMark());
		}
		engine.dispose();
	}
	
	private void addPrintBrowserAction(MenuWindow mw,BrowserWindow bw) {
		ModalParent mp = Window.getModalParentFromWindow(mw);
		SimpleReportPrintBrowserAction printBrowserAction = new SimpleReportPrintBrowserAction();
		printBrowserAction.setParams(mp,bw,mw,FinalRecord.ZERO);
		mw.addAction(new Action(printBrowserAction,true,Application.app.translate("SIMPLEREPORT", "Szybki wydruk spisu")),new KeyShortcut(Input.SHIFT_MASK,Input.VK_F8),"Shift + F8",new MenuActionPrintMark());		
		mw.addHorizLine();
	}
	
	private void addEditorAction(MenuWindow mw,BrowserWindow bw){
		ModalParent mp = Window.getModalParentFromWindow(mw);
		mw.addHorizLine();
		SimpleReportEditorAction editAction = new SimpleReportEditorAction();
		editAction.setParams(mp,bw,mw,FinalRecord.ZERO);
		mw.addAction(new Action(editAction,true,Application.app.translate("SIMPLEREPORT", "Edytor QM-SimpleReport")),new KeyShortcut(0,Input.VK_F8),"F8",new MenuActionFunctionMark());
	}
	
	private void runAtDefPoint(MenuWindow mw, Window parentWindow, MenuWindow owner, ModalParent mp){
		Point pixelsPoint = null;
		if(owner != null){
			Rectangle r = owner.getSelectedItemAbsolutePosition();
			// The point is the selected item's top-right corner, so the new menu opens beside that
			// item.
			if(r != null) pixelsPoint = new Point(r.getX() + r.getW(), r.getY());
		}
		if(pixelsPoint != null) mw.runAtPixelsPoint(mp, parentWindow, pixelsPoint);
		else mw.runCenter(mp, parentWindow);

	}

}

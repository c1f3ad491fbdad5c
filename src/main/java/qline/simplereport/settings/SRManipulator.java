/*
 * Plugs simple-report settings into the settings-chooser framework. It creates, edits, copies,
 * deserializes and loads report settings, and builds a panel holding a data-source chooser, a
 * preview and an output chooser. modify, copy, setChosenObject and runPrint first pass settings
 * through checkAndRepair. That method validates with repairs allowed, shows errors and rejects the
 * settings on failure, or stores repaired settings through the engine. The accepted settings are
 * kept in current, and both choosing settings and changing the data source redraw the preview.
 * setParent and setEngine must be called before dialogs or repairs are needed, since parent and
 * engine are only assigned there.
 */
package qline.simplereport.settings;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.config.ConfigTableFieldEVH;
import qline.config.TabDefinitionBlock;
import qline.io.File;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.qwindows.settingschooser.SettingsEngine;
import qline.qwindows.settingschooser.SettingsManipulator;
import qline.qwindows.settingschooser.SettingsObject;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.simplereport.SRDataSource;
import qline.simplereport.SRDataSourceManager;
import qline.simplereport.SRReport;
import qline.simplereport.SRReportCreator;
import qline.simplereport.output.SROutput;
import qline.simplereport.output.SROutputManager;
import qline.simplereport.output.graphic.SRPreview;
import qline.simplereport.settings.scmeditor.SRRecEdManager;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class SRManipulator implements SettingsManipulator {
	
	/**
	 * Supplies the table source, the table definitions and the record-edit definition name used
	 * throughout.
	 */
	private BrowserWindow bw;
	/**
	 * Null until setParent is called; dialogs and editors take their modal parent from it.
	 */
	private Window parent;
	/**
	 * Settings last accepted by setChosenObject; may be null, and runPrint then does nothing.
	 */
	private SRReportSettings current;
	private SRDataSourceManager dataSourceManager;
	private SROutputManager outputManager;
	/**
	 * Receives, through put, settings that checkAndRepair has repaired in place.
	 */
	private SettingsEngine engine;
	private SRPreview preview;
	
	/**
	 * The action names runPrint by a string, so that method name and this string must stay equal.
	 */
	private Action printAction = new Action(new MethodProc(this, "runPrint"), true, Application.app.translate("SIMPLEREPORT", "Drukuj"));
	/**
	 * The only action offered; isActionClosing reports false for every index.
	 */
	private Action[] actions = new Action[] {printAction};
	
	/**
	 * Registers _changeReportInPreview, again by name, so each data-source change redraws the
	 * preview.
	 */
	public SRManipulator(BrowserWindow bw, ModalParent mp) {
		this.bw = bw;
		dataSourceManager = new SRDataSourceManager();
		dataSourceManager.addChangeProc(new MethodProc(this, "_changeReportInPreview"));
		outputManager = new SROutputManager();
		preview = new SRPreview();
	}

	/**
	 * Builds fresh settings from the browser under a translated default name, then returns
	 * whatever the record editor returns for them.
	 */
	public SettingsObject create(String id) {
		SRReportSettings settings = SRReportCreator.createReportFromBrowser(id, generateNewName(), bw);
		SRRecEdManager man = new SRRecEdManager();		
		return man.run(settings, getPrintoutTabDef(bw), bw.getTableSource(), Window.getModalParentFromWindow(parent), parent); 		
	}

	/**
	 * Settings that fail validation return null without opening the editor; repaired settings are
	 * edited in their repaired form.
	 */
	public SettingsObject modify(SettingsObject so) { 
		if (checkAndRepair((SRReportSettings)so)) {
			SRRecEdManager man = new SRRecEdManager();		
			return man.run((SRReportSettings)so, getPrintoutTabDef(bw), bw.getTableSource(), Window.getModalParentFromWindow(parent), parent); 
		} else 
			return null;
	}

	/**
	 * The copy is rebuilt from the original's record under the new id and a translated name built
	 * from the original's name.
	 */
	public SettingsObject copy(String newId, SettingsObject so) {
		if (checkAndRepair((SRReportSettings)so)) 
			return new SRReportSettings(newId, generateCopyName((SRReportSettings)so), so.toRecord());
		else 
			return null;
	}

	/**
	 * Lays out the data-source chooser, the preview and the output chooser left to right, with a 4
	 * by 4 gap.
	 */
	public Component getComponent() {
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		sp.setGap(new Dimension(4,4));
		sp.add(dataSourceManager.createComponent(parent, bw));
		sp.add(getPreviewComponent());
		sp.add(outputManager.createComponent(parent));
		return sp;
	}
	
	/**
	 * Rejected settings leave current and both managers unchanged. A null argument passes
	 * checkAndRepair, so current becomes null and the output falls back to
	 * "GRAPHIC_PRINT_PREVIEW".
	 */
	public void setChosenObject(SettingsObject so) {
		if (checkAndRepair((SRReportSettings)so)) {
			current = (SRReportSettings)so;
			dataSourceManager.setDefaultDataSource(current); 
			outputManager.setOutput(current == null?"GRAPHIC_PRINT_PREVIEW":current.getOutput());
			_changeReportInPreview();
		}
	}
	
	/**
	 * The id comes from the record's SettingsObject.ID field.
	 */
	public SettingsObject deserialize(ReadOnlyRecord r) {
		return new SRReportSettings(r.getString(SettingsObject.ID), r);
	}

	public Action[] getActions() { 
		return actions; 
	}

	public void setParent(Window w) { 
		parent = w; 
	}	
	
	private String generateNewName() {
		return Application.app.translate("SIMPLEREPORT", "Nowy raport");
	}
	
	private String generateCopyName(SRReportSettings so) {
		return Application.app.translate("SIMPLEREPORT", "Kopia %s", so.getName());
	}
	
	private SRDataSource getCurrentDataSource() {
		return dataSourceManager.getDataSource(bw.getTableSource(), current);
	}
	
	public void setEngine(SettingsEngine engine) {
		this.engine = engine;
	}

	private SROutput getCurrentOutput() {
		return outputManager.getOutput();
	}
	
	/**
	 * Printing needs valid settings and valid output parameters; the report is built from the
	 * current data source, then run by the selected output.
	 */
	public void runPrint() {
		if (current == null) return;
		if (checkAndRepair(current) && outputManager.checkParamsValidity()) {
			SRReport report = SRReportCreator.getReport(getCurrentDataSource(), current);
			getCurrentOutput().run(report, Window.getModalParentFromWindow(parent));
		}		
	}

	private TabDefinitionBlock getRecEdTabDef(BrowserWindow bw) {
		return Application.app.getTabDefinitionBlock(bw.getBrowserTabDefBlock().getRecordEditName());
	}
	
	/**
	 * Called directly and as the data-source change callback; current may be null here.
	 */
	public void _changeReportInPreview() {
		preview.setCurrentReport(current, dataSourceManager.getDataSource(bw.getTableSource(),current));		
	}

	/**
	 * The scrolled preview gets a preferred height of 200 plus the default unit height plus 5, and
	 * a width of 410, inside a lowered 3D frame with translated bubble help.
	 */
	private Component getPreviewComponent() {
		PrefSizePanel ppp = new PrefSizePanel(new ScrollPanel(preview, 3));
			ppp.defineHeight(200 + Win.DEFAULT_UNIT.getH()+5);
			ppp.defineWidth(410);
		return new BubbleHelp(	new Panel3d(ppp,Graph3d.LOWERED_PANEL), 								
								Application.app.translate("SIMPLEREPORT", "Tutaj można obejrzeć kilka pierwszych wierszy wybranego raportu.\nAby obejrzeć cały raport, proszę wybrać poniżej 'Podgląd wydruku' i wcisnąć 'Drukuj'.") );
	}
	
	public boolean isActionClosing(int i) {
		return false;
	}

	/**
	 * Null counts as valid. Passing the browser's table source makes the validator check the
	 * ordering too. On RESULT_REPAIRED the report was already changed in place and is saved
	 * through engine, which must be set by then; RESULT_OK also returns true.
	 */
	private boolean checkAndRepair(SRReportSettings report) {
		if (report == null) return true;
		ProcessCommunicator pcomm = new WinProcessCommunicator(Window.getModalParentFromWindow(parent));
		SRReportSettingsValidator validator = new SRReportSettingsValidator(pcomm, report, bw.getTableSource());
		int result = validator.validateReport(true);
		switch (result) {
			case SRReportSettingsValidator.RESULT_ERROR: 
				pcomm.showErrors(); 
				return false;
			case SRReportSettingsValidator.RESULT_REPAIRED: 
				engine.put(report); 
				return true;
			default: return true;				
		}
	}
	
	/**
	 * The stored table name is replaced by the browser's current table name, so validation checks
	 * against the table now shown.
	 */
	public SettingsObject readFromFile(String id, File f) {
		SRReportSettings result = new SRReportSettings(id, f);
		result.setTabName(bw.getTableSource().getTabDefinitionBlock().getName());
		return result;
	}

	public String getInvalidFileMessage() {
		return Application.app.translate("SIMPLEREPORT", "Wskazany plik nie jest poprawnym plikiem zawierającym wydruk");
	}
	
	/**
	 * Starts from a field-less copy of the browser's table definition and keeps only the browser
	 * fields that the base table also defines, in browser order. Then it copies each kept field's
	 * non-null EVH column from the record-edit definition.
	 */
	private TabDefinitionBlock getPrintoutTabDef(BrowserWindow bw) {
		TabDefinitionBlock browserTabDef = bw.getTableSource().getTabDefinitionBlock();
		TabDefinitionBlock result = browserTabDef.createEmptyFieldsTabDefCopy();
		TabDefinitionBlock baseTabDef = Application.app.getTabDefinitionBlock(bw.getTableSource().getTabDefinitionBlock().getBaseTableName());
		// Example: browser fields A, B, C with base fields A, C give a result holding A, C.
		for (int i=0; i<browserTabDef.getAllTableFields().getSize(); i++)
			if (baseTabDef.tryGetTableLine(browserTabDef.getAllTableFields().getString(i)) != null) 
				result.appendField(browserTabDef.getTableLine(browserTabDef.getAllTableFields().getString(i)));
		TabDefinitionBlock recEdTabDef = Application.app.getTabDefinitionBlock(bw.getBrowserTabDefBlock().getRecordEditName());
		// Fields that the record-edit definition lacks keep their own columns unchanged.
		for (int i=0; i<result.getAllTableFields().getSize(); i++) {
			if (recEdTabDef.tryGetTableLine(result.getAllTableFields().getString(i)) == null) continue;
			ConfigTableFieldEVH evh = (ConfigTableFieldEVH)recEdTabDef.getTableLine(result.getAllTableFields().getString(i)).getColumn("EVH");
			if (evh != null) result.getTableLine(result.getAllTableFields().getString(i)).putColumn("EVH", evh);		
		}
		return result;
	}
}

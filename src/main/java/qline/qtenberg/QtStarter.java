/*
 * Static entry points that open the printout engine for one task: editing a blank or a named
 * printout, printing, previewing with or without printing, or exporting to PDF. Most follow the
 * same sequence: put the caller's parameters in a new Record, create a QtEngine with an action
 * constant, restore the saved zoom, load the named printout, add browser context through
 * setCurrentRecord, and then run the engine's action. Every method ends by writing the engine's
 * zoom back to the application parameters under "zoomFactor" and calling
 * QtConst.disposeTransaction. This happens whether or not the load succeeded, so the zoom carries
 * over from one run to the next.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.AutFunString;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.qvl.eo.EO_Table;
import qline.qvl.eo.QVLObjectTranslator;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public class QtStarter{

	public static void runEditionWithBlankPrintout(ModalParent mp, Window parentWindow, ReadOnlyRecord params) {

		Record r =new Record();
		// Uses a new Record over params, or an empty one when params is null; setCurrentRecord
		// adds its keys to this Record.
		Record paramS = (params == null) ? (new Record()) : (new Record(params));
		r.put("name", "Printout");
		// Unlike runEdition, nothing is loaded here: the engine gets a Param over a Record whose
		// "name" is "Printout" and goes straight to the editor window.
		QtEngine e = new QtEngine(new Param(r), QtEngine.ACTION_EDIT);
		loadZoom(e);
		
		// Adds browser context to paramS; it does nothing when parentWindow is not a
		// BrowserWindow.
		setCurrentRecord(paramS, parentWindow);
    	e.setParametersRecord(paramS);
    	e.getWindow().runCenter(mp, parentWindow);
    	// Saves the engine's current zoom so the next run's loadZoom starts from it.
    	Application.app.getParamsEngine().put("zoomFactor", e.getZoomParam().get(new Double(1.0)));
    	QtConst.disposeTransaction();
		
	}
	
	public static void runEdition(ModalParent mp, Window parentWindow, String initialPrintoutName, ReadOnlyRecord params) {
		
		Param p = new Param();
		Record paramS = (params == null) ? (new Record()) : (new Record(params));
		QtEngine e = new QtEngine(p, QtEngine.ACTION_EDIT);
		loadZoom(e);

		// When load returns false, no window opens, but the zoom is still saved and the
		// transaction disposed below.
		if (e.load(mp, initialPrintoutName)){
			setCurrentRecord(paramS, parentWindow);
        	e.setParametersRecord(paramS);
        	e.getWindow().runCenter(mp, parentWindow);
		}
		
    	Application.app.getParamsEngine().put("zoomFactor", e.getZoomParam().get(new Double(1.0)));
    	QtConst.disposeTransaction();		
	}

	public static void runFastPrint(ModalParent mp, Window parentWindow, String printoutName, ReadOnlyRecord params){
		
		Param p = new Param();
		Record paramS = (params == null) ? (new Record()) : (new Record(params));
		QtEngine e = new QtEngine(p, QtEngine.ACTION_PRINT);
		loadZoom(e);
		e.setModalParent(mp); //ustawiamy obiekt modalny dla wyskakujących okienek

		// Printing runs only after a successful load, with the same context setup as the editor.
		if (e.load(mp, printoutName)){
			setCurrentRecord(paramS, parentWindow);
        	e.setParametersRecord(paramS);
			e.doPrint();
		}
    	Application.app.getParamsEngine().put("zoomFactor", e.getZoomParam().get(new Double(1.0)));
		QtConst.disposeTransaction();
		
	}
	
	/*
	 * printoutName -- nazwa istniejącego wydruku
	 */
	public static void runPrintPreview(ModalParent mp, Window parentWindow, String printoutName, ReadOnlyRecord params){
		
		Param p = new Param();
		Record paramS = (params == null) ? (new Record()) : (new Record(params));
		QtEngine e = new QtEngine(p, QtEngine.ACTION_PRINT_PREVIEW);
		loadZoom(e);
		e.setModalParent(mp); //ustawiamy obiekt modalny dla wyskakujących okienek
		
		if (e.load(mp, printoutName)){
			setCurrentRecord(paramS, parentWindow);
        	e.setParametersRecord(paramS);
			// The preview window opens only if buildPreview succeeds and the engine still reports
			// RESULT_OK after the preview has been made the edited element.
			if (e.buildPreview()){
				// Makes the built preview the edited element, and then calls _editedElementChange
				// directly.
				e.getElementParam().set(e.getPreviewElement());
				e._editedElementChange();
				if (e.getResult() == QtEngine.RESULT_OK){
					// The modal parent set for pop-ups while building is cleared before the window
					// runs.
					e.setModalParent(null);
					e.getWindow().runCenter(mp, parentWindow);
				}
			}
		}
    	Application.app.getParamsEngine().put("zoomFactor", e.getZoomParam().get(new Double(1.0)));
		QtConst.disposeTransaction();
		
	}

	
	public static void runPDFPrint(ModalParent mp, Window parentWindow, String printoutName, String pdfFileName, ReadOnlyRecord params){
		
		Param p = new Param();
		Record paramS = (params == null) ? (new Record()) : (new Record(params));
		// Uses ACTION_PRINT, like runFastPrint; only the final call differs, writing to
		// pdfFileName instead of printing.
		QtEngine e = new QtEngine(p, QtEngine.ACTION_PRINT);
		loadZoom(e);
		e.setModalParent(mp); //ustawiamy obiekt modalny dla wyskakujących okienek

		if (e.load(mp, printoutName)){
			setCurrentRecord(paramS, parentWindow);
			e.setParametersRecord(paramS);
			e.doExportToPDF(pdfFileName);
		}
    	Application.app.getParamsEngine().put("zoomFactor", e.getZoomParam().get(new Double(1.0)));
		QtConst.disposeTransaction();
		
	}


	
	public static void runPrintPreviewNoPrint(ModalParent mp, Window parentWindow, 
									String printoutName, ReadOnlyRecord params){

		Param p = new Param();
		Record paramS = (params == null) ? (new Record()) : (new Record(params));
		QtEngine e = new QtEngine(p, QtEngine.ACTION_PRINT_PREVIEW);
		loadZoom(e);
		// disablePrint is applied before loading; the rest of the setup matches runPrintPreview.
		e.disablePrint();
		e.setModalParent(mp);
		
		if (e.load(mp, printoutName)){
			setCurrentRecord(paramS, parentWindow);
        	e.setParametersRecord(paramS);
			e.buildPreview();
			e.getElementParam().set(e.getPreviewElement());
			e._editedElementChange();
			// The window opens only when getResult is RESULT_OK.
			if (e.getResult() == QtEngine.RESULT_OK){
				e.setModalParent(null);
				e.getWindow().runCenter(mp, parentWindow);
			}
		}
    	Application.app.getParamsEngine().put("zoomFactor", e.getZoomParam().get(new Double(1.0)));
		QtConst.disposeTransaction();
		
	}
	
		
	/**
	 * For a BrowserWindow parent, puts up to three keys into param: "parent", the parent
	 * relation's current record when there is a relation; "current", the table's current row; and
	 * "entryTable", an opened EO_Table over a raw copy of the browser's table source. Any other
	 * parent, including null, leaves param unchanged.
	 */
	private static void setCurrentRecord(Record param, Window parent){

		
		if (!(parent instanceof BrowserWindow)) return;
				
		BrowserWindow browser = (BrowserWindow)parent;
		
		if (browser.getParentRelationData() != null)
			param.put("parent", QVLObjectTranslator.translateRecord(browser.getParentRelationData().
					getFieldControlManager().
					getRecordEditRecordManager().
					getCurrentRecord(),
					browser.getParentRelationData().
						getTabDefinitionBlock().
								getName()));		

		// Uses an empty Record when the table has no current row, so "current" is set in either
		// case.
		Record current = browser.getTable().isCurrent() ? (new Record(browser.getTable().get())) : new Record();
		param.put("current", QVLObjectTranslator.translateRecord(current, browser.getBrowserTabDefBlock().getTabName()));

		// The copy is bound to QtConst's transaction, which each run method disposes at its end.
		TableSource source = browser.getTableSource().createRawCopy(QtConst.getTransaction());
		
		EO_Table entryTab = new EO_Table(new AutFunString(source.getTabDefinitionBlock().getBaseTableName()));
		entryTab.init(source);
		entryTab.qtg_open();
		
		param.put("entryTable", entryTab);
		
	}

	/**
	 * Sets only "current", from a record passed directly instead of a browser; tabDefName names
	 * the definition handed to the translator.
	 */
	public static void setCurrentRecord(Record param, ReadOnlyRecord current, String tabDefName){
		param.put("current", QVLObjectTranslator.translateRecord(current, tabDefName));		
	}

	private static void loadZoom(QtEngine e){
		// Reads the zoom saved by an earlier run and falls back to 1.0 when none has been stored
		// yet.
		Double zoom = (Double)Application.app.getParamsEngine().get("zoomFactor");
		if (zoom == null) zoom = new Double(1);
		e.getZoomParam().set(zoom);
		
	}



}

/*
 * Builds an element tree from a record and drives its editing, print preview, printing and PDF
 * export. The constructor creates the managers and hooks Param change procedures: a new element
 * record rebuilds the main element, a new edited element re-runs activation, and grid or zoom
 * changes repaint or resize the desktop. It then registers the managers as plug-in servers under
 * numbered slots and builds the first main element. Activation deactivates the setup-protocol
 * plugins of the old element and activates those of the new one while the desktop is switched off.
 * Printing and PDF export share the preview, printPrepared and isPrinting state, and afterwards
 * restore the edited and active element and rebuild a preview if one was shown.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.io.File;
import qline.io.FileUtil;
import qline.print.PageFormat;
import qline.print.PrintJob2D;
import qline.qvg.QVGExporter;
import qline.qvl.eo.QVLObjectTranslator;
import qline.qwindows.MessageWindow;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.WinProfiler;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.win.conductors.ResizeWatcher;

/**
 * glowna klasa aplikacji.
*/
public class QtEngine implements ResizeWatcher {

   /**
    * Action codes given to the constructor; the only one tested here is ACTION_LOAD_PREVIEW, which
    * leaves interactive at 0.
    */
   public static int ACTION_EDIT = 1;
   public static int ACTION_PRINT = 2;
   public static int ACTION_LOAD_PREVIEW = 3;
   public static int ACTION_PRINT_PREVIEW = 4;
   /**
    * Result codes kept in result: preparePaint and the PDF loop set RESULT_FAILED, and the PDF
    * loop stops once it sees RESULT_CANCELLED.
    */
   public static int RESULT_OK = 1;
   public static int RESULT_CANCELLED = 2;
   public static int RESULT_FAILED = 3;

   protected QtDesktop desktop;
   protected QtPluginManager plugMan;
   protected QtButtonsManager buttMan;
   protected QtLayoutManager layoutMan;
   protected QtBuffersManager buffersMan;
   protected QtSetupManager setupMan;
   protected QtIO io;
   protected QtFillMachine fillMachine;
   protected QtParamsManager paramsMan;
   protected WinProfiler profiler;
   protected QtElementDefinitionsManager defMan;
   protected QtSelectionsManager selMan;
   protected QtUndoManager undoMan;
   private Dimension windowSize;
   private Dimension underWindowSize;
   private boolean starterSize; //czy udalo sie juz otrzymac i przepuscic wymiary na desktopie
   private Param interactive = new Param(new Integer(0));
   /**
    * editedElement is what the desktop shows and may be the preview; activeElement changes only
    * through activate; mainElement is the root built from elementRecord.
    */
   private Param editedElement = new Param();
   private Param activeElement = new Param();
   private Param mainElement = new Param();
   /**
    * Supplied by the caller; each change to it rebuilds the main element through
    * _elementRecordChange.
    */
   private Param elementRecord;
   private Param modeParam = new Param(new Integer(0));

   /**
    * grid and gridmm changes repaint the desktop, and zoom changes recompute its size, through
    * procedures added in the constructor.
    */
   private Param grid = new Param(new Integer(0));
   private Param gridmm = new Param(new Integer(0));
   private Param zoom = new Param(new Double(1d));

   /**
    * Element named "PrintPreview", built by buildPreview and released by destroyPreview or
    * clearPreview.
    */
   private QtElement preview;
   private boolean destroyed = false;
   private Param schowekArray = new Param(new Array());
   private String currentFilename = null;
   /**
    * True only while doPrint or doExportToPDF is generating pages.
    */
   private boolean isPrinting = false;
   /**
    * Set by preparePaint and by the print paths; cleared by destroyPreview and by a failed or
    * cancelled preparePaint.
    */
   private boolean printPrepared = false;
   private boolean printAllowed = true; //czy w ogole mozna cokolwiek generowac: default TRUE
   public int action;


   /**
    * glowny konstruktor. element podny jako parametr elementRecord jest tym, ktory wyswietlamy
    * lub drukujemy. Tworzy on wszystkie podstawowe plug-iny, od ktorych reszte wie sie dalej sama.
    * @param elementRecord element do aktywowania
    * @param ACTION w jaki sposob ma byc traktowany ten drugi. mozliwe: ACTION_EDIT, _PRINT, _LOAD_PREVIEW,_PRINT_PREVIEW
   */
   public QtEngine(Param elementRecord, int ACTION) {
      // Registration runs before any QtElement is built.
      QtConst.register();
      this.action = ACTION;
      if(action != ACTION_LOAD_PREVIEW) interactive.set(1);
      this.elementRecord = elementRecord;
      // setupMan must exist before getWindow and getModalParent are used, because both read its
      // main window.
      undoMan = new QtUndoManager(this); //undo manager
      desktop = new QtDesktop(this);   //desktop
      layoutMan = new QtLayoutManager(this);  //layout manager
      buffersMan = new QtBuffersManager(this);  //buffers manager
      io = new QtIO();     //io-tool
      fillMachine = new QtFillMachine(this);
      paramsMan = new QtParamsManager();
      selMan = new QtSelectionsManager(this);
      setupMan = new QtSetupManager(this,desktop); //ladowanie i czyszczenie
      defMan = new QtElementDefinitionsManager(this);
      // mp is still null at this point, so the profiler uses the main window's modal parent until
      // setModalParent replaces it.
      profiler = new WinProfiler(getModalParent());

      elementRecord.addChangeProc(new MethodProc(this,"_elementRecordChange"));
      mainElement.addChangeProc(new MethodProc(setupMan,"rebuildPrintoutStructureWindow"));
      Window w = getWindow();
      w.addParamProc(editedElement, new MethodProc(this,"_editedElementChange"));
      w.addParamProc(grid, new MethodProc(desktop,"paintAll"));
      w.addParamProc(gridmm, new MethodProc(desktop,"paintAll"));
      w.addParamProc(zoom, new MethodProc(desktop,"updateSize"));
      // The placeholder size gives resizeCatch something to compare with before the first real
      // size arrives.
      windowSize = new Dimension(100,100); //fikcyjny wymiar, zeby byl wymiar
      starterSize = true; //czyli przy pierwszej zmianie window size nie resetuj

      buttMan = new QtButtonsManager(this);
      plugMan = new QtPluginManager(this);  //plug-in manager
      // Servers go into numbered slots; the desktop fills slots 2, 3 and 4.
      plugMan.setServer(buttMan,0);
      plugMan.setServer(plugMan,1);
      plugMan.setServer(desktop,4);
      plugMan.setServer(desktop,3);
      plugMan.setServer(desktop,2);
      plugMan.setServer(layoutMan,14);
      plugMan.setServer(buffersMan,15);
      plugMan.setServer(paramsMan,6);
      plugMan.setServer(setupMan,8);
      plugMan.setServer(undoMan,17);

      // Builds the element for the record already held in elementRecord, since the change
      // procedure added above reacts only to later changes.
      _elementRecordChange();
   }

   /**
    * buduje element podgladu wydruku. zwraca, czy wydruk zostal przygotowany.
   */
   public boolean buildPreview() {
      // Only reports the case; building continues below.
      if(preview != null) Basic.error("building new preview, but the previous one is not null");
      // If preparePaint fails, the preview is still built and the false flag is returned.
      if(!printPrepared) preparePaint();
      Record r = new Record();
      r.put(QtConst.PARAM_NAME, "PrintPreview");
      r.put(QtConst.PARAM_IS_PRINTED, 1);
      preview = new QtElement(r,this);
      // Gives the new element its plugins, as is done for every element this class creates.
      plugMan.hello(preview);
      preview.getTemp().put("hs", 1);
      return printPrepared;
   }
   
   public QtElement getPreviewElement()  {
   	return preview;
   }
   
   
   //*****************************************************************************
   //*****************************************************************************
   //---------------------- A C C E S S E R Y --------------------------------
   //*****************************************************************************
   //*****************************************************************************

   public QtParamsManager getParamsMan() { return paramsMan; }
   public Window getWindow() { return setupMan.getMainWindow(); }
   /**
    * An explicit parent from setModalParent wins over the main window's.
    */
   public ModalParent getModalParent() {
   	if(mp!=null) return mp;
   	return Window.getModalParentFromWindow(setupMan.getMainWindow());
   }
   public QtDesktop getDesktop() { return desktop; }
   public QtPluginManager getPluginManager() { return plugMan; }
   public QtButtonsManager getButtonsManager() { return buttMan; }
   public QtIO getIO() { return io; }
   public QtFillMachine getFillMachine() { return fillMachine; }
   public QtSetupManager getSetupMan() { return setupMan; }
   public QtLayoutManager getLayoutMan() { return layoutMan; }
   public QtSelectionsManager getSelectionsMan() { return selMan; }
   public QtUndoManager getUndoManager() { return undoMan; }
   public QtElementDefinitionsManager getDefinitionsManager() { return defMan; }

   public Param getZoomParam() { return zoom; }
   public Param getGridParam() { return grid; }
   public Param getGridmmParam() { return gridmm; }
   public Param getInteractiveParam() { return interactive; }
   public Param getElementParam() { return editedElement; }
   public Param getActiveParam() { return activeElement; }
   public Param getMainElementParam() { return mainElement; }
   public Param getModeParam() { return modeParam; }
   public Param getSchowekParam() { return schowekArray; }
   public boolean isPrinting() { return isPrinting; }
   private ModalParent mp;
   public void setModalParent(ModalParent mp) {
   	this.mp = mp;
   	profiler = new WinProfiler(mp);  //profiler
   }
   //*****************************************************************************
   //*****************************************************************************
   //---------------------- E N D   A C C E S S E R S ------------------------
   //*****************************************************************************
   //*****************************************************************************
   
   /**
    * tworzy element zapisany w [elementRecord] (albo pusty element "Nothing")
    * i ustawia go jako glowny i edytowany. Poprzedni glowny element jest niszczony.
    * Jest tu tez ustawianie temp[hs]
   */
   public void _elementRecordChange() {
	   QtElement elem = null;
	   // The old root is captured before replacement so that it can be torn down after the new one
	   // is installed.
	   QtElement old = (QtElement)getMainElementParam().get();
   	if (elementRecord.get() != null) {
   		// startCreation and stopProgress bracket building the element from the record.
   		setupMan.startCreation(elementRecord.getRecord());
   		elem = new QtElement(null,elementRecord.getRecord(),this);
   		setupMan.stopProgress();
   	}
   	else {
	   	   Record r = new Record();
	   	   // With no record, a placeholder "Nothing" element stands in as the root.
	   	   r.put(QtConst.PARAM_NAME,"Nothing");
	   	   elem = new QtElement(r,this);
   	}
	   editedElement.set(elem);
	   mainElement.set(elem);
	   // oldedited is cleared when it points at the old root, so no later step refers to the
	   // torn-down element.
	   if (old != null) {
	         if(old == oldedited) oldedited = null;
	         plugMan.destroy(old);
	         // Replacing the kid list detaches the whole old subtree from the old root.
	         old.setParam(QtConst.PARAM_KIDS,new Array()); //pozbywam sie dzieci
         	 old.getTemp().put("hs",0);
      }
	   	
	  plugMan.hello(elem);
	        
	  // Live elements carry temp "hs" = 1, and the flag is reset to 0 when they are torn down.
	  elem.getTemp().put("hs",1);
	   	
	  _editedElementChange(); //update caches
   }

   public WinProfiler getProfiler() {
   	return profiler;
   }
      
   
   public QtBuffersManager getBuffersManager() { return buffersMan; }
   public QtElement oldedited = null;
   public QtElement linkedElement = null;
   
   public void _editedElementChange() {
   	QtElement elem = (QtElement)editedElement.get();
   	if(elem == null) {
   		QtElement e = new QtElement(null,"Nothing",this);
   		editedElement.set(e); //zawsze dawaj cos do drukowania, nu co...
   	}
   	selMan.clearSelections();

   	// destroyPreview clears printPrepared, so the flag is saved and restored; for example, if it
   	// was true and editing moves from the preview to the main element, the preview is released and
   	// the flag is still true.
   	boolean prepared = printPrepared;
   	if(elem != getPreviewElement()) {
   		destroyPreview();
   	}
   	printPrepared = prepared;
   	
   	if(linkedElement!=null && linkedElement.getType() != 0) linkedElement = null;
   	linkedElement = elem;
   	QtElement active = (QtElement)getActiveParam().get();
   	// The previous edited element is kept so the change can be undone if activation is refused.
   	Object tmp = oldedited;
   	oldedited = elem;
   	// activate returns false when any setup plugin refuses, and editedElement is then set back to
   	// the previous element.
   	if(!activate(elem)) {
   		editedElement.set(tmp); //nie udal sie, a ustawilem jake nowego - wiec nie pozwol na to!!!
   		return;
   	}

      // The plugin cache is rebuilt for the tree now being edited.
      plugMan.updateCacheNewTree((QtElement)editedElement.get());
      
      getButtonsManager().setNoHighlight();
   	desktop.updateSize();
   }

   
   public void resizeCatch(Dimension d) {
      // A repeated size is ignored; the first different size also ends the starter phase.
      if(windowSize.equals(d)) return;
      windowSize = d;
      starterSize = false;
      desktop.updateSize();
   }
   public Dimension getWindowSize() { return windowSize; }
   /**
    * Expects e to have a father; the father's kid list is rebuilt as a new Array without e and set
    * back.
    */
   public void deleteElement(QtElement e) {
      QtElement father = e.getFather();
      Array kids = new Array(father.getParamArray(QtConst.PARAM_KIDS));
      kids.remove(e);
      father.setParam(QtConst.PARAM_KIDS,kids);
   }
   
   public boolean activate(QtElement e) {
   	//e = null zamienione na zostaw jak bylo
   	if(e == null) return true;
      QtElement old = (QtElement)activeElement.get();
      if(e ==old) return true;
      // The desktop is switched off and repainted while plugins swap, then switched on and
      // repainted at the end.
      desktop.turnOn(false);
      desktop.paintAll();
      setupMan.newActivationStarted();
      // Setup plugins of the old element are told to deactivate before the new element's setup
      // plugins activate.
      if(old != null && old != e) {
         ReadOnlyArray plugs = plugMan.getPlugins(old,QtConst.PROTOCOL_SETUP);
         for(int i=0;i<plugs.getSize();i++) {
            QtPlugSetupClient q = (QtPlugSetupClient)plugs.get(i);
            q.deactivate(old);
         }
      }
      ReadOnlyArray plugs = plugMan.getPlugins(e,QtConst.PROTOCOL_SETUP);
      desktop.removeFocus();
      boolean res = true;
      for(int i=0;i<plugs.getSize();i++) {
         QtPlugSetupClient q = (QtPlugSetupClient)plugs.get(i);
         // The &= runs every plugin even after one refuses, and the result is false if any
         // refuses; activeElement is set either way.
         res&= q.activate(e);
      }
      activeElement.set(e);
      getPluginManager().updateCacheNewActive();
      desktop.turnOn(true);
      desktop.paintAll();
      setupMan.newActivationFinished();
      selMan.validate();
      return res;
   }
   /**
    * tworzy nowy element jako dziecko aktywnego
   */
   public void createElement(String name) {
      // Adds the new element as the last kid of the active element, which must not be null;
      // runCreation then completes it, and creationFinished repaints.
      QtElement f = (QtElement)activeElement.get();
      QtElement e = new QtElement(f,name,this);
      Array kids = new Array(f.getParamArray(QtConst.PARAM_KIDS));
      kids.add(e);
      f.setParam(QtConst.PARAM_KIDS,kids);

      plugMan.runCreation(e);
   }
   public void creationFinished() {
      desktop.paintAll();
   }

   public void runWindow(Window w) {
      w.runCenter(getModalParent(), getWindow());
   }

   public void setElementRecord(ReadOnlyRecord r) {
      elementRecord.set(r);
   }
   public boolean load(ModalParent mp, String filename) {
      ReadOnlyRecord r = io.loadRecord(filename);
      // A loaded record named "Nothing" counts as a failed load, and io's description of the file
      // is shown instead.
      if(!r.getString(QtConst.PARAM_NAME).equals("Nothing")) {
         elementRecord.set(r);
         currentFilename = filename;
         setupMan.updateTitle(currentFilename);
         // Loading starts a fresh undo history.
         undoMan.clearUndoQueue(QtConst.translate("Zaczytanie"));
         return true;
      }
      else {
    	  Application.app.messageBox(mp, QtConst.translate("Uwaga"),
                 io.loadDescription(filename),MessageWindow.STYLE_OK);
      }
      return false;
   }

   public void doLoad() {
   	// The preview window writes the chosen path into current; a null path means nothing was
   	// chosen.
   	Param current = new Param();
      QtFilesPreviewWindow w = new QtFilesPreviewWindow(current);
      runWindow(w);
      String res = current.getString();
      if(res != null) load(getModalParent(), res);
   }


   public void doSaveAs() {
      // With no file name yet, the file is saved as "save.qt" in io's default path.
      if(currentFilename == null) currentFilename = io.getDefaultPath()+"save.qt";
      io.save(getWindow().getFrame(),
              currentFilename,
              ((QtElement)getMainElementParam().get()).toRecord(),
              "wydruk Qtenberg v.1.18");
   }

   public void doPrint() {
      doPrint(false);
   }
   /**
    * Kept when doPrint(true) runs, so the next doPrint reuses the same job instead of creating
    * one.
    */
   PrintJob2D oldPrintJob = null;
   public void doPrint(boolean toBeContinued) {
      boolean landscape = false;
      QtElement elementPar = (QtElement)getMainElementParam().get();

      // Orientation comes from the first section, the main element's first kid; with no kids the
      // page stays portrait.
      QtElement section1 = (QtElement)elementPar.
         getParamArray(QtConst.PARAM_KIDS).
            get(0,null);
      if(section1 != null) {
         landscape = section1.getParamInt(QtConst.PARAM_IS_LANDSCAPE)==1;
      }

      PrintJob2D pj = oldPrintJob;
      boolean wasPreview = false;
      // An existing preview means painting is already prepared; otherwise preparePaint runs, and
      // printing stops if it fails.
      if(preview != null) wasPreview = true;
      else if(!printPrepared) {
         boolean prepared = preparePaint();
         if(!prepared) {
            return;
         }
      }
      // Creation may return null, in which case only focus is regained.
      if(pj == null) pj = Application.app.createPrintJob2D(getModalParent());
    	if(mp == getSetupMan().getMainWindow().getFrame()) desktop.needKeyFocus();
      if (pj != null) {
         
         // Passes one orientation code for landscape and another for portrait.
         pj.setOrientation(landscape ? 23 : 26);

         PageFormat pf = pj.getPageFormat();

         QtenbergPagePrinter qpp = new QtenbergPagePrinter(this,pj,pf);
         pj.setStreamPrintable(qpp);

         // destroyPreview clears printPrepared, so the flag is set again right after it.
         if(wasPreview) destroyPreview();
         printPrepared = true;
         // The fill machine is cleared so that page filling starts from the beginning.
         getFillMachine().clear();
         isPrinting = true;
         qpp.initComponents(mp);
         pj.doPrint();
         if(toBeContinued) {
            oldPrintJob = pj;
         }
         else oldPrintJob = null;
         qpp.closeComponents();
         desktop.setPrinterGraphics(null,null);
         isPrinting = false; //koniecznie zerowac :)
         // The main element becomes the edited and active element again after the job.
         getElementParam().set(elementPar);
         getActiveParam().set(elementPar);
         destroyPreview();
			
			// If a preview was shown before printing, it is rebuilt and shown again.
			if(wasPreview) {
				printPrepared = true; //bylo, wiec bede wywolywal
				buildPreview();
				getElementParam().set(preview);
			}
			this.gainFocus();
      }
      else {
         gainFocus();
      }
   }

  
   private String askPDFParams(String fileName) {
   	// A non-empty name skips the dialog.
   	if(fileName != null && !fileName.equals("")) return fileName;
   	ReadOnlyRecord loaded = Application.app.getParamsEngine().getSystemRecord("PDF_EXPORT",true);
   	if(loaded == null) loaded = FinalRecord.ZERO;
      Record r = new Record(loaded);
      // Starts from the stored PDF_EXPORT settings and proposes a path in the "pdf/" folder under
      // the local path, named from the current file name by the "%n-%d-%t" pattern.
      String defaultName = FileUtil.expandCurrentDateTimeAndName("%n-%d-%t",new File(currentFilename).getNameWithoutExtension());
      r.put("PATH",Application.app.getLocalPath()+"pdf/"+defaultName);
   	Record params = RecordEditWindow.runRecordEdit(null,mp,"PDF_EXPORT",r,RecordEditWindow.EDIT_STATUS_INSERT);
		if(params == null) return null; //rezygnacja
      String fname = params.getString("PATH");
      // A path without an extension gets "pdf", so "report" becomes "report.pdf".
      if(new File(fname).getExtension() == null) fname = QVGExporter.setExtension(fname, "pdf");
      params.put("PATH",fname);
      // The chosen settings are stored and later read back by launchPDF.
      Application.app.getParamsEngine().putSystemRecord("PDF_EXPORT",params,true);
      return fname;
   }
   private void launchPDF() {
		ReadOnlyRecord loaded = Application.app.getParamsEngine().getSystemRecord("PDF_EXPORT",true);
		if(loaded == null) loaded = FinalRecord.ZERO;
		// The viewer runs only when RUN_VIEWER is 1; it gets the absolute path of the exported
		// file as its argument.
		boolean launch = loaded.getInt("RUN_VIEWER",0)==1;
		if(!launch) return;
		String file = loaded.getString("PATH");
		String viewer = loaded.getString("VIEWER_PATH");
		String[] command = new String[]{viewer,new File(file).getAbsolutePath()};
		Application.app.runModalProcess(mp, command);
		
   }
   public void doExportToPDF() {
   	doExportToPDF(null);
   }
   public void doExportToPDF(String fileName) {
   	fileName = askPDFParams(fileName);
   	if(fileName == null) return;
      boolean landscape = false;
      QVGExporter qvgExporter = new QVGExporter(2,fileName);
      
      QtElement elementPar = (QtElement)getMainElementParam().get();

      QtElement section1 = (QtElement)elementPar.
         getParamArray(QtConst.PARAM_KIDS).
            get(0,null);
      if(section1 != null) {
         landscape = section1.getParamInt(QtConst.PARAM_IS_LANDSCAPE)==1;
      }
      // Same preparation rule as in doPrint: an existing preview counts as prepared, otherwise
      // preparePaint must succeed.
      boolean wasPreview = false;
      if(preview != null) wasPreview = true;
      else if(!printPrepared) {
         boolean prepared = preparePaint();
         if(!prepared) {
            return;
         }
      }
		      			
		if(wasPreview) destroyPreview();
      printPrepared = true;
      getFillMachine().clear();
      isPrinting = true;
      
      //ustaw zwiekszony rozmiar strony
      Dimension oldSize = desktop.getPixelPageSize();
      
      Pair pms = desktop.getMMPageSize();
      // The millimetre page size is passed multiplied by 100, so 210.0 × 297.0 mm gives 21000 ×
      // 29700.
      desktop.recountForPageSize((int)(pms.getLeftDouble() * 100),(int)(pms.getRightDouble() * 100),null);
      
      qvgExporter.setPageSize(desktop.getPixelPageSize());
      qvgExporter.setMMPageSize(pms.getLeftDouble(),pms.getRightDouble());
      // x is the number of the page being filled, starting at 1.
      int x = 1;
      Param curPage = new Param(new Integer(1));
      Param lastTime = new Param(new Long(1L));
      // The progress bar displays curPage and lastTime, which the loop updates after each page.
      QtPrintProgressBar pb = new QtPrintProgressBar(getModalParent(),"czas", lastTime, curPage);
      desktop.paintAll();
			pb.run(new Point(50,50));
      while(!getFillMachine().isFinished() && !pb.isCancelled()) {
			// Each pass builds a fresh preview, fills one page into it, paints it and tears it
			// down.
			buildPreview();
			ProcessCommunicator pcomm = new WinProcessCommunicator(mp);
			String res = getFillMachine().giveFilledPage("", (QtElement)getMainElementParam().get(), x,false,pcomm);
			if(getResult() == RESULT_CANCELLED) break;
			// Errors are shown and the result set to failed, but only the checks below end the
			// loop.
			if(pcomm.hasErrors()) {
				pcomm.showErrors();
				setResult(QtEngine.RESULT_FAILED);
			}
			// A non-null string from giveFilledPage ends the export.
			if(res!= null) break;
			
			x++;
			// curPage holds the count of pages done; for example, after the first page x is 2 and
			// curPage is 1.
			curPage.set(x-1);
			lastTime.set(Long.parseLong(getFillMachine().getTime(QtFillMachine.TIME_WHOLE_PROCESS)) );
			ReadOnlyArray kids = preview.getParamArray(QtConst.PARAM_KIDS);
			QtElement e = null;
			// The filled page is expected as the preview's first kid; without one the loop ends.
			if(kids.getSize() > 0) e = (QtElement)kids.get(0);
			if(e == null) break; //nie, cos sie nie udalo
			plugMan.updateCacheNewTree(e); //rebuild cache with buffers
			FinalArray page = desktop.paintToArray(e);
			qvgExporter.putPage(page);
			// Mirror links are cleared on the main tree before the preview is released.
			clearMirrorsLinks((QtElement)getMainElementParam().get());
			plugMan.destroy(preview);
			preview.getTemp().put("hs",0);
			preview = null;
		}
      pb.stop();
      // The pixel page size saved earlier is put back.
      desktop.recountForPageSize(oldSize.getW(), oldSize.getH(), null); //przywroc poprzedni rozmiar
      isPrinting = false; //koniecznie zerowac :
      getElementParam().set(elementPar);
      getActiveParam().set(elementPar);
      destroyPreview();
      if(wasPreview) {
         printPrepared = true; //bylo, wiec bede wywolywal
         buildPreview();
         getElementParam().set(preview);
      }
      // The file is closed only after the loop and the restoring steps, whether or not the export
      // was cancelled.
      qvgExporter.close();
      launchPDF();
      gainFocus();
   }
   
	public boolean preparePaint() {
		  // Buffers are refreshed for the main tree before the main buffer is readied for print.
		  getBuffersManager().updateBuffers((QtElement)getMainElementParam().get());	
		  getBuffersManager().getMainBuffer().initForPrint();
	      // Set early and cleared again on either failure path below.
	      printPrepared = true;
	      QtElement main = (QtElement)getMainElementParam().get();
	      // When the main element uses recEdit, the user is asked for parameters in the tab named
	      // by PARAM_RECEDIT_NAME.
	      if(main.getParamInt(QtConst.PARAM_USE_RECEDIT) == 1) {
				String tabId = main.getParamString(QtConst.PARAM_RECEDIT_NAME);
				TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tabId);
				// An unknown tab shows a message, marks the result failed and stops preparation.
				if(tab == null) {
					Application.app.messageBox(this.getModalParent(),QtConst.translate("Błąd"),
							QtConst.translate("Nie znalazłem difinicji recEdita:"+tabId),MessageWindow.STYLE_OK);
					setResult(QtEngine.RESULT_FAILED);
					printPrepared = false;
					return false;
				}
	      	ReadOnlyRecord start = Application.app.getParamsEngine().getSystemRecord(tabId,true);
				int status = RecordEditWindow.EDIT_STATUS_INSERT;
				// Status RecordEditWindow.EDIT_STATUS_MODIFY is used when saved values exist for this tab, status RecordEditWindow.EDIT_STATUS_INSERT otherwise.
				if(start != null) status = RecordEditWindow.EDIT_STATUS_MODIFY;
				if(start==null) start = new Record();
				ReadOnlyRecord r = RecordEditWindow.runRecordEdit(null,getModalParent(),tabId,start,status);
				// A confirmed edit is stored for next time; a cancelled one returns false without
				// changing result.
				if(r != null) Application.app.getParamsEngine().putSystemRecord(tabId,r,true);
				if(r == null) {
					printPrepared = false;
					return false;
				}
				// The translated values go under "recEd" in a new copy of parametersRecord.
				Object val = QVLObjectTranslator.translateRecord(r, tabId);
				Record r2 = new Record(parametersRecord);
				r2.put("recEd",val);
				parametersRecord = r2;
	      }
	      return true;
	   }
   public void destroyPreview() {
      // The page number is reset even when there is no preview.
      QtConst.currentPageNumber = 0;
      if(preview == null) return;
      // Fields that still point at the preview are cleared before it is torn down.
      if(preview == oldedited) oldedited = null;
      if(preview == this.linkedElement) linkedElement = null;
      plugMan.destroy(preview);
      preview.getTemp().put("hs",0);
      preview = null;
      printPrepared = false;
   }
   public void destroy() {
      getBuffersManager().destroy();
      QtConst.disposeTransaction();
      destroyed = true;
   }
   
   public void performCheck() {
   }

   /**
    * Clears the mirror link on e and everything below it, kids first and then the extra kid named
    * by PARAM_BONUS_KID, after that name has been resolved through getConstParamName.
    */
   public void clearMirrorsLinks(QtElement e) {
      ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
      for(int i=0;i<kids.getSize();i++) {
         clearMirrorsLinks((QtElement)kids.get(i));
      }
      String bonus = e.getParamString(QtConst.PARAM_BONUS_KID);
      if(bonus != null) bonus = QtConst.getConstParamName(bonus);
      if(bonus != null) {
         clearMirrorsLinks((QtElement)e.getParamValue(bonus));
      }
      e.setParam(QtConst.PARAM_MIRROR,null); //czyszcze link do mirrora
   }

   public boolean isDestroyed() { return destroyed; }


   public void runProperties(QtElement e) {
      Window w = new QtPropsWindow(e, this);
      runWindow(w);
      // The undo point is declared after runWindow returns.
      getUndoManager().declareUndoPoint(QtConst.translate("Właściwości"),e);
   }

   public void runPropertiesMulti(Array elements) {
   	// Every selected element must have the same name as the first; on a mismatch a message is
   	// shown and no window opens.
   	String name = ((QtElement)elements.get(0)).getName();
   	for(int i=1;i<elements.getSize();i++) {
   		QtElement e = (QtElement)elements.get(i);
   		if(!e.getName().equals(name)) {
   			Application.app.messageBox(this.getModalParent(), QtConst.translate("Niedobrze"),
               QtConst.translate("Zaznaczone elementy muszą być tego samego typu,\n"+
               		"aby wywołać ich wspólne właściwości."),MessageWindow.STYLE_OK);
   			return;
   		}
   	}
      Window w = new QtPropsWindow(elements, this);
      runWindow(w);
   }
   public boolean isPropertiesAvail(QtElement e) {
      ReadOnlyArray plugs = plugMan.getPlugins(e,QtConst.PROTOCOL_PROPERTIES);
      if(plugs.getSize() > 0) return true;
      return false;
   }
   public void rightClick(double x, double y) {
   	// Right-clicks on the print preview are ignored.
   	if(((QtElement)getElementParam().get()).getName().equalsIgnoreCase("PrintPreview")) return;
   	boolean inside = false;
   	QtElement active = (QtElement)getActiveParam().get();
   	if(active != null) {
   		double activex = active.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
   		double activey = active.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
   		double activew = active.getParamDouble(QtConst.PARAM_WIDTH);
   		double activeh = active.getParamDouble(QtConst.PARAM_HEIGHT);
   		// Bounds are inclusive: an active element at x=10 with width 20 accepts x from 10 to 30.
   		if(x >= activex && y >= activey && x <= activex + activew && y <= activey + activeh) {
   			inside = true;
   		}
   	}
   	QtElement found = null;
   	// Inside the active element, only its descendants are searched; outside it, the search starts
   	// at the edited element, which can match itself.
   	if(inside) {
   		found = findElementToActivate(active,x,y,false);
   	}
   	else {
	   	found = findElementToActivate((QtElement)getElementParam().get(),x,y,true);
   	}
   	if(found != null) getButtonsManager().activate(found);
   	// If nothing below the active element accepts the click, the active element is activated
   	// again.
   	if(found == null && inside) getButtonsManager().activate(active);
   }
   /**
    * Depth-first search: an accepted start element is returned before its kids; otherwise kids
    * whose bounds contain the point are tried in order, and the first one that yields a match
    * wins.
    */
   private QtElement findElementToActivate(QtElement e, double x, double y, boolean includingStart) {
   	if(includingStart && getSetupMan().getActivator().activatorAccepts(e)) {
   		return e;
   	}
   	ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
   	for(int i=0;i<kids.getSize();i++) {
   		QtElement kid = (QtElement)kids.get(i);
   		double kidx = kid.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
   		double kidy = kid.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
   		double kidw = kid.getParamDouble(QtConst.PARAM_WIDTH);
   		double kidh = kid.getParamDouble(QtConst.PARAM_HEIGHT);
   		if(x >= kidx && y >= kidy && x <= kidx + kidw && y <= kidy + kidh) {
   			QtElement f = findElementToActivate(kid,x,y,true);
   			if(f != null) return f;
   		}
   	}
   	return null;
   }
   /**
    * Starts as FinalRecord.ZERO; the setter stores a Record copy, and the getter returns ZERO in
    * place of null.
    */
   private ReadOnlyRecord parametersRecord = FinalRecord.ZERO;
	public ReadOnlyRecord getParametersRecord() {
		if(parametersRecord == null) return FinalRecord.ZERO;
		return parametersRecord;
	}
	public void setParametersRecord(ReadOnlyRecord parametersRecord) {
		this.parametersRecord = new Record(parametersRecord);
	}
	
	/**
	 * Starts as RESULT_OK; here it is changed to failed by preparePaint and by the PDF loop, and
	 * otherwise through setResult.
	 */
	private int result = QtEngine.RESULT_OK;
	public int getResult() { return result; }
	public void setResult(int res) { result = res; }
	public Dimension getPageSizeMM() {
		QtElement main = (QtElement)getMainElementParam().get();
		ReadOnlyArray kids = main.getParamArray(QtConst.PARAM_KIDS);
		// Falls back to 210 × 297 mm when the main element has no kids; otherwise uses the first
		// kid's size truncated to int, so a width of 210.7 gives 210.
		Dimension d = new Dimension(210,297);
		if(kids.getSize() > 0) {
			QtElement kid = (QtElement)kids.get(0);
			d = new Dimension((int)kid.getParamDouble(QtConst.PARAM_WIDTH),(int)kid.getParamDouble(QtConst.PARAM_HEIGHT));
		}
		return d;
	}
	public void disablePrint() {
		// Also tells setupMan to disable printing.
		printAllowed = false;
		setupMan.setPrintEnabled(false);
	}
	public boolean isPrintAllowed() { return printAllowed; }
	
	public boolean isStarterSize() { return starterSize; }
	/**
	 * Drops the reference only: unlike destroyPreview, no plugins are torn down, and printPrepared
	 * and the page number stay as they are.
	 */
	public void clearPreview() {
		preview = null;
	}
	public void gainFocus() {
		// Requests key focus for the main frame first and then for the desktop.
		this.getWindow().getFrame().needKeyFocus();
		this.getDesktop().needKeyFocus();
	}
}

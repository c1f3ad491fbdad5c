/*
 * Builds the Qtenberg main window, its tool panels and their layout, and serves plugins through
 * QtPlugSetupServer with the element list, a single tool window slot, progress, key shortcuts,
 * zoom, print and desktop scrolling. The interactive flag and the engine's action pick one of
 * three setups. Non-interactive gets only the progress window, print preview gets zoom, print and
 * a tool slot, and edit mode gets every panel. Child windows that a setup does not build stay
 * null, which is why most plugin callbacks first check interactive and print preview. Progress
 * lives in three Params shared with QtProgressWindow: startJob resets them, startCreation also
 * sets the creation flag so that helloed and elementInit advance the count, and stopProgress
 * clears it.
 */
package qline.qtenberg;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Button;
import qline.win.bricks.ImageButton;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.ResizeCatchPanel;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;

public class QtSetupManager implements QtPlugSetupServer
 {
  /**
   * Read only while building the edit-mode layout; when false, the undo history window is still
   * fetched but not placed in the top strip.
   */
  public static boolean
   HISTORY_ENABLED= false;
  /**
   * Resource paths for the 45x45 ImageButtons of the load/save and print panels; being static, a
   * new value affects only panels built after the change.
   */
  public static String
   ICON_LOAD= "qtenberg/icon/load.gif";
  public static String
   ICON_SAVE= "qtenberg/icon/save.gif";
  public static String
   ICON_PRINT= "qtenberg/icon/print.gif";
  private QtEngine engine;
  private Array elements;
  private QtElementsWindow elementsWindow;
  private QtZoomWindow zoomWindow1;
  private QtZoomWindow zoomWindow2;
  /**
   * Target of zoomPlus and zoomMinus: zoomWindow1 (built with withgrid true) in edit mode,
   * zoomWindow2 (withgrid false) in print preview, and never set in non-interactive mode.
   */
  private QtZoomWindow activeZoomWindow;
  /**
   * Holds at most one tool window wrapped in Window3d; setToolWindow replaces its child and
   * newActivationStarted empties it.
   */
  private BasicConductor toolWindowConductor;
  private QtStructureWindow structureWindow;
  private QtAdvancedWindow advancedWindow;
  private QtenbergWindow mainWindow;
  private Window historyWindow;
  private QtLoadSaveWindow loadSaveWindow;
  private QtPrintWindow printWindow;
  private QtModeWindow modeWindow;
  private QtMyCodeWindow mycodeWindow;
  private QtProgressWindow progressWindow;
  private QtActiveWindow activeWindow;
  private QtActivatorWindow activatorWindow;
  /**
   * Reassigned on every getDesktopComp call; the moveScroll methods shift its X or Y value by 20
   * per call.
   */
  ScrollPanel desktopScrollPanel;
  /**
   * These three Params are handed to QtProgressWindow, so setting them here updates what that
   * window shows.
   */
  private Param currentProgress;
  private Param maxProgress;
  private Param jobTitle;
  /**
   * Read once from the engine's interactive param, where 1 means interactive; it decides which
   * child windows exist for the life of this manager.
   */
  private boolean interactive;
  private QtDesktop desktop;

 public QtSetupManager(
  QtEngine engine,
  QtDesktop desktop)
  {
   this.engine= engine;
   this.desktop= desktop;
   // Must be set before initKidWindows and the layout, since both branch on it.
   interactive= engine.getInteractiveParam().getInt()==1;
   mainWindow= new QtenbergWindow();
   // Created here rather than in initKidWindows because the edit layout places it and getActivator
   // returns it in every mode.
   activatorWindow= new QtActivatorWindow(mainWindow,engine);
   // Child windows must exist before initMainWindowAndLayout wraps them in Window3d panels.
   initKidWindows();
   initMainWindowAndLayout();
   updateTitle(null);
   if (interactive)
    {
     // MethodProc names the handler as a string, so that string and the activeChange method name
     // must stay in step; the direct call that follows runs the handler once at start.
     engine.getActiveParam().addChangeProc(
      new MethodProc(this,"activeChange"));
     activeChange();
    }
  }
 /**
  * Picks one of three titles: print preview ignores the file name, and otherwise a non-null name
  * is shown in brackets; for example, a file named "a" gives the translated "Edycja Wydruku" + "
  * [a] - " + the translated "Qtenberg ver." + "1.18".
  */
 public void updateTitle(String curFileName)
  {
   if (engine.action==QtEngine.ACTION_PRINT_PREVIEW)
    {
     mainWindow.setTitle(new
      StringBuilder(QtConst.translate("Podgląd Wydruku"))
      .append(" - ")
      .append(QtConst.translate("Qtenberg ver."))
      .append(1.18)
      .toString());
    }
   else
   if (curFileName!=null)
    {
     mainWindow.setTitle(new
      StringBuilder(QtConst.translate("Edycja Wydruku"))
      .append(" [").append(curFileName).append("] - ")
      .append(QtConst.translate("Qtenberg ver."))
      .append(1.18)
      .toString());
    }
   else
    {
     mainWindow.setTitle(new
      StringBuilder(QtConst.translate("Edycja Wydruku"))
      .append(" - ")
      .append(QtConst.translate("Qtenberg ver."))
      .append(1.18)
      .toString());
    }
  }
 /**
  * Change handler registered in the constructor for the engine's active param; with an empty body,
  * changes of that param leave this manager untouched.
  */
 public void activeChange()
  {
  }
 /**
  * The progress Params and window are always built, because even the non-interactive layout shows
  * progress. The early returns leave every later window null outside interactive mode, and leave
  * the edit-only windows null in print preview.
  */
 private void initKidWindows()
  {
   currentProgress= new Param(new Integer(0));
   maxProgress= new Param(new Integer(0));
   jobTitle= new Param("");
   progressWindow= new QtProgressWindow(
    currentProgress,
    maxProgress,
    jobTitle,
    this,
    interactive);
   if (!interactive)return;
   toolWindowConductor= new BasicConductor();
   zoomWindow1= new QtZoomWindow(true);
   zoomWindow2= new QtZoomWindow(false);
   // The initial enabled state comes from the engine; setPrintEnabled can change it later.
   printWindow= new QtPrintWindow(engine.isPrintAllowed());
   if (engine.action==QtEngine.ACTION_PRINT_PREVIEW)return;
   elementsWindow= new QtElementsWindow();
   structureWindow= new QtStructureWindow(engine);
   // Built before advancedWindow because QtAdvancedWindow binds its code button to this window's
   // _showCode at construction.
   mycodeWindow= new QtMyCodeWindow();
   advancedWindow= new QtAdvancedWindow();
   loadSaveWindow= new QtLoadSaveWindow();
   modeWindow= new QtModeWindow();
   activeWindow= new QtActiveWindow(engine,this);
   // Fetched even when HISTORY_ENABLED is false; only the layout consults that flag.
   historyWindow= engine.getUndoManager().getHistoryWindow();
  }
 public void setPrintEnabled(boolean enabled)
  {
   printWindow.setEnabled(enabled);
  }
 /**
  * Nests desktop in ScrollPanel in ResizeCatchPanel in a PrefSizePanel with a defined 10000x10000
  * preferred size. Each call makes a new ScrollPanel, overwrites desktopScrollPanel and re-parents
  * desktop, so each layout branch calls it exactly once.
  */
 private Component getDesktopComp()
  {
   ResizeCatchPanel rcp= new ResizeCatchPanel(engine);
   PrefSizePanel psp= new PrefSizePanel();
   psp.defineHeight(10000);
   psp.defineWidth(10000);
   desktopScrollPanel= new ScrollPanel(3);
   psp.setChild(rcp);
   rcp.add(desktopScrollPanel);
   desktopScrollPanel.setChild(desktop);
   return psp;
  }
 /**
  * Each of the three branches ends by setting the frame's single child, and only the desktop
  * component is resizable in the outer strip. The edit branch builds a fixed left column of tool
  * panels and a resizable right column that holds a top strip above the desktop.
  */
 private void initMainWindowAndLayout()
  {
   SerialPanel s,s2,h,v1,v2,h2;
   if (!interactive)
    {
     s= new SerialPanel(SerialPanel.HORIZ);
     s.add(new Window3d(progressWindow));
     s.add(getDesktopComp(),SerialPanel.RESIZABLE);
     mainWindow.getFrame().setChild(s);
     return;
    }
   if (engine.action==QtEngine.ACTION_PRINT_PREVIEW)
    {
     s= new SerialPanel(SerialPanel.HORIZ);
     s2= new SerialPanel(SerialPanel.VERT);
     s2.add(new Window3d(zoomWindow2));
     activeZoomWindow= zoomWindow2;
     s2.add(new Window3d(printWindow));
     s2.add(toolWindowConductor);
     s.add(s2);
     s.add(getDesktopComp(),SerialPanel.RESIZABLE);
     mainWindow.getFrame().setChild(s);
     return;
    }
   h= new SerialPanel(SerialPanel.HORIZ);
   v1= new SerialPanel(SerialPanel.VERT);
   v2= new SerialPanel(SerialPanel.VERT);
   h.add(v1);
   h.add(v2,SerialPanel.RESIZABLE);
   v1.add(new Window3d(loadSaveWindow));
   v1.add(new Window3d(printWindow));
   v1.add(new Window3d(activeWindow));
   // The selections manager builds its own window and receives this manager as its server.
   v1.add(new Window3d(engine.getSelectionsMan().getWindow(this)));
   v1.add(new Window3d(elementsWindow));
   // The tool window slot takes the column's spare height, centered by getCenterPanel.
   v1.add(
    getCenterPanel(toolWindowConductor),SerialPanel.RESIZABLE);
   h2= new SerialPanel(SerialPanel.HORIZ);
   v2.add(h2);
   v2.add(getDesktopComp(),SerialPanel.RESIZABLE);
   h2.add(new Window3d(activatorWindow));
   // Only the structure window stretches across the top strip; the other windows keep their own
   // width.
   h2.add(new Window3d(structureWindow),SerialPanel.RESIZABLE);
   if (HISTORY_ENABLED)h2.add(new Window3d(historyWindow));
   // Built inline, so no field keeps a reference to this window.
   h2.add(new Window3d(new QtSchowekWindow(engine)));
   h2.add(new Window3d(progressWindow));
   h2.add(new Window3d(zoomWindow1));
   activeZoomWindow= zoomWindow1;
   h2.add(new Window3d(advancedWindow));
   mainWindow.getFrame().setChild(h);
  }
 /**
  * Puts cond between resizable empty panels on every side, so the spare space goes to those
  * spacers and cond stays centered at its own size.
  */
 private SerialPanel getCenterPanel(BasicConductor cond)
  {
   SerialPanel h,v;
   h= new SerialPanel(SerialPanel.HORIZ);
   v= new SerialPanel(SerialPanel.VERT);
   h.add(new SerialPanel(SerialPanel.HORIZ),SerialPanel.RESIZABLE);
   h.add(v);
   h.add(new SerialPanel(SerialPanel.HORIZ),SerialPanel.RESIZABLE);
   v.add(new SerialPanel(SerialPanel.HORIZ),SerialPanel.RESIZABLE);
   v.add(cond);
   v.add(new SerialPanel(SerialPanel.HORIZ),SerialPanel.RESIZABLE);
   return h;
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void newActivationStarted()
  {
   // The element list and the tool slot exist only in interactive edit mode, hence both guards
   // before clearing them.
   if (!interactive)return;
   if (engine.action==QtEngine.ACTION_PRINT_PREVIEW)return;
   elementsWindow.cond.clear();
   if (toolWindowConductor.hasChild())toolWindowConductor.removeChild();
  }
 public void newActivationFinished()
  {
  }
 public void addElement(String id,ReadOnlyRecord r,String iconName)
  {
   if (!interactive)return;
   if (engine.action==QtEngine.ACTION_PRINT_PREVIEW)return;
   // Elements added outside interactive edit mode are dropped silently.
   elementsWindow.cond.addElement(id,r,iconName);
  }
 public void setToolWindow(String id,Window w)
  {
   // Only the interactive check is needed, because toolWindowConductor is also built in print
   // preview; the id is not used in this body.
   if (!interactive)return;
   // Removing any previous child first keeps the slot at a single tool window.
   if (toolWindowConductor.hasChild())toolWindowConductor.removeChild();
   toolWindowConductor.setChild(new Window3d(w));   
  }
 public void removeToolWindow(String id)
  {
  }
 public void rebuildPrintoutStructureWindow()
  {
   if (!interactive)return;
   if (engine.action==QtEngine.ACTION_PRINT_PREVIEW)return;
   structureWindow.rebuild();
  }
 public void setEnabledMetrics(boolean enabled)
  {
  }
 public void setEnabledUndo(boolean enabled)
  {
  }
 public void showHint(String hint)
  {
  }
 public Window getMainWindow()
  {
   return mainWindow;
  }
 public class QtenbergWindow extends ClosableWindow
  {
   public QtenbergWindow()
    {
     super("Qtenberg");
     getFrame().disableTab();
    }
   @Override
   public void removeChild(Window w)
    {
     super.removeChild(w);
     // After a child window closes, key focus goes back to the desktop so keyboard input keeps
     // reaching it.
     engine.getDesktop().needKeyFocus();
    }
   @Override
   public void _runClose()
    {
     // Only the edit mode asks about saving. A result of MessageWindow.YES saves through doSaveAs. The engine is
     // destroyed and the window closed whatever the answer.
     if (engine.action==QtEngine.ACTION_EDIT)
      {
       MessageWindow mw= new MessageWindow(
        QtConst.translate("Uwaga"),
        QtConst.translate("Czy chcesz zachowac zmiany?"),MessageWindow.STYLE_YES_NO);
       engine.runWindow(mw);
       if (mw.getResult()==MessageWindow.YES)engine.doSaveAs();
      }
     engine.destroy();
     super._runClose();
    }
   public void addKeyShortcut(KeyShortcut sc,Runnable proc)
    {
     // frame is the ClosableWindow frame; QtSetupManager.addKeyShortcut and removeKeyShortcut
     // route here.
     frame.addKeyShortcut(sc,proc);
    }
   public void removeKeyShortcut(KeyShortcut sc)
    {
     frame.removeKeyShortcut(sc);
    }
  }
 public class QtLoadSaveWindow extends ClosableWindow
  {
   private Action load;
   private Action save;
   public QtLoadSaveWindow()
    {
     super("LoadSave");
     // Actions call the engine's doLoad and doSaveAs by name; they must exist before getPanel,
     // which passes them to the ImageButtons.
     load= new Action(new MethodProc(engine,"doLoad"),true,QtConst.translate("Wczytaj"));
     save= new Action(new MethodProc(engine,"doSaveAs"),true,QtConst.translate("Zapisz jako"));
     frame.setChild(getPanel());
     hideTitle();
    }
   public BasicConductor getPanel()
    {
     BasicConductor bc= new BasicConductor();
     SerialPanel s= new SerialPanel(SerialPanel.VERT);
     s.add(
      new BubbleHelp(
       new ImageButton(load,ICON_LOAD,new Dimension(45,45)),
       QtConst.translate("Wczytanie wydruku\ndo edycji."))
      );
     s.add(
      new BubbleHelp(
       new ImageButton(save,ICON_SAVE,new Dimension(45,45)),
       QtConst.translate("Zapisanie bieżącego\nwydruku."))
      );
     bc.setChild(s);
     return bc;
    }
  }
 public class QtPrintWindow extends ClosableWindow
  {
   private Action print;
   public void setEnabled(boolean enabled)
    {
     print.setEnabled(enabled);
    }
   public void print()
    {
     print.run();
    }
   public QtPrintWindow(boolean enabled)
    {
     super("QtPrint");
     // Created before getPanel runs, because the panel's ImageButton takes this Action; print()
     // runs the same Action as the button.
     print= new Action(new MethodProc(engine,"doPrint"),true,QtConst.translate("Drukuj"));
     print.setEnabled(enabled);
     frame.setChild(getPanel());
     hideTitle();
    }
   public BasicConductor getPanel()
    {
     BasicConductor bc= new BasicConductor();
     SerialPanel s= new SerialPanel(SerialPanel.VERT);
     s.add(
      new BubbleHelp(
       new ImageButton(print,ICON_PRINT,new Dimension(45,45)),
       QtConst.translate("Wydrukuj (P)"))
      );
     bc.setChild(s);
     return bc;
    }
  }
 public class QtZoomWindow extends ClosableWindow
  {
   QtZoomPanel panel;
   public QtZoomWindow(boolean withgrid)
    {
     super("Qtenberg");
     // withgrid goes straight to QtZoomPanel; getPanel exposes the panel to zoomPlus and
     // zoomMinus.
     panel= new QtZoomPanel(engine,withgrid);
     frame.setChild(panel);
     hideTitle();
    }
   public QtZoomPanel getPanel()
    {
     return panel;
    }
  }
 public class QtAdvancedWindow extends ClosableWindow
  {
   public QtAdvancedWindow()
    {
     super("LoadSave");
     frame.setChild(getPanel());
     hideTitle();
    }
   public BasicConductor getPanel()
    {
     BasicConductor bc= new BasicConductor();
     SerialPanel s= new SerialPanel(SerialPanel.VERT);
     s.add(
      new BubbleHelp(
       new ImageButton(
        new Action(new MethodProc(mycodeWindow,"_showCode"),true,"P"),
         "qtenberg/icon/kod.gif",
         new Dimension(40,40)),
        QtConst.translate("Edycja kodu programu\nuruchamianego podczas wydruku"))
      );
     s.add(
      new BubbleHelp(
       new ImageButton(
         new Action(new MethodProc(this,"diagnostics"),true,"P"),
         "qtenberg/icon/czerwonykrzyz.gif",
         new Dimension(40,40)),
        QtConst.translate("Diagnostyka ustawienia.\nAnaliza ustawienia pod kątem\npoprawności i ewentualnych\nzagrożeń."))
      );
     s.add(
      new BubbleHelp(
       new ImageButton(
         new Action(new MethodProc(this,"buffers"),true,"B"),
         "qtenberg/icon/drzewko.gif",
         new Dimension(40,40)),
        QtConst.translate("Podgląd drzewa buforów.\nPrzydatne, aby zorientować się,\njakie bufory wypełniać\nw kodzie programu"))
      );
     s.add(
      new BubbleHelp(
       new ImageButton(
         new Action(new MethodProc(this,"watch"),true,"W"),
         "qtenberg/icon/lornetka2.gif",
         new Dimension(40,40)),
        QtConst.translate("Podgląd parametrów elementów.\n[dla zaawansowanych]"))
      );
     s.add(
      new BubbleHelp(
       new ImageButton(
         new Action(new MethodProc(this,"profiler"),true,"P"),
         "qtenberg/icon/stoper.gif",
         new Dimension(40,40)),
        QtConst.translate("Profiler Pluginów.\nMierzy czasy wywołań poszczególnych\nfunkcji pluginów\n[dla zaawansowanych]"))
      );
     bc.setChild(s);
     return bc;
    }
   public void buffers()
    {
     // Shows the engine's buffers window centered over the engine window, under a fixed title.
     Window w= engine.getBuffersManager().getBuffersWindow();
     w.setTitle("Buffers watch");
     w.runCenter(engine.getWindow());
    }
   public void diagnostics()   
    {
     QtDiagnostics d= new QtDiagnostics(engine);
     // Diagnoses starting from the main element held in the engine's main element param.
     d.run((QtElement)engine.getMainElementParam().get());
    }
   public void watch()
    {
     // Opens a debugger on the element currently held in the engine's element param, not on the
     // main element.
     QtDebuggerWindow qdw= new QtDebuggerWindow(
      (QtElement)engine.getElementParam().get(),
      engine);
     qdw.runCenter(engine.getWindow());
    }
   public void profiler()
    {
     engine.getProfiler().showResults();
    }
  }
 public class QtModeWindow extends ClosableWindow
  {
   public QtModeWindow()
    {
     super("LoadSave");
     frame.setChild(getPanel());
     hideTitle();
    }
   public BasicConductor getPanel()
    {
     // Returns an empty conductor, so this window shows no controls.
     return new BasicConductor();
    }
  }
 public class QtElementsWindow extends ClosableWindow
  {
   /**
    * Public so that newActivationStarted and addElement can clear it and fill it directly.
    */
   public QtElementsConductor cond;
   public QtElementsWindow()
    {
     super("Elements");
     cond= new QtElementsConductor(engine);
     frame.setChild(cond);
     hideTitle();
    }
  }
 public class QtMyCodeWindow extends ClosableWindow
  {
   /**
    * A field initializer runs before the constructor body, so this Action exists by the time the
    * Button is built.
    */
   private Action showCode= new Action(new MethodProc(this,"_showCode"),true,QtConst.translate("KOD PROGRAMU"));
   public QtMyCodeWindow()
    {
     super("SmallCode");
     SerialPanel s;
     s= new SerialPanel(SerialPanel.HORIZ);
     s.add(
      new BubbleHelp(
       new Button(showCode),
       QtConst.translate("Edycja kodu programu\nuruchamianego podczas wydruku"))
      );
     frame.setChild(s);
     hideTitle();
    }
   /**
    * Copies the main element's code param into a SmartParam for the code window. After runCenter
    * returns, the string held by that SmartParam is written back as the element's code param.
    */
   public void _showCode()
    {
     QtCodeWindow cw= new QtCodeWindow();
     QtElement main= (QtElement)engine.getMainElementParam().get();
     SmartParam p= new SmartParam();
     p.set(main.getParamString(QtConst.PARAM_CODE));
     cw.setCodeParam(p);
     cw.runCenter(engine.getWindow());
     main.setParam(QtConst.PARAM_CODE,p.getString());
    }
  }
 /**
  * True from startCreation until stopProgress; only then do helloed and elementInit advance the
  * progress, while a plain startJob leaves it false.
  */
 boolean creation= false;
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public boolean isStarted()
  {
   return progressWindow.isStarted();
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void stopProgress()
  {
   // Besides stopping the window, clears the creation flag and lets the desktop end progress and
   // the wait cursor.
   progressWindow.stop();
   creation= false;
   engine.getDesktop().progressStopped();
   engine.getDesktop().changeCursorWaitFinished();
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void startCreation(ReadOnlyRecord r)
  {
   // The title is the translated prefix followed by the record's "name" string, or "?" when no
   // name is given.
   String
    title= new
     StringBuilder(QtConst.translate("Tworzenie:"))
     .append(r.getString("name","?"))
     .toString();
   // The maximum is the node count of the record tree, so each counted element can move the bar
   // one step.
   int maxValue= deepCountKids(r);
   startCreation(maxValue,title);
  }
 public void startCreation(int maxValue,String title)
  {
   creation= true;
   startJob(maxValue,title);
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void startJob(int maxValue,String title)
  {
   // The Params are reset and filled before progressWindow.start, so the window starts from 0 of
   // maxValue with the new title.
   engine.getDesktop().changeCursorWait();
   currentProgress.set(0);
   maxProgress.set(maxValue);
   jobTitle.set(title);
   progressWindow.start();
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public int deepCountKids(ReadOnlyRecord r)
  {
   // Counts r itself plus every descendant under QtConst.PARAM_KIDS, recursively. A record with no
   // kids array counts 1; a root with two kids, one of which has three kids of its own, gives 1 +
   // (1 + 3) + 1 = 6.
   int i,val;
   ReadOnlyArray kids= r.getArray(QtConst.PARAM_KIDS);
   val= 1;
   if (kids!=null)
    {
     for (i=0;i<kids.getSize();i++)val+= deepCountKids(kids.getRecord(i));
     return val;
    }
   return val;
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void setCurrentProgress(int i)
  {
   // Sets the value directly, whether or not a creation is running.
   currentProgress.set(i);
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void helloed()
  {
   // Counts one step per call, but only during a creation.
   if (creation)currentProgress.set(currentProgress.getInt()+1);
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void elementInit()
  {
   if (creation)currentProgress.set(currentProgress.getInt()+1);
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public QtActivatorWindow getActivator()
  {
   return activatorWindow;
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void addKeyShortcut(KeyShortcut kc,Runnable proc)
  {
   mainWindow.addKeyShortcut(kc,proc);
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void removeKeyShortcut(KeyShortcut sc)
  {
   mainWindow.removeKeyShortcut(sc);
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void zoomPlus(){activeZoomWindow.getPanel().plus();}
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void zoomMinus(){activeZoomWindow.getPanel().minus();}
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void print(){printWindow.print();}
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void moveScrollDown()
  {
   // The scroll methods move the desktop view by a fixed 20 units: down and right add 20, up and
   // left subtract 20.
   desktopScrollPanel.getValueY().setValue(desktopScrollPanel.getValueY().getValue()+20);
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void moveScrollUp()
  {
   desktopScrollPanel.getValueY().setValue(desktopScrollPanel.getValueY().getValue()-20);
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void moveScrollLeft()
  {
   desktopScrollPanel.getValueX().setValue(desktopScrollPanel.getValueX().getValue()-20);
  }
/////////////////////////////////////////////////////////////////////// QtPlugSetupServer
 public void moveScrollRight()
  {
   desktopScrollPanel.getValueX().setValue(desktopScrollPanel.getValueX().getValue()+20);
  }
 }

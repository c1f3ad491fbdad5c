/*
 * Drives a page-by-page print preview. Pages come from the engine's fill machine on demand, are
 * stored compressed in a cache, and are shown one at a time as the single kid of the preview
 * element. The Param actualNo holds the 1-based page number, and its change handler actualChange
 * either rebuilds a cached page or fills the next one. When the fill machine answers "Printout
 * completed", actualChange fixes maxNo to the last real page. PreviewControlWindow steps actualNo
 * from its buttons and the Home/End/Page Up/Page Down keys, and also prints or exports. The shared
 * flag QtConst.seeLastPage tells page-number elements whether to show the live page number.
 */
package qline.qtenberg.plugin;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.print.PageFormat;
import qline.print.PrintJob2D;
import qline.qlicense.LicenseAccessReader;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;
import qline.qtenberg.QtMethodProc;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugRescalingClient;
import qline.qtenberg.QtPlugSetupClient;
import qline.qtenberg.QtPlugin;
import qline.qtenberg.QtPrintProgressBar;
import qline.qtenberg.QtenbergSinglePagePrinter;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

public class QtPlugPrintPreview extends QtPlugin implements QtPlugPaintClient,QtPlugSetupClient,QtPlugRescalingClient {
  public static int ZOOM_LEVELS=4;
  public static int MAX_CACHED_PAGES=9999;
  /**
   * The current page shown in the toolbar label, 0 before the first page. activate replaces this
   * Param, so only labels built after activate are bound to the live one.
   */
  private Param actualNo=new Param(new Integer(0));
  private Param actualZoom=new Param(new Integer(0));
  /**
   * Holds the string "-" while the page count is unknown and an Integer once filling reports
   * completion. Code tells the two states apart with instanceof String.
   */
  private Param maxNo=new Param(new String("-"));
  /**
   * The page number last rendered. actualChange returns early when actualNo equals it, so setting
   * the same number again does no work.
   */
  private int visiblePageNumber=0;
  /**
   * Cleared when filling a page reports errors; activate returns it and opens the tool window only
   * while it is true.
   */
  private boolean initResult=true;
  /**
   * Compressed records of filled pages, with page n at index n-1. Pages are appended in fill
   * order, so a page is cached only after every earlier page.
   */
  private Array cache;
  public Record logsCache;
  public int zoom=1;
  public void rescale(QtElement e) {
    paintS.needPaint(e,false);
  }
  /**
   * With actualNo and visiblePageNumber both reset to 0, the direct actualChange call returns at
   * its first check. The window constructor then sets actualNo to 1, leaving the first page to the
   * handler attached here.
   */
  public boolean activate(QtElement e) {
    engine.getFillMachine().clear();
    actualNo=new Param();
    maxNo=new Param();
    cache=new Array();
    logsCache=new Record();
    actualNo.set(0);
    maxNo.set("-");
    actualNo.addChangeProc(new QtMethodProc(this,"actualChange",e));
    visiblePageNumber=0;
    initResult=true;
    actualChange(e);
    if(initResult) setupS.setToolWindow("preview",(Window)new PreviewControlWindow(e));
    return initResult;
  }
  /**
   * Restores seeLastPage so page-number elements show the live value again once the preview
   * closes.
   */
  public void deactivate(QtElement e) {
    setupS.removeToolWindow("preview");
    QtConst.seeLastPage=true;
  }

  boolean justLoggedElement=false;
  /**
   * Cleared by rightFull while it steps through pages under its own progress bar; the value is
   * passed to giveFilledPage.
   */
  boolean showWait=true;
  public void actualChange(QtElement e) {
    int actual=actualNo.getInt();
    int actualz=actualZoom.getInt();
    if(visiblePageNumber==actual) return;
    QtElement source=(QtElement)engine.getMainElementParam().get();
    if(source==null) return;
    // The page is already filled, at cache index actual-1. Example: with 3 cached pages, moving to
    // page 2 decodes cache[1], while moving to page 4 falls to the else branch and fills page 4.
    if(actual<=cache.getSize()) {
      // Set false so page-number elements keep the text stored with the cached page instead of the
      // live counter.
      QtConst.seeLastPage=false;
      Object outs=cache.get(actual-1);
      ReadOnlyRecord r=engine.getIO().decompressRecord(outs);
      QtElement kid=new QtElement(e,r,engine);
      Array kids=Array.createOneElementArray(kid);
      //!!! tu wyglada, ze nie trzeba zadnego useCache/giveFilled
      e.setParam(QtConst.PARAM_KIDS,kids);
      e.setParam(QtConst.PARAM_WIDTH,kid.getParamDouble(QtConst.PARAM_WIDTH));
      e.setParam(QtConst.PARAM_HEIGHT,kid.getParamDouble(QtConst.PARAM_HEIGHT));
    } else {
      QtConst.seeLastPage=true;
      ProcessCommunicator pcomm=new WinProcessCommunicator(engine.getModalParent());
      String res=engine.getFillMachine().giveFilledPage("",source,actualNo.getInt(),showWait,pcomm);
      if(pcomm.hasErrors()) {
        initResult=false;
        pcomm.showErrors();
        engine.setResult(QtEngine.RESULT_FAILED);
      } else {
        // On success the filled page is read back as the first kid of e, so the fill machine must
        // place it there.
        QtElement kid=(QtElement)e.getParamArray(QtConst.PARAM_KIDS).get(0);
        e.setParam(QtConst.PARAM_WIDTH,kid.getParamDouble(QtConst.PARAM_WIDTH));
        e.setParam(QtConst.PARAM_HEIGHT,kid.getParamDouble(QtConst.PARAM_HEIGHT));
        ReadOnlyRecord r=kid.toRecord();
        Object outs=engine.getIO().compressRecord(r,actual);
        cache.add(outs);
      }
      // On completion the requested number was one past the last page. Example: asking for page 6
      // of a 5-page printout sets maxNo and actualNo to 5, then returns before visiblePageNumber
      // or the repaint are touched.
      if(res=="Printout completed") {
        maxNo.set(new Integer(actualNo.getInt()-1));
        actualNo.set(actualNo.getInt()-1);
        return;
      }
    }//else
    // Records what is on screen, then refreshes the plugin cache for the new kid tree before
    // repainting everything.
    visiblePageNumber=actual;
    zoom=actualz;
    engine.getPluginManager().updateCacheNewTree(e);
    paintS.needPaintAll(e);
  }

  /**
   * Returns the page on screen, the preview element's first kid, or null when the page number is 0
   * or there are no kids.
   */
  public QtElement getRealShowElement(QtElement e) {
    int number=actualNo.getInt();
    if(number==0) return null;
    ReadOnlyArray kids=e.getParamArray(QtConst.PARAM_KIDS);
    QtElement ee=null;
    if(kids.getSize()>0) ee=(QtElement)kids.get(0);
    return ee;
  }
  /**
   * Paints the white page background under the kids; nothing is drawn before a page exists.
   */
  public void paint(QtElement e,Graphics g) {
    QtElement ee=getRealShowElement(e);
    if(ee==null) return;
    g.setColor(Color.WHITE);
    g.fillRect(paintS.scalePosX(ee.getParamDouble(QtConst.PARAM_X)),paintS.scalePosY(ee.getParamDouble(QtConst.PARAM_Y)),
               paintS.scalePosX(ee.getParamDouble(QtConst.PARAM_X)+ee.getParamDouble(QtConst.PARAM_WIDTH)) -
               paintS.scalePosX(ee.getParamDouble(QtConst.PARAM_X)),
               paintS.scalePosY(ee.getParamDouble(QtConst.PARAM_Y)+ee.getParamDouble(QtConst.PARAM_HEIGHT)) -
               paintS.scalePosY(ee.getParamDouble(QtConst.PARAM_Y)));
  }
  public void paintAfterKids(QtElement e,Graphics g) {}
  private double getXsize(QtElement e) {
    return e.getParamDouble(QtConst.PARAM_WIDTH);
  }
  private double getYsize(QtElement e) {
    return e.getParamDouble(QtConst.PARAM_HEIGHT);
  }
  private void center(QtElement main,QtElement e) {
    double ewidth=e.getParamDouble(QtConst.PARAM_WIDTH),eheight=e.getParamDouble(QtConst.PARAM_HEIGHT);
    e.setParam(QtConst.PARAM_X,getXsize(main)/2-ewidth/2);
    e.setParam(QtConst.PARAM_Y,getYsize(main)/2-eheight/2);
  }


  /**
   * Tool window with navigation, print and export buttons. Each navigation action changes
   * actualNo, and enable() then recomputes which buttons are usable from actualNo and maxNo.
   */
  public class PreviewControlWindow extends Window {
    KeyShortcut ksHOME=new KeyShortcut(0,Input.VK_HOME);
    KeyShortcut ksEND=new KeyShortcut(0,Input.VK_END);
    KeyShortcut ksPAGE_UP=new KeyShortcut(0,Input.VK_PAGE_UP);
    KeyShortcut ksPAGE_DOWN=new KeyShortcut(0,Input.VK_PAGE_DOWN);
    private QtElement e;
    private Action moveLeft;
    private Action moveRight;
    private Action moveLeftFull;
    private Action moveRightFull;
    private Action zoomPlus;
    private Action zoomMinus;
    private Action singlePage;
    private Action exportFull;

    public PreviewControlWindow(QtElement e) {
      super("previewControl");
      this.e=e;
      moveLeft=new Action(new QtMethodProc(this,"left"),true,"<-");
      moveRight=new Action(new QtMethodProc(this,"right"),true,"->");
      zoomPlus=new Action(new QtMethodProc(this,"zoomPlus"),true,"+");
      zoomMinus=new Action(new QtMethodProc(this,"zoomMinus"),true,"-");
      moveLeftFull=new Action(new QtMethodProc(this,"leftFull"),true,"|<-");
      moveRightFull=new Action(new QtMethodProc(this,"rightFull"),true,"->|");
      singlePage=new Action(new QtMethodProc(this,"singlePage"),true,"-");
      // Export starts enabled only when the license reader enables "PDF"; exportFull checks the
      // same condition again when run.
      exportFull=new Action(new QtMethodProc(this,"exportFull"),LicenseAccessReader.isEnabled("PDF"),"e");
      maxNo.set("-");
      // Setting the page to 1 here hands the first page to the change handler attached in
      // activate.
      actualNo.set(1);
      SerialPanel s=new SerialPanel(SerialPanel.VERT);
      s.add(new BubbleHelp(new ImageButton(moveLeftFull,"qtenberg/icon/strzalkalewofull.gif",new Dimension(60,40)),"Skocz do pierwszej strony\n(HOME)"));
      s.add(new BubbleHelp(new ImageButton(moveLeft,"qtenberg/icon/strzalkalewo.gif",new Dimension(60,40)),"Skocz do poprzedniej strony\n(PAGE UP)"));
      s.add(new Label(actualNo));
      s.add(new Label("/"));
      s.add(new Label(maxNo));
      s.add(new BubbleHelp(new ImageButton(moveRight,"qtenberg/icon/strzalkaprawo.gif",new Dimension(60,40)),"Skocz do następnej strony\n(PAGE DOWN)"));
      s.add(new BubbleHelp(new ImageButton(moveRightFull,"qtenberg/icon/strzalkaprawofull.gif",new Dimension(60,40)),"Skocz do ostatniej strony\n(END)"));
      s.add(new BubbleHelp(new ImageButton(singlePage,"qtenberg/icon/single_page.gif",new Dimension(40,40)),"Drukuj tę stronę"));
      s.add(new BubbleHelp(new ImageButton(exportFull,"qtenberg/icon/export_pdf.gif",new Dimension(40,40)),"Eksportuj wydruk"));
      s.setGap(new Dimension(5,5));
      hideTitle();
      frame.setChild(s);
      enable();
      // Key shortcuts are registered when the window is attached to a root and removed when it
      // leaves, so the keys drive the preview only while it is shown.
      addRootSetProc(new MethodProc(this,"rootSet"));
      addRootRemoveProc(new MethodProc(this,"rootRemove"));
    }
    public void rootSet() {
      setupS.addKeyShortcut(ksHOME,new MethodProc(moveLeftFull,"run"));
      setupS.addKeyShortcut(ksEND,new MethodProc(moveRightFull,"run"));
      setupS.addKeyShortcut(ksPAGE_UP,new MethodProc(moveLeft,"run"));
      setupS.addKeyShortcut(ksPAGE_DOWN,new MethodProc(moveRight,"run"));
    }
    public void rootRemove() {
      setupS.removeKeyShortcut(ksHOME);
      setupS.removeKeyShortcut(ksEND);
      setupS.removeKeyShortcut(ksPAGE_UP);
      setupS.removeKeyShortcut(ksPAGE_DOWN);
    }
    public void zoomPlus() {
    }
    public void zoomMinus() {
    }
    public void exportFull() {
      if(!LicenseAccessReader.isEnabled("PDF")) {
        return;
      }
      engine.doExportToPDF();
    }
    /**
     * Left and right do no bounds checks of their own; enable() disables the buttons at the
     * limits, and the handler on actualNo does the page change.
     */
    public void left() {
      actualNo.set(actualNo.getInt()-1);
      enable();
    }
    public void right() {
      actualNo.set(actualNo.getInt()+1);
      enable();
    }
    public void leftFull() {
      actualNo.set(1);
      enable();
    }
    /**
     * While maxNo is still a String, steps right one page at a time. The loop stops when
     * completion turns maxNo into an Integer, when the user cancels the progress bar, or when a
     * fill error moves the result away from RESULT_OK. With a known count it jumps straight to the
     * last page.
     */
    public void rightFull() {
      int max;
      Object o=maxNo.get();
      if (o instanceof String) {
        // An unknown count is mapped to 9999, which selects the stepping loop below.
        max=9999;
      } else max=maxNo.getInt();
      if(max==9999) {
        Param curPage=new Param(new Integer(actualNo.getInt()));
        Param lastTime=new Param(new Long(1));
        QtPrintProgressBar pb=new QtPrintProgressBar(engine.getModalParent(),"czas",lastTime,curPage);
        // Desktop drawing is turned off and showWait cleared, so only this progress bar shows
        // during the loop; both are restored afterwards.
        engine.getDesktop().turnOn(false);
        engine.getDesktop().paintAll();
        showWait=false;
        pb.run(new Point(50,50));
        // Reset to RESULT_OK so a failure left from an earlier fill does not end the loop before
        // it starts; actualChange sets RESULT_FAILED on errors.
        engine.setResult(QtEngine.RESULT_OK);
        while((maxNo.get() instanceof String)&&!pb.isCancelled()
              &&engine.getResult()==QtEngine.RESULT_OK) {
          right();
          curPage.set(actualNo.getInt());
        } //while
        engine.getDesktop().turnOn(true);
        engine.getDesktop().paintAll();
        pb.stop();
        showWait=true;
      } else actualNo.set(max);
      enable();
    }
    /**
     * Example: page 1 of 5 disables both left buttons and enables both right ones, while page 5 of
     * 5 turns the right ones off. While maxNo is "-", the right buttons stay enabled.
     */
    public void enable() {
      moveLeft.setEnabled(actualNo.getInt()>1);
      moveLeftFull.setEnabled(actualNo.getInt()>1);
      singlePage.setEnabled(actualNo.getInt()>0);
      if(maxNo.get() instanceof String) {
        moveRight.setEnabled(true);
        moveRightFull.setEnabled(true);
      } else {
        moveRight.setEnabled(actualNo.getInt()<maxNo.getInt());
        moveRightFull.setEnabled(actualNo.getInt()<maxNo.getInt());
      }
    }
    /**
     * Prints the page on screen as a single-page job, with orientation taken from the page's
     * landscape flag. When no print job is created, it only returns focus to the engine.
     */
    public void singlePage() {
      QtElement printPreview=(QtElement)engine.getElementParam().get();
      QtElement section=getRealShowElement(printPreview);
      if(section==null) return;
      boolean landscape=false;
      if (section!=null) {
        landscape=(section.getParamInt(QtConst.PARAM_IS_LANDSCAPE)==1);
      }
      PrintJob2D pj=Application.app.createPrintJob2D(engine.getModalParent());
      if (pj==null) {
        engine.gainFocus();
        return;
      }
      // 23 = landscape, 26 = portrait
      if (landscape) {
        pj.setOrientation(23);
      } else {
        pj.setOrientation(26);
      }
      PageFormat pf=pj.getPageFormat();
      QtenbergSinglePagePrinter qspp=new QtenbergSinglePagePrinter(engine,pj,pf,engine.getModalParent(),section);
      pj.setStreamPrintable(qspp);
      pj.doPrint();
      // After printing, the printer graphics are cleared and a rescaling signal is sent so the
      // desktop returns to screen scaling.
      engine.getDesktop().setPrinterGraphics(null,null);
      engine.getDesktop().throwRescalingSignal();
      engine.gainFocus();
    }
  } //window

}

/*
 * Prints an element's pages and offers an on-screen print preview, both drawing through a
 * SuperDesktopWindow built for that element. A DataFiller for the element brackets each run:
 * beginFill opens it, getNumberOfPages gives the count, fillPage(n) loads page n counting from 1
 * before it is drawn, and endFill closes it. print sends every page to a PrintJob, scaling and
 * shifting each page according to the element's resizing and offset settings, and lets the user
 * stop through a progress bar. PreviewWindow shows one page at a time, with page and zoom buttons
 * whose enabled state keeps the page and zoom values in range.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.application.DictionariesEngine;
import qline.application.SimpleProgressBar;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.TestObject;
import qline.print.PrintJob;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.VertIconWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;

public class PrintMachine extends TestObject
{

  private SuperDesktopWindow desktop;
  private DataFiller df;

  /**
   * Page count read at the start of the most recent print run.
   */
  private int pages;
  private DictionariesEngine dictionariesEngine;
  private static final String context = "PrintMachine";
  private DesktopElement element;
  private int result;
  
  public PrintMachine (DesktopElement e)
  {
    desktop = new SuperDesktopWindow (new Param (e), false);
    element = e;
    df = new DataFiller (e);
    dictionariesEngine = Application.app.getDictionariesEngine ();
  }

  private String trans (String text)
  {
    return dictionariesEngine.translate (context, text);
  }

  public boolean print ()
  {
    // Every exit path after this point calls endFill, including the early return when no print job
    // is available.
    df.beginFill ();
    pages = df.getNumberOfPages ();
    // Landscape is the default. Only elements with STYLE_PRINTABLE choose their orientation from
    // pageOrientation.
    boolean landscape = true;
    if (element.hasStyle(DesktopElement.STYLE_PRINTABLE))
    {
      landscape = (element.pageOrientation.getInt() == DesktopElement.PAGE_ORIENTATION_LANDSCAPE);
    }
    PrintJob pj = Application.app.createPrintJob (null, landscape);
    if (pj == null)
    {
      df.endFill ();
      return false;
    }
    SimpleProgressBar spb = new SimpleProgressBar (null, Application.app.translate ("QM_LABELS",
        "Drukowanie..."), pages, true);
    spb.run ();
    // Tracks whether the progress bar is running, so it is stopped at the end only if it is still
    // running. After a confirmed cancel it has already been stopped.
    boolean isSpb = true;
    for (int i = 0; i < pages; i++)
    {
      spb.inc ();
      // A cancel press pauses the bar and asks the user. If the user declines, the cancel flag is
      // cleared and the bar restarts, and printing resumes with the same page.
      if (spb.isCanceled ())
      {
        spb.stop ();
        isSpb = false;
        if (askToCancel ())
        {
          break;
        }
        spb.setCanceled (false);
        spb.run ();
        isSpb = true;
      }
      df.fillPage (i + 1);
      pj.newPage ();
      int sizex = pj.getRealPageSize ().getW ();
      int sizey = pj.getRealPageSize().getH ();
      int marginl = 0, marginu = 0;
      // The default scale is real page height over page height; for example 3300 / 1100 gives
      // ratio 3, and the page is drawn at 1/3.
      double ratio = (1.0 * sizey) / pj.getPageSize ().getH ();
      // Resizing type 1 enlarges the target size to the element's width or height when these are
      // larger, then takes the larger of the two ratios so the element fits both ways. For
      // example, real 1000x1400, element 1200x1000 and page 500x700 give ratios 1400/700 = 2 and
      // 1200/500 = 2.4, so 2.4 is used.
      if (element.pageResizingType.getInt () == 1)
      {
        sizex = pj.getRealPageSize ().getW ();
        sizey = pj.getRealPageSize ().getH ();
        if (element.width.getDouble () > sizex)
          sizex = (int) element.width.getDouble ();
        if (element.height.getDouble () > sizey)
          sizey = (int) element.height.getDouble ();
        double ratio1 = (1.0 * sizey) / pj.getPageSize ().getH ();
        double ratio2 = (1.0 * sizex) / pj.getPageSize ().getW ();
        ratio = Math.max (ratio1, ratio2);
      } else if (element.pageResizingType.getInt () == 2)
      {
        // Resizing type 2 only picks margins: offset mode 1 takes the print job's margins, and
        // mode 2 converts the element's offsets by the ratio. With ratio 2 and pageXoffset 40,
        // marginl is 20. Any other type or mode leaves both margins at 0.
        if (element.pageOffsetDetermination.getInt () == 1)
        {
          marginl = pj.getLeftMargin();
          marginu = pj.getUpperMargin();
        }
        else if (element.pageOffsetDetermination.getInt () == 2)
        {
          marginl = (int) (1/ratio*element.pageXoffset.getInt ());
          marginu = (int) (1/ratio*element.pageYoffset.getInt ());
        }
      }
      // Shifts the drawing left and up by the margins before the desktop is printed at the inverse
      // ratio.
      pj.getGraphics ().translate (-marginl, -marginu);
      desktop.print (pj.getGraphics (), 1.0/ratio);
    }
    // Reached after the last page or after a confirmed cancel, so the job is ended and the fill
    // closed in both cases.
    pj.end ();
    df.endFill ();
    if (isSpb)
      spb.stop ();
    return true;
  }

  private boolean askToCancel ()
  {
    // A messageBox result of MessageWindow.YES is taken as confirming the cancel. Any other result keeps printing.
    if (MessageWindow.YES == Application.app.messageBox (null, Application.app.translate (
        "QM_LABELS", "Drukowanie zatrzymane"), Application.app.translate ("QM_LABELS",
        "Czy na pewno chcesz przerwać drukowanie?"), MessageWindow.STYLE_YES_NO,
        MessageWindow.NO))
    {
      return true;
    }
    return false;
  }

  public int getResult ()
  {
    return result;
  }

  public Window getPreviewWindow ()
  {
    // Each call builds a new window, and each window opens its own fill in its constructor.
    PreviewWindow preview = new PreviewWindow ();
    return preview;
  }

  public class PreviewWindow extends ClosableWindow
  {
    private SuperDesktopWindow sd;
    private Param pagesCount;
    private Param actPage;
    private Param zoom;

    private Action pageplus;
    private Action pageminus;
    private Action zoomin;
    private Action zoomout;

    private BasicConductor cond;
    public Dimension d;
    public Pview view;

    public PreviewWindow ()
    {
      super ("PrintPreview");
      setTitle (Application.app.translate ("QM_LABELS", "Podgląd wydruku"));
      // Paired with the endFill in _runClose.
      df.beginFill ();
      this.actPage = new Param (new Integer (1));
      this.zoom = new Param (new Integer (1));
      pagesCount = new Param (new Integer (df.getNumberOfPages ()));
      // With no pages, only a message is shown and the constructor returns before the actions,
      // change procs and view exist.
      if (pagesCount.getInt () == 0)
      {
        SerialPanel p = new SerialPanel (SerialPanel.HORIZ);
        p.add (new Label (Application.app.translate ("QM_LABELS", "Nie ma czego drukować !")));
        p.add (new Label (Application.app
            .translate ("QM_LABELS", "Bardzo możliwe, że nie zaznaczyłeś rekordów do druku...")));
        frame.setChild (p);
        return;
      }
      // From here on, the button actions only change zoom and actPage, and these change procs do
      // the resizing and page loading.
      zoom.addChangeProc (new MethodProc (this, "_zoomChange"));
      actPage.addChangeProc (new MethodProc (this, "_pageChange"));

      pageplus = new Action (new MethodProc (this, "_pageplus"), true, Application.app.translate (
          "QM_LABELS", "Następna strona"));
      pageminus = new Action (new MethodProc (this, "_pageminus"), true, Application.app.translate (
          "QM_LABELS", "Poprzednia strona"));
      zoomin = new Action (new MethodProc (this, "_zoomplus"), true, Application.app.translate ("QM_LABELS",
          "Powiększ"));
      zoomout = new Action (new MethodProc (this, "_zoomminus"), true, Application.app.translate (
          "QM_LABELS", "Pomniejsz"));
      Action back = new Action (new MethodProc (this, "_runClose"), true, Application.app.translate (
          "QM_LABELS", "Wyjście z podglądu wydruku"));

      VertIconWindow viPanel = new VertIconWindow ();
      viPanel.addButton (pageminus, "icon/previous_page.gif");
      viPanel.addButton (pageplus, "icon/next_page.gif");
      viPanel.addButton (zoomin, "icon/zoom_plus.gif");
      viPanel.addButton (zoomout, "icon/zoom_minus.gif");
      viPanel.addButton (back, "icon/exit.gif");

      SerialPanel main = new SerialPanel (SerialPanel.HORIZ);
      main.add (viPanel);
      PrefSizePanel psp = new PrefSizePanel ();
      psp.defineHeight (10000);
      psp.defineWidth (10000);
      ScrollPanel sp = new ScrollPanel (4);
      psp.setChild (main);
      SerialPanel bc2 = new SerialPanel (SerialPanel.HORIZ);
      bc2.setBackgroundColor (Win.CONTROL_AREA_COLOR.darker ());
      sp.setChild (bc2);
      cond = new BasicConductor ();
      bc2.add (cond, SerialPanel.RESIZABLE);
      main.add (new Panel3d (sp, 7), SerialPanel.RESIZABLE);

      SerialPanel downfoot = new SerialPanel (SerialPanel.VERT);
      downfoot.add (new Label (Application.app.translate ("QM_LABELS", "Strona:")));
      downfoot.add (new Label (actPage));
      downfoot.add (new Label ("/"));
      downfoot.add (new Label (pagesCount));
      downfoot.setBackgroundColor (Win.CONTROL_AREA_COLOR);
      main.add (downfoot);

      frame.setChild (psp);

      // Sets the initial button states: previous and zoom-out start disabled, and next is also
      // disabled when there is only one page.
      _checkActive ();
      // The base canvas size is the element's width by height, which is zoom 1.
      d = new Dimension (element.width.getInt (), element.height.getInt ());
      view = new Pview ();
      cond.setChild (view);
      df.fillPage (1);
    }

    public class Pview extends Canvas
    {
      public Pview ()
      {
        updateSize ();
      }

      public void refresh ()
      {
        needPaint ();
      }

      public void updateSize ()
      {
        setPrefSize (d);
        needPaint ();
      }

      public void paint (Graphics g)
      {
        g.setColor (Color.WHITE);
        g.fillRect (0, 0, d.getW (), d.getH ());
        // Because d is the element's size times zoom, this ratio equals the zoom level, apart from
        // integer rounding of the size; for example height 800 at zoom 3 gives 2400 / 800 = 3.0.
        double ratio = (1.0 * d.getH ()) / element.height.getDouble ();
        desktop.print (g, ratio);
      }
    }

    public void _runClose ()
    {
      df.endFill ();
      super._runClose ();
    }

    public void _zoomplus ()
    {
      zoom.set (zoom.getInt () + 1);
    }

    public void _zoomminus ()
    {
      zoom.set (zoom.getInt () - 1);
    }

    public void _pageplus ()
    {
      actPage.set (actPage.getInt () + 1);
    }

    public void _pageminus ()
    {
      actPage.set (actPage.getInt () - 1);
    }

    /**
     * Scales the base size by zoom, so 600x800 at zoom 2 becomes 1200x1600, then resizes the
     * canvas and updates the buttons.
     */
    public void _zoomChange ()
    {
      d = new Dimension (element.width.getInt () * zoom.getInt (), element.height.getInt ()
          * zoom.getInt ());
      view.updateSize ();
      _checkActive ();
    }

    public void _pageChange ()
    {
      // Loads the newly selected page into the filler before repainting, so the canvas draws that
      // page's data.
      df.fillPage (actPage.getInt ());
      view.refresh ();
      _checkActive ();
    }

    /**
     * The step methods do not check bounds, so disabling previous at page 1, next at the last
     * page, zoom-in at 10 and zoom-out at 1 is what keeps actPage within 1..pagesCount and zoom
     * within 1..10.
     */
    public void _checkActive ()
    {
      if (actPage.getInt () == 1)
        pageminus.setEnabled (false);
      else
        pageminus.setEnabled (true);
      if (actPage.getInt () == pagesCount.getInt ())
        pageplus.setEnabled (false);
      else
        pageplus.setEnabled (true);
      if (zoom.getInt () == 10)
        zoomin.setEnabled (false);
      else
        zoomin.setEnabled (true);
      if (zoom.getInt () == 1)
        zoomout.setEnabled (false);
      else
        zoomout.setEnabled (true);
    }

  }

}

package qline.print;

import java.awt.Frame;

import qline.io.CharToByteConverter;
import qline.scm.Dimension;
import qline.scm.Graphics;

/**
 * WinPrintJob to printer environment
 */
public class WinPrintJob implements PrintJob {
  // miejsce na wynik tworzenia Winprintjoba
  public static int initResult;

  /**
   * Values stored in initResult after construction.
   */
  public static final int SUCCESS = 1;
  public static final int CANCELLED = 2;
  public static final int UNSUPPORTED = 3;
  public static final int ERROR = 4;

  private boolean landscape;

  private WinGraphics currentPage;

  private Dimension pageSize;

  // obiekt wykonawczy
  private NativePrinter np = new NativePrinter();

  public static WinPrintJob createWinPrintJob(Frame frame, String jobtitle, boolean landscape) {
    WinPrintJob wp = new WinPrintJob(frame, jobtitle, landscape);
    // Returns null unless the printer initialised; the job is constructed either way.
    if (initResult == SUCCESS) return wp;
    else {
      wp.log("Printing aborted:" + initResult);
      return null;
    }
  }
  /**
   * Utility method: convert a string to null terminated array of bytes
   */

  public static byte[] stringtoBytes(String s, int charset) {
    // Charset 2 is encoded as CP1251; every other value uses String.getBytes.
    byte[] n = s.getBytes();

    // charset 2 is encoded as CP1251
    if (charset == 2)
      n = CharToByteConverter.CP1251.getBytes(s);

    // Adds one byte for the terminating zero. For example, "abc" becomes 4 bytes ending in 0.
    byte[] res = new byte[n.length + 1];
    int i;
    for (i = 0; i < n.length; i++) {
      res[i] = n[i];
    }
    res[i] = 0;
    return res;
  }

  // konstruktor
  protected WinPrintJob(Frame frame, String jobtitle, boolean landscape) {
    this.landscape = landscape;
    int r = np.initPrint(stringtoBytes(jobtitle, 0));
    // initPrint returns 0 on success, 1 when cancelled, and anything else on error.
    if (r == 0) {
      // Landscape orientation is set once, before any page is started.
      if (landscape) np.setPageLandscape();
      if (np.isRectClippingSupported() == 0)
        log("Clipping not supported !!! The result may differ from what you've expected...");
      initResult = SUCCESS;
    } else {
      if (r == 1) initResult = CANCELLED;
      else initResult = ERROR;
    }
  }

  public void log(String s) {
    np.logString(stringtoBytes(s, 0));
  }

  public boolean isLandscape() {
    return landscape;
  }
  /**
   * Returns the horizontal printer resolution in dots per inch.
   * @returns the horizontal printer resolution in dots per inch.
   */

  public int getPageResolutionX() {
    return np.getDPIx();
  }

  public int getPageResolution() {
    return np.getDPIx();
  }

  /**
   * Determine "actual" page size i.e. the imageable area (as opposed to paper
   * size according to printer properties)
   * @returns page size in millimetres
   */

  public Dimension getRealPageSize() {
    // Converts pixels to millimetres via inches. For example, 4800 px at 600 dpi is 8 in, giving
    // 203 (203.2 truncated).
    int sizex = (int) (25.4 * np.getImageableResX() / np.getDPIx());
    int sizey = (int) (25.4 * np.getImageableResY() / np.getDPIy());
    return new Dimension(sizex, sizey);
  }

  public Dimension getRealPaperSize() {
    int sizex = (int) (25.4 * np.getRealResX() / np.getDPIx());
    int sizey = (int) (25.4 * np.getRealResY() / np.getDPIy());
    return new Dimension(sizex, sizey);
  }

  /**
   * Returns the graphics context object of the current page.
   * @returns the Graphic representing the current page.
   */

  public Graphics getGraphics() {
    // Returns null before the first newPage() and after end().
    return currentPage;
  }

  /** Ends the current page. */
  private void endCurrentPage() {
    // Does nothing when no page is open, so end() before newPage() or a second end() does not call
    // endPage.
    if (currentPage == null) return;
    currentPage.dispose();
    currentPage = null;

    np.endPage();
  }

  /**
   * Creates a new, blank page and a Graphics to draw onto it.
   * @returns a Graphic to draw on a new, blank page.
   */
  public Graphics newPage() {
    // Any open page is closed before the next one is started, so at most one page is open at a
    // time.
    endCurrentPage();
    np.startPage();
    currentPage = new WinGraphics(np);
    return currentPage;
  }

  /** Confirms completion of the whole job. */

  public void end() {
    endCurrentPage();
    np.finishPrint();
  }

  /** Returns the imageable size of the page in pixels. */
  public Dimension getPageSize() {
    return new Dimension(np.getImageableResX(), np.getImageableResY());
  }

  /**
   * Returns the full paper size in pixels.
   */
  public Dimension getPaperSize() {
    return new Dimension(np.getRealResX(), np.getRealResY());
  }

  public int getLeftMargin() {
    return np.getOffsetX();
  }

  public int getUpperMargin() {
    return np.getOffsetY();
  }
}

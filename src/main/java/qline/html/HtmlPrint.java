/*
 * Prints an Element tree across as many pages as its height needs. runModal asks the application
 * for a print job and, if one is created, prints into it and ends it. print lays out a fresh
 * RootView at printer scale, takes the vertical span of the marked items and paints it one page at
 * a time. It breaks pages where the view reports a break. A mark of -1 on both ends selects every
 * item.
 */
package qline.html;

import qline.application.Application;
import qline.basics.Value;
import qline.print.PrintJob;
import qline.scm.BasicConductor;
import qline.scm.Graphics;
import qline.scm.ModalParent;
import qline.scm.Rectangle;

public class HtmlPrint extends BasicConductor {

  private static final int ALL = 1;

  private static final int SEL = 2;

  private final Element fElement;

  private final int fMarkBeg;

  private final int fMarkEnd;

  public HtmlPrint(Element element, int markBeg, int markEnd) {
    fElement = element;
    fMarkBeg = markBeg;
    fMarkEnd = markEnd;
  }

  public void runModal(ModalParent mp) {
    int params = 1;
    if (fMarkEnd != -1 || fMarkBeg != -1)
      params |= SEL;
    Value val = new Value();
    PrintJob printJob = Application.app.createPrintJob(mp);
    if (printJob != null) {
      print(printJob, val);
      printJob.end();
    }
  }

  private void print(PrintJob printJob, Value value) {
    if (fElement == null)
      return;
    int pageWidth = printJob.getPageSize().getW();
    int pageHeight = printJob.getPageSize().getH();
    // Each margin is 5% of the page size. For a 600-wide page that is 30 on each side, leaving 540
    // for layout.
    int leftMargin = (int)(pageWidth * 0.05);
    int rightMargin = (int)(pageWidth * 0.05);
    int upMargin = (int)(pageHeight * 0.05);
    int downMargin = (int)(pageHeight * 0.05);
    // Marks may come in either order. A negative start becomes item 0, and a negative end becomes
    // the last item, so (-1, -1) covers everything.
    int ms = Math.min(fMarkBeg, fMarkEnd);
    int me = Math.max(fMarkBeg, fMarkEnd);
    if (ms < 0)
      ms = 0;
    if (me < 0)
      me = fElement.getItemCount() - 1;
    Graphics g = printJob.newPage();
    // Converts 72-per-inch units to the printer resolution and shrinks them by 6/7. At 300 dpi the
    // scale is about 3.57.
    double scale = 6.0 / 7.0 * (printJob.getPageResolution() / 72.0);
    FontCache fc = new FontCache(g, scale, false);
    View printView = new RootView((RootElement)fElement);
    ((RootView)printView).setPrinting(true);
    printView.setFontCache(fc);
    printView.setScaleFactor(scale);
    printView.countWidth();
    printView.layout(pageWidth - leftMargin - rightMargin);
    Rectangle area = printView.getMarkedArea(ms, me);
    int yBeg =  area.getY();
    int yEnd = area.getY2() + 1;
    int height = yEnd - yBeg;
    // Height is divided by the usable page height and one is added. A 1000-high span on 900-high
    // pages gives 2 pages.
    int pageCount = height / (pageHeight - upMargin - downMargin) + 1;
    if (pageCount < 1)
      pageCount = 1;
    value.setprAdjustableAmount(new Integer(pageCount));
    value.setprVisibleAmount(new Integer(0));
    value.setValue(0);
    int y = yBeg;
    // Keeps going past pageCount while content remains, because page breaks can shorten pages.
    for (int i = 0; i < pageCount || y < yEnd; i++) {
      if (i != 0)
        g = printJob.newPage();
      
      fc.setCurrentGraphics(g);
      int h = pageHeight - upMargin - downMargin;
      // The last piece is cut exactly at yEnd. Otherwise the page ends at the view's chosen break
      // point, at or before the full page height.
      if (y + h > yEnd)
        h = yEnd - y;
      else
        h = printView.findPageBreak(y + h) - y;
      Graphics g2 =
          g.create(leftMargin, upMargin, pageWidth - leftMargin - rightMargin, h + 1);
      g2.translate(0, -y);
      printView.paint(g2, -1, -1);
      g2.dispose();
      value.setValue(i + 1);
      y += h;
    }
  }

}

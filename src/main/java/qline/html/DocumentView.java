/*
 * Stacks one child view per child of a DocumentElement vertically and keeps each child's top in
 * yPositions. layout fills those positions, so it must run before hit testing, painting, page
 * breaking or area queries. Item indices and mark ranges are offset by the item counts of the
 * preceding children, in step with DocumentElement's numbering.
 */
package qline.html;

import qline.basics.Array;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.Segment;

public class DocumentView extends View {

  private DocumentElement document;
  private Array views = new Array();
  private int minWidth, maxWidth, height;
  /**
   * Top y of each child view, filled by layout.
   */
  private int[] yPositions;

  public DocumentView(View parent, DocumentElement document) {
    super(parent);
    this.document = document;
    for (int i=0; i<document.getCount(); i++) {
      views.add(createView(this, document.getElement(i)));
    }
    yPositions = new int[document.getCount()];
  }

  public int getItemIndexAt(Point point) {
    int count = 0;
    for (int i=0; i<views.getSize(); i++) {
      int y = yPositions[i];
      View view = getView(i);
      // A child owns the band from its top up to, but not including, its bottom. If the child
      // reports no item, the search goes on with the next child.
      if (point.getY()<y+view.getHeight() && point.getY()>=y) {
        Point p = point.translate(0,-y);
        int index = view.getItemIndexAt(p);
        if (index!=-1) return count + index;
      }
      // Item indices continue after the items of the children already passed.
      count += document.getElement(i).getItemCount();
    }
    return -1;
  }

  public void countWidth() {
    // The floor is 2 pixels, unscaled.
    minWidth = 2;
    maxWidth = 2;
    for (int i=0; i<views.getSize(); i++) {
      View view = getView(i);
      view.countWidth();
      maxWidth = Math.max(maxWidth, view.getMaxWidth());
      minWidth = Math.max(minWidth, view.getMinWidth());
    }
  }

  public int getMinWidth() {
    return minWidth;
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public void layout(int width) {
    this.width = width;
    height = 0;
    for (int i=0; i<views.getSize(); i++) {
      yPositions[i] = height;
      View view = getView(i);
      // A child never gets less than its own minimum width, even when the given width is smaller.
      view.layout(Math.max(view.getMinWidth(), width));
      height += view.getHeight();
      if (i<views.getSize()-1 &&
         view instanceof ParagraphView && getView(i+1) instanceof ParagraphView) {
        FontMetrics fm = fc.getFontMetrics(null, (byte)14, 0);
        height += fm.getRawHeight()>>1;
      }
    }
  }

  public int getHeight() {
    return height;
  }

  public void paint(Graphics g, int markBeg, int markEnd) {
    for (int i=0; i<views.getSize(); i++) {
      View view = getView(i);
      int y1 = g.getClipBounds().getLocation().getY();
      int y2 = y1 + g.getClipBounds().getSize().getH();
      int y = yPositions[i];
      // Children whose band misses the clip's vertical range are skipped.
      if (y1 <= y+view.getHeight() && y2 >= y) {
        Graphics g2 = g.create(0, y, Math.max(view.getMinWidth(), width), view.getHeight());
        view.paint(g2, markBeg, markEnd);
        g2.dispose();
      }
      int count = document.getElement(i).getItemCount();
      // Marks are shifted by each child's item count so that the next child sees them relative to
      // its own first item. Marks 5 to 7 become 2 to 4 after a 3-item child.
      markBeg -= count;
      markEnd -= count;
    }
  }

  public int findPageBreak(int y) {
    for (int i=0; i<views.getSize(); i++) {
      int yp = yPositions[i];
      // The first child whose bottom lies below y decides the break, using y relative to that
      // child. If no child reaches y, y is returned unchanged.
      if (yp + getView(i).getHeight() > y) {
        return yp + getView(i).findPageBreak(y - yp);
      }
    }
    return y;
  }

  public void setScaleFactor(double scale) {
    super.setScaleFactor(scale);
    for (int i=0; i<views.getSize(); i++) {
      ((View)views.get(i)).setScaleFactor(scale);
    }
  }

  public void setSpecialOption(int opt, boolean on) {
    super.setSpecialOption(opt, on);
    for (int i=0; i<views.getSize(); i++) {
      ((View)views.get(i)).setSpecialOption(opt, on);
    }
  }

  public Rectangle getMarkedArea(int markBeg, int markEnd) {
    Rectangle result = null;
    for (int i=0; i<document.getCount(); i++) {
      View view = getView(i);
      Rectangle area = view.getMarkedArea(markBeg, markEnd);
      if (area != null) {
        // Each child's area is moved to its own top before being merged.
        result = Rectangle.getUnion(result, area.translate(0, yPositions[i]));
      }
      int count = document.getElement(i).getItemCount();
      markBeg -= count;
      markEnd -= count;
    }
    return result;
  }

  public void setFontCache(FontCache fc) {
    super.setFontCache(fc);
    for (int i=0; i<views.getSize(); i++) {
      ((View)views.get(i)).setFontCache(fc);
    }
  }

  private View getView(int i) {
    return (View)views.get(i);
  }

  //NOTE:
  //this function depends on Element structure!!!
  //beware while changing DocumentView, DocumentElement or ParagraphView
  public int getAreaWidth(int yBeg, int yEnd) {
    int result = 0;
    for (int i=0; i<document.getCount(); i++) {
      View view = getView(i);
      int h = view.getHeight();
      view.getAreaWidth(yBeg, yEnd);
      int y = yPositions[i];
      // Only children whose band meets yBeg to yEnd count, each queried in its own coordinates;
      // the widest result wins.
      if (Segment.isIntersection(y, h, yBeg, yEnd-yBeg)) {
        result = Math.max(result, view.getAreaWidth(yBeg - y, yEnd - y));
      }
    }
    return result;
  }

}

/*
 * Lays out and paints a block quote by drawing its child view shifted right by an indent and down
 * by a top margin. countWidth fixes both offsets, so it must run before layout, painting or hit
 * testing. Every coordinate passed to the child is translated into the child's space, and every
 * rectangle coming back is translated out again.
 */
package qline.html;

import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

public class BlockQuoteView extends View {

  private BlockQuoteElement fElement;
  private View fView;
  private int fMinWidth;
  private int fMaxWidth;
  private int fHeight;
  private int fIndent;
  private int fUpMargin;

  public BlockQuoteView(View aParent, BlockQuoteElement aBQElement) {
    super(aParent);
    fElement = aBQElement;
    // The child view is built from the wrapped element, normally a DocumentView.
    fView = createView(this, fElement.getElement());  	
  }

  public int getItemIndexAt(Point p) {
    // Moves the point into the child's coordinates before asking the child for an item.
    return fView.getItemIndexAt(p.translate(-fIndent,-fUpMargin));
  }

  public void countWidth() {
    // The floor is 2 pixels scaled, so an empty quote still has a width.
    fMaxWidth = fMinWidth = (int)(2 * scaleFactor);
    fView.countWidth();
    fMaxWidth = Math.max(fMaxWidth, fView.getMaxWidth());
    fMinWidth = Math.max(fMinWidth, fView.getMinWidth());
    FontMetrics fm = fc.getFontMetrics(null, (byte)14, 0);
    fUpMargin = fm.getHeight();
    // The indent is eight widths of "0" and the margin is one line height, both in the size-14
    // plain font. For example, a "0" 7 wide gives an indent of 56, so a child max width of 300
    // becomes 356.
    fIndent = fm.getWidth("0")*8;
    fMaxWidth += fIndent;
    fMinWidth += fIndent; 
  }

  public int getMinWidth() {
    return fMinWidth;
  }

  public int getMaxWidth() {
    return fMaxWidth;
  }

  public void layout(int width) {
    this.width = width;
    // The child gets only the width left after the indent; the height adds the top margin.
    fView.layout(width - fIndent);
    fHeight = fView.getHeight() + fUpMargin;
  }

  public int getHeight() {
    return fHeight;
  }

  public void paint(Graphics g, int markBeg, int markEnd) {
    // The clip covers just the child's area below the margin and right of the indent.
    Graphics g2 = g.create(fIndent, fUpMargin, width-fIndent, fView.getHeight());
    fView.paint(g2, markBeg, markEnd);
    g2.dispose();
  }

  public void setScaleFactor(double scale) {
    super.setScaleFactor(scale);
    fView.setScaleFactor(scale);
  }

  public void setSpecialOption(int opt, boolean on) {
    super.setSpecialOption(opt, on);
    fView.setSpecialOption(opt, on);
  }

  public Rectangle getMarkedArea(int markBeg, int markEnd) {
    Rectangle result = fView.getMarkedArea(markBeg, markEnd);
    if (result==null) return null;
    return result.translate(fIndent, fUpMargin);
  }

  public void setFontCache(FontCache fc) {
    super.setFontCache(fc);
    fView.setFontCache(fc);
  }

}

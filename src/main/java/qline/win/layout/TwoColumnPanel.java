/*
 * Arranges children in two columns, pairing each even-index child (left) with the next odd-index
 * child (right) on one row. The left column is as wide as its widest preferred child and
 * right-aligns its children at that edge, while the right column starts one wGap further on.
 * doCountPrefSize computes the size this arrangement needs, and doCountLayout places the children
 * into the actual size, shrinking widths and heights that overflow.
 */
package qline.win.layout;

import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;

public class TwoColumnPanel extends LayoutPanel {
  private int wGap, hGap;
  
  public TwoColumnPanel(int wGap, int hGap) {
    this.wGap = wGap;
    this.hGap = hGap;
  }
  
  /**
   * Returns the widest preferred width among the children at index column, column+2, and so on; 0
   * selects the left column and 1 the right.
   */
  private int countColumnWidth(int column) {
    int width = 0;
    for (int i = column; i < getChildCount(); i+=2)
      width = Math.max(width, getPrefSize(getChild(i)).getW());
    return width;
  }
  
  protected void doCountLayout() {
    super.doCountLayout();
    // The usable extents leave wGap at the right edge and hGap at the bottom.
    int width = getSize().getW() - wGap;
    int height = getSize().getH() - hGap;
    // xl is the right edge of the left column, and xr is where the right column begins.
    int xl = countColumnWidth(0) + wGap;
    int xr = xl + wGap;
    int y = hGap;
    // Stops before an unpaired last child; with an odd count that child is placed after the loop.
    for (int i = 0; i < getChildCount()-1; i+=2) {
      Component compL = getChild(i);
      Component compR = getChild(i+1);
      Dimension prefL = getPrefSize(getChild(i));
      Dimension prefR = getPrefSize(getChild(i+1));
      int h = Math.max(prefL.getH(), prefR.getH());
      // The row height h is cut to what remains above the bottom gap, and each child is centred
      // vertically within h.
      int hcut = Math.min(Math.max(prefL.getH(), prefR.getH()), height-y);
      // Shrinks the width by how far xl passes the usable width; for example, prefW 50, xl 60 and
      // width 40 give 30.
      int leftw = Math.min(prefL.getW(), prefL.getW()-(xl-width));
      setBounds(compL, new Rectangle(xl-prefL.getW(), y + (h-prefL.getH())/2, leftw, Math.min(prefL.getH(), hcut)));
      int rightw = Math.min(prefR.getW(), Math.max(width-xr, 0));
      setBounds(compR, new Rectangle(xr, y + (h-prefR.getH())/2, rightw, Math.min(prefR.getH(), hcut)));
      y += h + hGap;
      setVisible(compL, true);
      setVisible(compR, true);
    }
    if (getChildCount() % 2 == 1) {
      Component compL = getChild(getChildCount()-1);
      Dimension prefL = getPrefSize(compL);
      int hcut = Math.min(prefL.getH(), height-y);
      int leftw = Math.min(prefL.getW(), prefL.getW()-(xl-width));
      setBounds(compL, new Rectangle(xl-prefL.getW(), y, leftw, hcut));
      setVisible(compL, true);
    }
  }
  
  protected void doCountPrefSize() {
    super.doCountPrefSize();
    int w = 0;
    int h = 0;
    for (int i = 0; i < getChildCount(); i+=2) {
      Dimension pref = getPrefSize(getChild(i));
      Dimension pref2;
      if (i+1 < getChildCount())
        pref2 = getPrefSize(getChild(i+1));
      else
        pref2 = Dimension.ZERO;
      h += Math.max(pref.getH(), pref2.getH()) + hGap;
    }
    w = 3*wGap + countColumnWidth(0) + countColumnWidth(1);
    // Each row adds its tallest child plus hGap, and one more hGap is added for the top; rows of
    // 20 and 30 with hGap 5 give a height of 65.
    setPrefSize(new Dimension(w, h + hGap));
  }
}

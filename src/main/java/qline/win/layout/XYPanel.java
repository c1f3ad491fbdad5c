/*
 * Places each child at a point given by its constraint, scaled to the panel size, and gives it its
 * preferred size limited to the panel. Children are laid out independently, so they may overlap.
 * Constructing with a Dimension, or calling setDimension, sets the panel's own preferred size.
 */
package qline.win.layout;

import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Point;
import qline.scm.Rectangle;

public class XYPanel extends LayoutPanel {
  
  public XYPanel() {
  }
  
  public XYPanel(Dimension d) {
    setPrefSize(d);
  }
  
  public void setDimension(Dimension d) {
    setPrefSize(d);
  }
  
  private int getPrefWidth(Component child, int h) {
    return  getPrefSize(child).getW();
  }
  
  private int getPrefHeight(Component child, int w) {
    return  getPrefSize(child).getH();
  }
  
  /**
   * If the preferred size fits, it is used whole; if both dimensions overflow, maxSize is used.
   * Otherwise only the overflowing dimension is clipped, and the other keeps its preferred value
   * capped by maxSize.
   */
  private Dimension getChildPrefSize(Component child, Dimension maxSize) {
    int mw = maxSize.getW();
    int mh = maxSize.getH();
    Dimension prefSize = getPrefSize(child);
    int w = prefSize.getW();
    int h = prefSize.getH();
    if ((w >= mw) && (h >= mh)) return maxSize;
    if ((w <= mw) && (h <= mh)) return prefSize;
    if (w > mw) {
      w = mw;
      h = Math.min(mh, getPrefHeight(child, w));
    } else {
      h = mh;
      w = Math.min(mw, getPrefWidth(child, h));
    }
    return new Dimension(w, h);
  }
  
  //Positions are given in hundredths of a percent of the panel size
  private void layoutOne(Component child, Point loc) {
    Dimension prefSize = getChildPrefSize(child, getSize());
    int width = getSize().getW();
    int height = getSize().getH();
    int w = prefSize.getW();
    int h = prefSize.getH();
    if (w > width) w = width-2;
    if (h > height) h = height-2;
    // For example, a panel 400 wide and an x of 2500 give x = 100.
    int x = width * loc.getX() / 10000;
    int y = height * loc.getY() / 10000;
    setBounds(child, new Rectangle(x, y, w, h));
  }
  
  protected void doCountLayout() {
    super.doCountLayout();
    Dimension size = getSize();
    for (int i = 0; i < getChildCount(); i++) {
      Component child = getChild(i);
      Object obj = getConstraints(child);
      // A child without a Point constraint is placed at the top-left corner.
      if (!(obj instanceof Point)) obj = Point.ZERO;
      Point p = (Point)obj;
      layoutOne(child, p);
      setVisible(child, true);
    }
  }

}

/*
 * Pairs a parsed layout element with the rectangle LayoutGRID assigns it, either the default row
 * and column position or the override block. Both stay null until set.
 */
package qline.recordedit.layout;

import qline.scm.Rectangle;

class LayoutGridElement {
  private Rectangle constraints = null;
  private LayoutElement el = null;

  
  public void setConstraints(Rectangle r) {
    constraints = r;
  }
  
  
  public void setLayoutElement(LayoutElement element) {
    el = element;
  }

  
  public LayoutElement getLayoutElement() {
    return el;
  }

  
  public Rectangle getConstraints() {
    return constraints;
  }
}

/*
 * Layout element placing nested elements at explicit points. While the next token is of type 8,
 * read parses a nested element and then an x y pair inside its own 18 and 19 tokens. elems and
 * positions grow together, so getElement(i) and getPoint(i) belong to the same entry.
 */
package qline.recordedit.layout;

import qline.basics.Array;
import qline.config.Tokenizer;
import qline.scm.Point;

public class LayoutMAIN extends LayoutElement {
  private Array elems;
  private Array positions;
  
  public LayoutMAIN() {
    elems = new Array();
    positions = new Array();
  }
  
  
  @Override
  public void read(Tokenizer t) {
    t.test(18);
    while (t.getType() == 8) {
      elems.add(LayoutElement.createElement(module, tabname, t));
      t.test(18);
      int x = t.testInt();
      int y = t.testInt();
      positions.add(new Point(x,y));
      t.test(19);
    }
    t.test(19);
  }

  
  public int getElementCount() {
    return elems.getSize();
  }
  
  
  public LayoutElement getElement(int index) {
    return ((LayoutElement)elems.get(index));
  }

  
  public Point getPoint(int index) {
    return ((Point)positions.get(index));
  }
}

/*
 * Layout element arranging nested elements in rows, each paired with a grid rectangle in a
 * LayoutGridElement. read builds one Array per row inside elems, which getLine, getElemCount and
 * getElement index by row and then by column. Gaps default to 0 and are read only when a type 2
 * token follows the grid.
 */
package qline.recordedit.layout;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.config.Tokenizer;
import qline.scm.Rectangle;

public class LayoutGRID extends LayoutElement {
  private Array  elems;
  private int hgap = 0;
  private int vgap = 0;
  
  

  public LayoutGRID() {
    elems = new Array();
  }

  @Override
  public void read(Tokenizer t) {
    t.test(18);
    // i counts the column and j the row, both starting at 1, giving default constraints (i, j, 1,
    // 1). For example, the third element on the second row gets (3, 2, 1, 1).
    int i = 1;
    int j = 1;
    while (t.getType() != 19) {
      Array line = new Array();
      elems.add(line);
      // A row ends at a type 9 token. Every row needs one, including the last row before the
      // closing 19.
      while (t.getType() != 9) {
        LayoutElement elem = LayoutElement.createElement(module, tabname, t);
        LayoutGridElement gElem = new LayoutGridElement();
        gElem.setLayoutElement(elem);
        gElem.setConstraints(new Rectangle(i, j, 1, 1));
        // An optional block between tokens 16 and 17 replaces the default with x and y, plus w and
        // h when two more numbers follow. The numbers 4 1 give (4, 1, 1, 1). i still advances, so
        // the next default is unaffected.
        if (t.getType() == 16) {
          t.test(16);
          int w = 1;
          int h = 1;
          int x = t.testInt();
          int y = t.testInt();
          if (t.getType() != 17) {
            w = t.testInt();
            h = t.testInt();
          }
          gElem.setConstraints(new Rectangle(x, y, w, h));
          t.test(17);
        }
        line.add(gElem);
        i++;
      }
      t.test(9);
      i = 1;
      j++;
    }
    t.test(19);
    
    if (t.getType() == 2) {
      t.test(2);
      hgap = t.testInt();
      vgap = t.testInt();
      t.test(3);
    }
    
  }
  
  
  public  int getLineCount() {
    return elems.getSize();
  }
 
  
  public int getElemCount(int index) {
    ReadOnlyArray ra = getLine(index);
    return ra.getSize();
  }

  
  public ReadOnlyArray getLine(int index) {
    return ((ReadOnlyArray)elems.get(index));   
  }
  
  
  public LayoutGridElement getElement(int lineNum, int elemNum) {
    ReadOnlyArray ra = getLine(lineNum);
    return ((LayoutGridElement)ra.get(elemNum));  
  }

  
   public int getHGap() {
    return hgap;
  }

  
   public int getVGap() {
    return vgap;
  }
  
}

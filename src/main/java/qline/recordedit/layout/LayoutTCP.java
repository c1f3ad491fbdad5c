/*
 * Layout element holding identifiers, each optionally followed by one nested element in its own 18
 * and 19 token pair. read adds null to tails for each identifier and replaces it when a nested
 * element follows, so getElement(i) and getTail(i) share an index.
 */
package qline.recordedit.layout;

import qline.basics.Array;
import qline.config.Tokenizer;

public class  LayoutTCP extends LayoutElement {
  private Array elems;
  private Array tails;
  
  public LayoutTCP() {
    super();
    elems = new Array();
    tails = new Array();
  }
  
  
  @Override
  public void read(Tokenizer t) {
    t.test(18);
    while (t.getType() == 8) {
      elems.add(t.testIdent());
      tails.add(null);
      if (t.getType() == 18) {
        t.test(18);
        LayoutElement elem = LayoutElement.createElement(module, tabname, t);
        t.test(19);
        tails.put(tails.getSize() - 1, elem);
      }
    }
    t.test(19);
  }

  
  public int getElementCount() {
    return elems.getSize();
  }
  
  
  public String getElement(int index) {
    return elems.getString(index);
  }
  
  
   public LayoutElement getTail(int index) {
    return ((LayoutElement)tails.get(index));
  }

}

/*
 * Layout element holding a list of identifiers, read in order into elems while the next token is
 * of type 8.
 */
package qline.recordedit.layout;

import qline.basics.Array;
import qline.config.Tokenizer;

public class LayoutRTRP extends LayoutElement {
  private Array elems;
  
  public LayoutRTRP() {
    super();
    elems = new Array();
  }
  
  
  @Override
  public void read(Tokenizer t) {
    t.test(18);
    while (t.getType() == 8) elems.add(t.testIdent());
    t.test(19);
  }

  
  public int getElementCount() {
    return elems.getSize();
  }
  
  
  public String getElement(int index) {
    return elems.getString(index);
  }

}

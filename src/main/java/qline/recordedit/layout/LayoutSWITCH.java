/*
 * Layout element whose first identifier names a control parameter, followed by nested elements up
 * to the closing type 19 token. getCount and getElement(i) index those elements in parse order; an
 * empty body gives a count of 0.
 */
package qline.recordedit.layout;

import qline.basics.Array;
import qline.config.Tokenizer;

public class LayoutSWITCH extends LayoutElement {
  private Array titles = new Array();
  private Array elems = new Array();
  private String controlParamName;

  @Override
  protected void read(Tokenizer t) {
    t.test(18);
    controlParamName = t.testIdent();
    while (t.getType() != 19) {
      elems.add(LayoutElement.createElement(module, tabname, t));
    }
    t.test(19);
  }

  public LayoutElement getElement(int i) {
    return (LayoutElement)elems.get(i);
  }
  
  
  public int getCount() {
    return elems.getSize();
  }

  
  public String getControlParamName() {
    return controlParamName;
  }
}

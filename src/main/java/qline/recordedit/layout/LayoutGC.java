/*
 * Layout element wrapping exactly one nested element, read between tokens of type 18 and 19.
 */
package qline.recordedit.layout;

import qline.config.Tokenizer;

public class LayoutGC extends LayoutElement {
  private LayoutElement elem;
  
  public LayoutGC() {
  }
  
  
  @Override
  protected void read(Tokenizer t) {
    t.test(18);
    elem = LayoutElement.createElement(module, tabname, t);
    t.test(19);
  }

  
  public LayoutElement getElement() {
    return elem;
  }
}

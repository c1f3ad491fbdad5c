/*
 * Layout element holding one identifier, read between tokens of type 18 and 19 and returned by
 * getElement.
 */
package qline.recordedit.layout;

import qline.config.Tokenizer;

public class LayoutLAB extends LayoutElement {
  private String ident;
  
  public LayoutLAB() {
    super();
  }
  
  
  @Override
  protected void read(Tokenizer t) {
    t.test(18);
    ident = t.testIdent();
    t.test(19);
  }

  
  public String getElement() {
    return ident;
  }
  

}

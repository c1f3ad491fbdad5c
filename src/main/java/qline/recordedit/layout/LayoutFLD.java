/*
 * Layout element naming one field: read takes a single identifier between tokens of type 18 and
 * 19, and getElement returns it.
 */
package qline.recordedit.layout;

import qline.config.Tokenizer;

public class LayoutFLD extends LayoutElement {
  String ident;

  
  public LayoutFLD() {
    super();
  }
  
  
  @Override
  public  void read(Tokenizer t) {
    t.test(18);
    ident = t.testIdent();
    t.test(19);
  }

  public String getElement() {
    return ident;
  }

}

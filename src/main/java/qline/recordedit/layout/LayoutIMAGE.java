/*
 * Layout element holding one string, read with testString rather than as an identifier, between
 * tokens of type 18 and 19.
 */
package qline.recordedit.layout;

import qline.config.Tokenizer;

public class LayoutIMAGE extends LayoutElement {
  String ident;

  
  public LayoutIMAGE() {
    super();
  }
  
  
  @Override
  public  void read(Tokenizer t) {
    t.test(18);
    ident = t.testString();
    t.test(19);
  }

  public String getElement() {
    return ident;
  }

}

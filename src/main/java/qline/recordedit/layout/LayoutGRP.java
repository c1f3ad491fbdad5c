/*
 * Layout element for a titled group around one nested element. read takes a string and translates
 * it at parse time through translateConfig with the declaration point, "_HEADER_" and "LAYOUT",
 * then parses the nested element.
 */
package qline.recordedit.layout;

import qline.application.Application;
import qline.config.Tokenizer;

public class LayoutGRP extends LayoutElement {
  private String title;
  private LayoutElement elem;

  public LayoutGRP() {
    super();
  }
  

  @Override
  protected  void read(Tokenizer t) {
    t.test(18);
    title = Application.app.translateConfig(module, tabname, "_HEADER_", "LAYOUT", t.testString());
    elem = LayoutElement.createElement(module, tabname, t);
    t.test(19);
  }

  
  public String getTitle() {
    return title;
  }
  
  
  public LayoutElement getElement() {
    return elem;
  }
}

/*
 * Layout element of titled pages. read alternates a title string, translated at parse time through
 * translateConfig with the declaration point, and a nested element, until the closing type 19
 * token. Titles and elements are added in pairs, so getCount, taken from titles, also bounds
 * getElement.
 */
package qline.recordedit.layout;

import qline.application.Application;
import qline.basics.Array;
import qline.config.Tokenizer;

public class LayoutTAB extends LayoutElement {
  private Array titles = new Array();
  private Array elems = new Array();

  @Override
  protected void read(Tokenizer t) {
    t.test(18);
    while (t.getType() != 19) {
      titles.add(Application.app.translateConfig(module, tabname, "_HEADER_", "LAYOUT", t.testString()));
      elems.add(LayoutElement.createElement(module, tabname, t));
    }
    t.test(19);
  }

  public String getTitle(int i) {
    return titles.getString(i);
  }

  
  public LayoutElement getElement(int i) {
    return (LayoutElement)elems.get(i);
  }
  
  
  public int getCount() {
    return titles.getSize();
  }

}

/*
 * Wraps one child element as a block quote. Item count, item lookup and item text all pass
 * straight to that child, so item indices are the child's own.
 */
package qline.html;

import qline.basics.ReadOnlyRecord;
import qline.io.InputStream;
import qline.io.OutputStream;

public class BlockQuoteElement extends Element {

  /**
   * The quoted content; BlockQuoteParser passes in the element its DocumentParser built.
   */
  private Element fElement;

  public BlockQuoteElement(Element anElement) {
    fElement = anElement;
  }

  public Element getElement() {
    return fElement;
  }

  public String getItemsText(int index, int len) {
    return fElement.getItemsText(index, len);
  }

  public ReadOnlyRecord getItem(int index) {
    return fElement.getItem(index);
  }

  public int getItemCount() {
    return fElement.getItemCount();
  }

  public void load(InputStream in) {
    throw new Error("xman");
  }

  public void save(OutputStream out) {
    throw new Error("xman");
  }

}

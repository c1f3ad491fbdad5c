/*
 * Holds an ordered list of child elements as one flat run of items. Item indices run through each
 * child in turn, so index 0 is the first item of the first child. A prefix-sum table of item
 * counts speeds up item lookup; adding a child discards the table, and it is rebuilt on the next
 * lookup. save writes this element's ID and child count and then each child; load reads the same
 * layout back through Element.loadElement.
 */
package qline.html;

import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.StringUtil;
import qline.io.InputStream;
import qline.io.OutputStream;

public class DocumentElement extends Element {

  public static final byte ID = 11;
  
  private Array elements = new Array();
  private int itemCount = 0;
  
  //counts: faster random access
  private int counts[];

  public int getItemCount() {
    return itemCount;
  }

  public ReadOnlyRecord getItem(int index) {
    if (counts==null) initCounts();
    for (int i=1; i<counts.length; i++) {
      // counts[i] is the number of items before child i. With children of 3 and 2 items, counts is
      // {0,3,5}, so getItem(4) stops at i=2 and returns item 4-3=1 of child 1. An index at or past
      // the total returns null.
      if (counts[i] > index) return getElement(i-1).getItem(index-counts[i-1]);
    }
    return null;
  }

  public String getItemsText(int index, int len) {
    StringUtil su = new StringUtil();
    // index is made relative to each child in turn and clamped to 0 once text has begun. With
    // children of 3 and 2 items, index 2 and len 3 take item 2 of child 0, leaving len 2, and then
    // items 0 to 1 of child 1.
    for (int i=0; i<getCount() && len>0; i++) {
      if (index<0) index = 0;
      int count = getElement(i).getItemCount();
      if (count > index) {
        su.append(getElement(i).getItemsText(index, len));
        len -= count - index;
      }
      index -= count;
    }
    return su.toString();
  }

  public void add(Element element) {
    elements.add(element);
    itemCount += element.getItemCount();
    counts = null;
  }

  public int getCount() {
    return elements.getSize();
  }

  public Element getElement(int index) {
    return (Element)elements.get(index);
  }

  public void save(OutputStream out) {
    out.writeByte(ID);
    out.writeInt(getCount());
    for (int i=0; i<getCount(); i++) {
      getElement(i).save(out);
    }
    out.flush();
  }

  public void load(InputStream in) {
    elements = new Array();
    // The ID byte was already consumed by Element.loadElement, so the stream starts at the child
    // count.
    int count = in.readInt();
    for (int i=0; i<count; i++) {
      add(loadElement(in));
    }
    initCounts();
  }

  private void initCounts() {
    counts = new int[getCount()+1];
    counts[0] = 0;
    for (int i=0; i<getCount(); i++) {
      counts[i+1] = counts[i] + getElement(i).getItemCount();
    }
  }

}

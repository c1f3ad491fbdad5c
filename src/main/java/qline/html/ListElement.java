/*
 * Holds a list's child elements in order and exposes their items as one flat sequence. A running
 * total of item counts is kept as children are added. Lookups walk the children, subtracting each
 * child's count until the index falls inside one. save writes the ID byte, the child count and
 * each child. load reads from the count onward and rebuilds the children through add.
 */
package qline.html;

import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.StringUtil;
import qline.io.InputStream;
import qline.io.OutputStream;

public class ListElement extends Element {
    public static final byte ID = 39;

    private Array elements = new Array();
    private int itemCount = 0;

    public int getItemCount() {
        return itemCount;
    }

    public ReadOnlyRecord getItem(int index) {
        // With child counts 3 and 2, index 4 skips the first child, becoming 1, and returns item 1
        // of the second child. Indexes past the total give null.
        for (int i = 0; i < getCount(); i++) {
            int count = getElement(i).getItemCount();
            if (count > index) {
                return getElement(i).getItem(index);
            }
            index -= count;
        }
        return null;
    }

    public String getItemsText(int index, int len) {
        StringUtil su = new StringUtil();

        for (int i = 0; i < getCount() && len > 0; i++) {
            // Once the range has started inside a child, index turns negative, so later children
            // are read from their start. len shrinks by the number of items taken.
            if (index < 0)
                index = 0;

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
        for (int i = 0; i < getCount(); i++) {
            getElement(i).save(out);
        }
        out.flush();
    }

    public void load(InputStream in) {
        elements = new Array();

        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            add(Element.loadElement(in));
        }
    }
}

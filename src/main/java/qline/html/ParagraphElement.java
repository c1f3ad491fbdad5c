/*
 * Stores a paragraph as a sequence of words, each paired with its own style record: attribute
 * flags, colour, face, size, link and anchor name. Each word is one item. Text gathers in a
 * pending buffer and is flushed into a word at each space, line break and style change. Every
 * style setter flushes first, so text typed under the old style keeps it. save writes the ID byte,
 * the alignment, and then each word's style followed by its text.
 */
package qline.html;

import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.io.InputStream;
import qline.io.OutputStream;

public class ParagraphElement extends Element {
    public static final byte ID = 117;

    public static final byte ALIGN_LEFT = 1;
    public static final byte ALIGN_RIGHT = 2;
    public static final byte ALIGN_CENTER = 3;
    public static final byte ALIGN_JUSTIFY = 4;

    public static final byte ATTR_NONE = 0;
    /**
     * The flags combine: bold plus italic gives 5.
     */
    public static final byte ATTR_BOLD = 1;
    public static final byte ATTR_UNDERLINE = 2;
    public static final byte ATTR_ITALIC = 4;
    public static final byte ATTR_SUP = 8;
    public static final byte ATTR_SUB = 16;


    private byte align;

    private class TextAttribute {
        int attribute = 0;
        int color = 0;
        String face = null;

        byte size = 12;

        String link = null;
        String name = null;
    }

    /**
     * Parallel arrays: entry i of attribs styles entry i of words. Only flush and load add to
     * them.
     */
    private Array words = new Array();
    private Array attribs = new Array();

    private TextAttribute currentAttr = new TextAttribute();
    private StringBuffer currentText = new StringBuffer();

    public ParagraphElement(byte align) {
        this.align = align;
    }

    public int getItemCount() {
        return getCount();
    }

    public ReadOnlyRecord getItem(int index) {
        Record r = new Record();

        r.put("text", get(index));
        r.put("link", getLink(index));
        r.put("name", getName(index));
        r.put("italic", (getAttribute(index) & ATTR_ITALIC) != 0 ?
                Boolean.TRUE : Boolean.FALSE);
        r.put("sup", (getAttribute(index) & ATTR_SUP) != 0 ?
                Boolean.TRUE : Boolean.FALSE);

        return r;
    }

    public String getItemsText(int index, int len) {
        // One word is returned directly. Longer ranges are clipped at the last word, so index 3
        // with len 10 on five words joins words 3 and 4.
        if (len == 1) {
            return get(index);
        } else {
            StringUtil su = new StringUtil();
            int end = Math.min(index + len, getItemCount());
            for (int i = index; i < end; i++) {
                su.append(get(i));
            }
            return su.toString();
        }
    }


    public void setFace(String face) {
        flush();
        currentAttr.face = face;
    }

    public void setColor(int color) {
        flush();
        currentAttr.color = color;
    }

    public void setSize(int size) {
        flush();
        currentAttr.size = (byte)size;
    }

    public void setName(String name) {
        flush();
        currentAttr.name = name;
    }

    public void setLink(String name) {
        flush();
        currentAttr.link = new String(name);
    }

    public void endLink() {
        flush();
        currentAttr.link = null;
    }

    public void setAttribute(int attr) {
        flush();
        // Flags accumulate, so ATTR_NONE leaves them unchanged; only resetAttribute clears a flag.
        currentAttr.attribute |= attr;
    }

    public void resetAttribute(int attr) {
        flush();
        currentAttr.attribute &= ~attr;
    }

    public void append(String text) {
        for (int i = 0; i < text.length(); i++)
            append(text.charAt(i));
    }

    public void append(char c) {
        // Newlines, tabs and carriage returns become spaces, so source line breaks only separate
        // words. breakLine makes real breaks.
        if (c == '\n' || c == '\t' || c == '\r') {
            c = ' ';
        }

        if (c == ' ') {
            // A space ends the pending word and stays attached to it. With nothing pending, a
            // space becomes its own word only if a previous word exists and does not already end
            // in a space or newline. So "a  b" stores "a " and then "b", and a leading space is
            // dropped.
            if (currentText.length() > 0) {
                currentText.append(c);
                flush();
            }
            else if (getCount() > 0 &&
                    !get(getCount()-1).endsWith(" ") &&
                    !get(getCount()-1).endsWith("\n")) {
                currentText.append(c);
                flush();
            }
        } else {
            currentText.append(c);
        }

        
    }

    public void breakLine() {
        flush();
        // The newline is stored as a word of its own, which lets append drop a space right after a
        // break.
        currentText.append('\n');
        flush();
    }

    public byte getAlign() {
        return align;
    }

    public int getCount() {
        return words.getSize();
    }

    public String getFace(int index) {
        return getAttr(index).face;
    }

    public int getColor(int index) {
        return getAttr(index).color;
    }

    public byte getSize(int index) {
        return getAttr(index).size;
    }

    public int getAttribute(int index) {
        return getAttr(index).attribute;
    }

    public String getLink(int index) {
        return getAttr(index).link;
    }

    public String getName(int index) {
        return getAttr(index).name;
    }

    public String get(int index) {
        return words.getString(index);
    }

    private TextAttribute getAttr(int index) {
        return (TextAttribute)attribs.get(index);
    }

    private static void copyAttr(TextAttribute from, TextAttribute to) {
        to.attribute = from.attribute;
        to.color = from.color;
        to.face = from.face;
        to.size = from.size;
        // The name is left null, so an anchor name set by setName stays on just the one word
        // flushed after it.
        if (from.link != null) {
            to.link = new String(from.link);
        }

    }

    public void flush() {
        if (currentText.length() > 0) {
            words.add(currentText.toString());
            currentText = new StringBuffer();
            // The stored record is not touched again; a fresh copy takes its place, so later
            // setters only affect later words.
            attribs.add(currentAttr);
            TextAttribute prevAttr = currentAttr;
            currentAttr = new TextAttribute();
            copyAttr(prevAttr, currentAttr);
        }
    }

    public String toString() {
        StringBuffer temp = new StringBuffer();
        temp.append("count: " + getCount() + '\n');
        for (int i = 0; i < getCount(); i++) {
            temp.append(i + ": " + '\n');
            temp.append(get(i) + "*" + '\n');
            temp.append("a: " + getAttribute(i) + ", c: " +
                    getColor(i) + ", f: " + getFace(i) + ", l: " +
                    getLink(i) + '\n');
            temp.append('\n');
        }

        return temp.toString();
    }




    public void save(OutputStream out) {
        out.writeByte(ID);
        out.writeByte(align);
        out.writeInt(getCount());
        for (int i = 0; i < getCount(); i++) {
            TextAttribute ta = getAttr(i);

            out.writeInt(ta.attribute);
            out.writeInt(ta.color);
            out.writeStringOrNullUTF(ta.face);
            out.writeByte(ta.size);
            out.writeStringOrNullUTF(ta.link);
            out.writeStringOrNullUTF(ta.name);
            out.writeStringUTF(get(i));
        }
        out.flush();
    }

    public void load(InputStream in) {
        // The ID byte is not read here. Reading starts at the alignment, then words and styles are
        // rebuilt in save's order.
        align = (byte)in.readByte();

        attribs = new Array();
        words = new Array();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            TextAttribute ta = new TextAttribute();

            ta.attribute = in.readInt();
            ta.color = in.readInt();
            ta.face = in.readStringOrNullUTF();
            ta.size = (byte)in.readByte();
            ta.link = in.readStringOrNullUTF();
            ta.name = in.readStringOrNullUTF();

            attribs.add(ta);
            words.add(in.readStringUTF());
        }
    }
}

/*
 * Base of the document model. Each element exposes a flat run of items and writes itself to a
 * stream. loadElement reads the one-byte ID that save writes first, creates the matching subclass
 * and lets its load read the rest. DocumentElement and HRElement take their IDs from their own
 * constants; the other kinds are matched by literal values.
 */
package qline.html;

import qline.basics.ReadOnlyRecord;
import qline.io.InputStream;
import qline.io.OutputStream;

public abstract class Element {
  
  public static final byte ID = 0;
  
  public abstract int getItemCount();
  
  public abstract ReadOnlyRecord getItem(int index);
  
  public abstract String getItemsText(int index, int len);
  
  //input/output
  public abstract void save(OutputStream out);
  
  public abstract void load(InputStream in);

  /**
   * An ID that matches no branch throws an Error, so the rest of the stream is not read.
   */
  public static final Element loadElement(InputStream in) {
    byte id = (byte)in.readByte();
    if (id == 86) {
      TableElement te = new TableElement();
      te.load(in);
      return te;
    }
    else if (id == DocumentElement.ID) {
      DocumentElement de = new DocumentElement();
      de.load(in);
      return de;
    }
    else if (id == 39) {
      ListElement le = new ListElement();
      le.load(in);
      return le;
    }
    else if (id == 117) {
      ParagraphElement pe = new ParagraphElement((byte)1);
      pe.load(in);
      return pe;
    }
    else if (id == 94) {
      ImageElement ie = new ImageElement(new byte[1]);
      ie.load(in);
      return ie;
    }
    else if (id == HRElement.ID) {
      HRElement he = new HRElement();
      he.load(in);
      return he;
    }
    throw new Error("Nieznane ID");
  }

}

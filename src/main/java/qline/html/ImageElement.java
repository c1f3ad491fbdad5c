/*
 * Holds one image as raw bytes, as a single element in the document tree. It can be built from
 * bytes or from a file, and a missing file is replaced by a fallback picture. Width and height
 * stay 0 until setSize is called. save writes the ID byte, then the length, the bytes, the width
 * and the height. load reads these starting after the ID byte, so the caller must consume that
 * byte first. To search and copy it looks like one item with an empty record and no text.
 */
package qline.html;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.io.File;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.scm.BitmapImage;
import qline.scm.Image;

public class ImageElement extends Element {

  public static final byte ID = 0x5E;

  private byte[] imageData;

  private int width;

  private int height;

  public ImageElement(byte[] imageData) {
    this.imageData = imageData;
  }

  public ImageElement(File file) {
    if (!file.exists())
      file = new File("pic/noimage.gif");
    // The file length is cast to int, and readFully fills the whole array.
    imageData = new byte[(int) file.getLength()];
    InputStream in = file.openInputStream();
    in.readFully(imageData);
    in.dispose();
  }

  public byte[] getImageData() {
    return imageData;
  }

  public Image getImage() {
    // Builds a new BitmapImage from the bytes on every call.
    return new BitmapImage(imageData);
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  @Override
  public int getItemCount() {
    return 1;
  }

  @Override
  public ReadOnlyRecord getItem(int index) {
    Record r = new Record();
    return r;
  }

  @Override
  public String getItemsText(int index, int len) {
    return "";
  }

  @Override
  public void save(OutputStream out) {
    out.writeByte(ID);
    out.writeInt(imageData.length);
    out.write(imageData);
    out.writeInt(width);
    out.writeInt(height);
    out.flush();
  }

  @Override
  public void load(InputStream in) {
    // Reads the length first and then exactly that many bytes, matching the order save uses.
    imageData = new byte[in.readInt()];
    in.readFully(imageData);
    width = in.readInt();
    height = in.readInt();
  }

}

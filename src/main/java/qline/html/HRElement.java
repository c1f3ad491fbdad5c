package qline.html;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.io.InputStream;
import qline.io.OutputStream;

public class HRElement extends Element {

  public static final byte ID = 77;
  /**
   * Unscaled thickness, which HRView multiplies by its scale factor.
   */
  private int height = 2;
	public HRElement() {
  }

  public int getItemCount() {
    // A rule counts as exactly one item.
    return 1;
  }

  public ReadOnlyRecord getItem(int index) {
    if (index!=0) throw new Error();
    Record r = new Record();
    return r;
  }

  public String getItemsText(int index, int len) {
    // Only the single whole item can be read as text; a longer length is clipped to it. Any other range throws.
    if (index!=0 || len<1) throw new Error();
    return "------------------------------------------";
  }

	public void save(OutputStream out) {
    // Only the ID is written, which is why load() reads nothing.
    out.writeByte(ID);
		out.flush();
	}

	public void load(InputStream in) {
	}
	
	public int getHeight() {
    return height;
	}

}

/*
 * Speeds up text measuring by caching the width of each of the 256 byte values under the default
 * byte-to-char mapping. Each character is mapped back to a byte and looked up in the cache.
 */
package qline.html;

import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;
import qline.scm.FontMetrics;

public class FastFontMetrics extends FontMetrics {

  private int[] charsWidth;
  private CharToByteConverter c2b = CharToByteConverter.DEFAULT;
  private qline.scm.FontMetrics fm;

  public FastFontMetrics(qline.scm.FontMetrics fm) {
    super(fm.getJavaFontMetrics());
    this.fm = fm;
    charsWidth = new int[256];
    for (int b=0; b<256; b++) {
      // Each width is measured once, through the wrapped metrics, for the char that the byte
      // decodes to.
      char c = ByteToCharConverter.DEFAULT.getChar(b);
      charsWidth[b] = fm.getWidth(c);
    }
  }

  public int getWidth(char[] chars, int off, int len) {
    int sum = 0;
    int end = off + len;
    for (int i=off; i<end; i++) sum += getWidth(chars[i]);
    return sum;
  }

  public int getWidth(String s) {
    int sum = 0;
    int end = s.length();
    for (int i=0; i<end; i++) sum += getWidth(s.charAt(i));
    return sum;
  }

  public int getWidth(char c) {
    int b = c2b.getByte(c);
    // A negative byte is moved into 0 to 255; for example, -3 becomes 253.
    if (b<0) b+=256;
    //'?' (63) may stand for an unmapped char, so measure it directly
    if (b!=63) return charsWidth[b];
    return fm.getWidth(c);
  }

}

package qline.print;

import qline.scm.Font;
import qline.scm.FontMetrics;

/**
 * Native font and charset state is shared, so each query switches the WinGraphics to this object's
 * charset, selects the font, reads the value, then restores the previous charset.
 */
public class WinFontMetrics extends FontMetrics {
  private NativePrinter np;
  private WinGraphics wg;
  private Font f;
  private int charset;

  public WinFontMetrics(NativePrinter np, WinGraphics wg, Font f, int charset) {
    this.np = np;
    this.wg = wg;
    this.f = f;
    this.charset = charset;
  }

  /**
   * Selects the font through tempSetFont, which leaves the graphics' own font field unchanged; the
   * next assure() on that WinGraphics reselects its own font if it differs.
   */
  public void assureFont() {
    wg.tempSetFont(f);
  }

  /*
   * Returns the ascent of the font this graphics object is using.
   *  The ascent
   * is the distance from the baseline to the top of most alphanumeric glyphs
   * of the font. The ascent of the character is positive. Individual
   * characters can exceed the ascent or descent and can that way exceed the
   * value returned by this method.
   * 
   * @returns the ascent of the font this graphics object is using.
   */
  public int getAscent() {
    int lastcharset = wg.getCharset();
    // This swap-and-restore pattern runs in every getter so a metrics query never leaves the
    // graphics on a different charset.
    wg.setCharset(charset);
    assureFont();
    int res = np.getFontAscent();
    wg.setCharset(lastcharset);
    return res;
  }

  public int getRawHeight() {
    int lastcharset = wg.getCharset();
    wg.setCharset(charset);
    assureFont();
    // getAscent and getDescent each switch and restore the charset themselves. Because setCharset
    // skips unchanged values, the nested calls issue no extra native charset changes.
    int res = getAscent() + getDescent();
    wg.setCharset(lastcharset);
    return res;
  }

  /*
   * Returns the descent of the font owned by this graphics object. The
   * descent is the distance from the baseline to the descender line of
   * most alphanumeric glyphs of the font. The descent is a positive value.
   * Individual characters can exceed the ascent or descent and can this way
   * exceed the value returned by this method.
   * 
   * @returns the descent of the font owned by this graphics object.
   */
  public int getDescent() {
    int lastcharset = wg.getCharset();
    wg.setCharset(charset);
    assureFont();
    int res = np.getFontDescent();
    wg.setCharset(lastcharset);
    return res;
  }

  /*
   * Returns the height of the font this graphics object is using.
   * 
   * @returns the height of the font this graphics object is using.
   */
  public int getHeight() {
    int lastcharset = wg.getCharset();
    wg.setCharset(charset);
    assureFont();
    int res = np.getFontHeight();
    wg.setCharset(lastcharset);
    return res;
  }

  /*
   * Returns the leading space between two lines of text of the font
   * this graphics object is using.
   * 
   * @returns the leading space between two lines of text of the font
   */
  public int getLeading() {
    int lastcharset = wg.getCharset();
    wg.setCharset(charset);
    assureFont();
    int res = np.getFontLeading();
    wg.setCharset(lastcharset);
    return res;
  }

  /*
   * Returns the width of characters.
   * 
   * @param chars the array of characters
   * @param off the position of the first character 
   * @param len the amount of characters to get the width of
   * @returns the width of characters.
   */
  public int getWidth(char[] chars, int off, int len) {
    int lastcharset = wg.getCharset();
    wg.setCharset(charset);
    assureFont();
    // The characters are encoded with stringtoBytes in this object's charset, as in getWidth(String).
    int res = np.getTextWidth(WinPrintJob.stringtoBytes(new String(chars, off, len), charset));
    wg.setCharset(lastcharset);
    return res;
  }

  /*
   * Returns the width of a certain char, using the font that is
   *  used from the associated Graphics object.
   * 
   * @param c the char which width we're looking for
   * @returns  the width of a certain char, using the font that is
   *  used from the associated Graphics object.
   */
  public int getWidth(char c) {
    int lastcharset = wg.getCharset();
    wg.setCharset(charset);
    assureFont();
    int res = np.getTextWidth(WinPrintJob.stringtoBytes((new StringBuilder()).append(c).toString(), charset));
    wg.setCharset(lastcharset);
    return res;
  }

  /*
   * Returns the width of the given String in the font and context of
   * an associated Graphics object.
   * 
   * @param s the string which width we're looking for
   * @returns the width of the given String in the font and context of
   * an associated Graphics object.
   */
  public int getWidth(String s) {
    int lastcharset = wg.getCharset();
    wg.setCharset(charset);
    assureFont();
    int res = np.getTextWidth(WinPrintJob.stringtoBytes(s, charset));
    wg.setCharset(lastcharset);
    return res;
  }

  /*
   * Returns the maximum ascent of any character of the font owned by this graphics object.
   *  The ascent is the distance from the baseline to the
   * ascender line of most alphanumeric glyphs. The ascent of the char is positive. Individual characters can exceed the ascent or descent and can this way exceed the value returned
   * by this method.
   * 
   * @returns  the maximum ascent of the font owned by this graphics object.
   */
  public int getMaxAscent() {
    int lastcharset = wg.getCharset();
    wg.setCharset(charset);
    assureFont();
    // The maximum ascent is taken to be the font ascent, so this always equals getAscent().
    int res = getAscent();
    wg.setCharset(lastcharset);
    return res;
  }

  /*
   * Returns the maximum descent, taken to be the descent of the font.
   */
  public int getMaxDescent() {
    int lastcharset = wg.getCharset();
    wg.setCharset(charset);
    assureFont();
    int res = getDescent();
    wg.setCharset(lastcharset);
    return res;
  }
}

/*
 * Builds fonts and their metrics ahead of time for a fixed set of sizes and four style
 * combinations, scaled by one factor. Lookups without a face name read these tables; a lookup with
 * a face builds a fresh font or metrics each time. Metrics come from the current Graphics, or from
 * screen metrics when none is set, and are wrapped in FastFontMetrics unless that is turned off.
 */
package qline.html;

import qline.basics.Basic;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.win.Win;

public class FontCache {
  
  private static final byte[] FONT_SIZES =
    new byte[] {10, 12, 14, 17, 21, 27, 34, 6, 8, 9, 11, 14, 18, 22};
  
  private final Font[][] fFonts;
  private final FontMetrics[][] fMetrics;
  private final double fScaleFactor;
  private Graphics fCurrentGraphics;

  public FontCache(Graphics g, double scaleFactor) {
    this(g, scaleFactor, true);
  }

  public FontCache(Graphics g, double scaleFactor, boolean fastFontMetrics) {
    fCurrentGraphics = g;
    fScaleFactor = scaleFactor;
    // The first index is the style slot: 0 plain, 1 for attr bit 1, 2 for bit 4, 3 for both.
    fFonts = new Font[4][40];
    fMetrics = new FontMetrics[4][40];
    for (int i=0; i<FONT_SIZES.length; i++) {
      byte size = FONT_SIZES[i];
      fFonts[0][size] = createFont(null, size, 0);
      fFonts[1][size] = createFont(null, size, 1);
      fFonts[2][size] = createFont(null, size, 4);
      fFonts[3][size] = createFont(null, size, 5);
      for (int j=0; j<4; j++) {
        fMetrics[j][size] = createFontMetrics(fFonts[j][size], fastFontMetrics);
      }
    }
  }

  public void setCurrentGraphics(Graphics g) {
    fCurrentGraphics = g;
  }

  public FontMetrics getFontMetrics(String face, byte size, int attr) {
    if (face != null) {
      return createFontMetrics(getFont(face, size, attr), false);
    }
    byte j = 0;
    if ((attr & 1) != 0) j++;
    if ((attr & 4) != 0) j += 2;
    byte i = size;
    // Bits 0x18 pick the two-thirds row: size 14 reads row 9 and size 21 reads row 14. Both are
    // filled sizes.
    if ((attr & 0x18) != 0) i = (byte)((byte)(i*2)/3);
    FontMetrics fm = fMetrics[j][i];
    // A size or reduction that lands on an unfilled row is reported through Basic.error.
    if (fm==null) Basic.error("FontMetrics (size="+size+" attr="+attr+") not found");
    return fm;
  }

  public Font getFont(String face, byte size, int attr) {
    if (face != null) {
      return createFont(face, size, attr);
    }
    byte j = 0;
    if ((attr & 1) != 0) j++;
    if ((attr & 4) != 0) j += 2;
    byte i = size;
    if ((attr & 0x18) != 0) i = (byte)((byte)(i*2)/3);
    // Unlike getFontMetrics, this returns null for an unfilled row.
    return fFonts[j][i];
  }

  private Font createFont(String face, byte size, int attr) {
    if (face == null) face = "Tahoma";
    int fontStyle = 0;
    if ((attr & 1) != 0) fontStyle |= 1;
    if ((attr & 4) != 0) fontStyle |= 2;
    int fontSize = (int)(size * fScaleFactor);
    // Same two-thirds reduction as the lookups, applied to the already scaled size.
    if ((attr & 0x18) != 0) fontSize = fontSize*2/3;
    Font f = new Font(face, fontStyle, fontSize);
    java.awt.Font jf = f.getJavaFont();
    // If the platform resolved the face to another family, the font is rebuilt under that family's
    // actual name.
    if (!jf.getFamily().toLowerCase().startsWith(face.toLowerCase())) {
      f = new Font(jf.getFamily(), fontStyle, fontSize);
    }
    return f;
  }

  private FontMetrics createFontMetrics(Font aFont, boolean useFastFontMetrics) {
    FontMetrics fm = fCurrentGraphics==null?
                     Win.getScreenFontMetrics(aFont):fCurrentGraphics.getFontMetrics(aFont);
    if (useFastFontMetrics) fm = new FastFontMetrics(fm);
    return fm;
  }

}

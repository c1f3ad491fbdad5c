/*
 * Writer filter that replaces each frame character with the character at the same index in the
 * chosen style string and passes other characters through.
 */
package qline.io;

/** Writer zamieniajacy znaki ramek na zwykle znaki
  * zgodnie z podanym stylem ramki. */
public class FrameWriter extends Writer {
  private Writer wri;
  private int styl;

  private static final char FRAME[] = {
    '\u2514', '\u2534', '\u252c', '\u251c', '\u2502', '\u2510', '\u2518', '\u250c',
    '\u253c', '\u2500', '\u2524'};

  private String frame;
  private String stylStr;

  private static final String STYL1 = "++++|++++-+";
  private static final String STYL2 = "++++ ++++-+";
  private static final String STYL3 /*SPACJE*/ =   "           ";

  public FrameWriter(Writer wri, int styl) {
    this.wri = wri;
    this.styl = styl;
    frame = new String(FRAME);
    // Style 1 gives '+', '|' and '-', style 2 differs only at index 4, turning the vertical line
    // into a space, and style 3 blanks every frame character.
    if (styl == 1) stylStr = STYL1;
    else if (styl == 2) stylStr = STYL2;
    else if (styl == 3) stylStr = STYL3;
    }

  public void write(char c) {
    int i = frame.indexOf(c);
    if (i >= 0) wri.write(stylStr.charAt(i));
    else wri.write(c);
    }

  public void flush() {
    wri.flush();
    }


  public void dispose() {
    wri.dispose();
    }
  }

/*
 * Holds one cell format (font, number format, fill pattern, colour and four borders) and packs it
 * into a 16-byte record with number 0x443 and payload length 12. Index arrays follow the
 * BORDER_TOP to BORDER_RIGHT constants, and each border is set only through setBorder or the four
 * side helpers.
 */
package qline.misc.excel.records;

import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class XF extends BiffRecord {
    static int rec_number = 0x443;

    public static int BORDER_TOP = 0;
    public static int BORDER_LEFT = 1;
    public static int BORDER_BOTTOM = 2;
    public static int BORDER_RIGHT = 3;

    public static int BORDER_NONE = 0;
    public static int BORDER_THIN = 1;
    public static int BORDER_MEDIUM = 2;
    public static int BORDER_DOTS1 = 3;
    public static int BORDER_DOTS2 = 4;
    public static int BORDER_THICK = 5;
    public static int BORDER_DOUBLE = 6;
    public static int BORDER_DOTS3 = 7;

    /**
     * Every colour constant is a multiple of 8, so it fits in the 0xf8 bits that build keeps next
     * to the 3-bit style.
     */
    public static int BORDER_BLACK = 64;
    public static int BORDER_WHITE = 72;
    public static int BORDER_RED = 80;
    public static int BORDER_GREEN = 88;
    public static int BORDER_BLUE = 96;
    public static int BORDER_YELLOW = 104;
    public static int BORDER_PURPLE = 112;
    public static int BORDER_MAGENTA = 120;
    
    private int[] borderStyle;
    private int[] borderColor; 
    private int format=0;
    private int font=0;
    private int pattern=0;
    private int color=0xce;

    public XF() {
	borderStyle = new int[4];
	borderColor = new int[4];
	for (int i=0;i<4;i++) { borderStyle[i] = borderColor[i] = 0; }
    }
    
    public void build() {
	bin = new BinBuilder(16);
	bin.put2(0, rec_number);
	bin.put2(2,12);

	// The stored font index plus one is what goes into byte 4, so the default font 0 writes 1.
	bin.put1(4,font+1);
	bin.put1(5,format);
	bin.put1(6,1);
	bin.put1(7,0);
	bin.put2(8,0x420);

	bin.put1(10,pattern);
	bin.put1(11,color);
	// Each border byte keeps the style in its low 3 bits and the colour in its top 5 bits; style 3
	// with colour 192 gives 3 | 192 = 195.
	bin.put1(12,borderStyle[BORDER_TOP] & 0x7 | borderColor[BORDER_TOP] & 0xf8);
	bin.put1(13,borderStyle[BORDER_LEFT] & 0x7 | borderColor[BORDER_LEFT] & 0xf8);
	bin.put1(14,borderStyle[BORDER_BOTTOM] & 0x7 | borderColor[BORDER_BOTTOM] & 0xf8);
	bin.put1(15,borderStyle[BORDER_RIGHT] & 0x7 | borderColor[BORDER_RIGHT] & 0xf8);
    }

    public void setBorder(int dir, int style, int color) {
	// A call with a lower style than the one already set is ignored, so the heaviest style wins;
	// an equal or higher style replaces both the style and the colour.
	if (borderStyle[dir] > style) return;
	borderStyle[dir] = style;
	borderColor[dir] = color;
    }
    public void setTopBorder(int style, int color) { setBorder(BORDER_TOP,style,color); }
    public void setBottomBorder(int style, int color) {	setBorder(BORDER_BOTTOM,style,color);    }
    public void setLeftBorder(int style, int color) { setBorder(BORDER_LEFT,style,color); }
    public void setRightBorder(int style, int color) { setBorder(BORDER_RIGHT,style,color); }
    public void setFormat(int format) { this.format = format; }
    public void setFont(int font) { this.font = font; }
    public void setPattern(int val) { this.pattern = val; }
    public void setColor(int val) { this.color = val; }
}

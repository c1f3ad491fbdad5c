/*
 * Wraps a java.awt.Color and adds parsing from hex text and from configuration tokens, hex output,
 * and percentage mixing toward another color, white or black. It also converts a packed three-byte
 * value in six 40-step bands into packed RGB. The named constants double as the vocabulary of the
 * SIMPLE notation in readColor, which looks them up by field name.
 */
package qline.scm;

import java.lang.reflect.Field;

import qline.application.Application;
import qline.config.Tokenizer;

public class Color {

    private static final String NOTATION_HEX = "HEX";
    private static final String NOTATION_RGB = "RGB";
    private static final String NOTATION_INT = "INT";
    private static final String NOTATION_SIMPLE = "SIMPLE";

    private static final Color COLOR_CLASS_INSTANCE = Color.WHITE;

    private java.awt.Color javaColor;

    public Color(java.awt.Color javaColor){
        this.javaColor = javaColor;
    }

    public Color(int red,int green,int blue){
        javaColor = new java.awt.Color(red,green,blue);
    }

    public Color(int color){
        javaColor = new java.awt.Color(color);
    }

    public Color(String str){
        int color=0;
    	// Each character is read as a hex digit after upper-casing: '0'-'9' become 0-9, 'A'-'F'
    	// become 10-15, and characters such as '#' are skipped. For example, "#ff8000" gives
    	// 0xFF8000. With more than six digits the int wraps, but only the low 24 bits, the last
    	// six digits, reach java.awt.Color.
    	String s=str.toUpperCase();
	int n=0;
    	while(n<s.length()) {
            byte iter=s.getBytes()[n++];	        
	    	if(48<=iter && iter<=57){
    		    iter-=48;
            }
    	    if(65<=iter && iter<=70){
                iter-=65-10;
            }
            if(0<=iter && iter<=15){
                color=color*16+iter;
            }
    	}
        javaColor = new java.awt.Color(color);
    } 

    public String toHexString(){
        // Integer.toHexString gives one or two lowercase digits for 0-255. A single digit goes in
        // the low slot after the preset '0', so red 10, green 255 and blue 0 yield "0aff00".
        StringBuffer s = new StringBuffer("000000");
	    int[] rgb = {javaColor.getRed(),javaColor.getGreen(),javaColor.getBlue()};
        for(int i=0;i<rgb.length;i++){
            String colorStr = Integer.toHexString(rgb[i]);
            if(colorStr.length() == 2) {
                s.setCharAt(2 * i, colorStr.charAt(0));
                s.setCharAt(2 * i + 1, colorStr.charAt(1));
            }
            else{
                s.setCharAt(2*i+1,colorStr.charAt(0));
            }
        }
        return s.toString();
    }

    public boolean equals(Object obj){
        // Two Colors are equal when their wrapped AWT colors are equal, which matches hashCode
        // below.
        if(obj instanceof Color){
            if(((Color)obj).javaColor.equals(javaColor)) return true;
            else return false;
        }
        else return false;
    }

    public int hashCode(){
        return javaColor.hashCode();
    }


    public java.awt.Color getJavaColor(){
        return javaColor;
    }

    public int getRed(){
        return javaColor.getRed();
    }

    public int getGreen(){
        return javaColor.getGreen();
    }

    public int getBlue(){
        return javaColor.getBlue();
    }


    public static final Color WHITE=new Color(255,255,255);
    public static final Color BLACK=new Color(0,0,0);
    public static final Color GRAY=new Color(128,128,128);
    public static final Color LIGHT_GRAY=new Color(192,192,192);
    public static final Color DARK_GRAY=new Color(64,64,64);
    public static final Color BLUE=new Color(0,0,128);
    public static final Color CYAN=new Color(0,128,128);
    public static final Color GREEN=new Color(0,128,0);
    public static final Color DIRTY=new Color(128,128,0);
    public static final Color RED=new Color(128,0,0);
    public static final Color MAGENTA=new Color(128,0,128);

    public static final Color LIGHT_BLUE=new Color(0,0,255);
    public static final Color LIGHT_CYAN=new Color(0,255,255);
    public static final Color LIGHT_GREEN=new Color(0,255,0);
    public static final Color LIGHT_DIRTY=new Color(255,255,0);
    public static final Color LIGHT_RED=new Color(255,0,0);
    public static final Color LIGHT_MAGENTA=new Color(255,0,255);

    public static final Color BROWN=new Color(128,64,0);
    public static final Color PINK=new Color(255,175,175);
    public static final Color ORANGE=new Color(255,200,0);

    public static final Color YELLOW=LIGHT_DIRTY;

    private int mixOne(int a,int b,int perc){
        // Integer division truncates toward zero: mixing red 128 toward 255 at 50 gives
        // 128+127*50/100 = 191. A perc of 0 keeps this color, and 100 gives c.
        return a+(b-a)*perc/100;
    }

    public Color mixWith(Color c,int perc){
        return new Color(mixOne(getRed(),c.getRed(),perc),
                         mixOne(getGreen(),c.getGreen(),perc),
                         mixOne(getBlue(),c.getBlue(),perc));
    }

    public Color mixWith(Color c){
        return mixWith(c,50);
    }

    public Color brighter(){
        return brighter(50);
    }

    public Color darker(){
        return darker(50);
    }

    public Color brighter(int perc){
        return mixWith(WHITE,perc);
    }
    
    public Color darker(int perc){
        return mixWith(BLACK,perc);
    }

    public int getRGB() {
        return javaColor.getRGB();
    }

    public static int HSV2RGB(int onj){
        int o=(onj>>16)&255;
        int n=(onj>>8)&255;
        int j=(onj)&255;
        int d=-1;
        int p=-1;
        // The top byte picks one of six 40-wide bands, and d is the distance to that band's edge,
        // from 0 to 40. Values of 240 or more match no band, so p stays -1 and the method returns
        // -1.
        if(o>=0 && o<40){
            p=0;
            d=o;
        }
        else
        if(o>=40 && o<80){
            p=1;
            d=80-o;
        }
        else
        if(o>=80 && o<120){
            p=2;
            d=o-80;
        }
        else
        if(o>=120 && o<160){
            p=3;
            d=160-o;
        }
        else
        if(o>=160 && o<200){
            p=4;
            d=o-160;
        }
        else
        if(o>=200 && o<240){
            p=5;
            d=240-o;
        }
        int w0=nasJas(255,n,j);
        // w0 is the full channel, w1 the channel scaled by d and w2 the empty one; each goes
        // through nasJas with the same second and third bytes. Example: 0x14EF78 (20, 239, 120)
        // gives w0 255, w1 20*255/40 = 127 and w2 0, so case 0 returns 0xFF7F00.
        int w1=nasJas(d*255/40,n,j);
        int w2=nasJas(0,n,j);
        switch(p){
            case 0: return (w0<<16) | (w1<<8) | w2;
            case 1: return (w1<<16) | (w0<<8) | w2;
	    case 2: return (w2<<16) | (w0<<8) | w1;
	    case 3: return (w2<<16) | (w1<<8) | w0;
	    case 4: return (w1<<16) | (w2<<8) | w0;
	    case 5: return (w0<<16) | (w2<<8) | w1;
        }
        return -1;	
    }


    private static int nasJas(int c,int n,int j) {
        // Pulls c toward 127 by the second byte over 239 (239 keeps c, 0 gives 127). jas then
        // darkens toward 0 below 120 and lightens toward 255 above it; 120 leaves the value
        // unchanged.
        return jas(127+(c-127)*n/239,j);
    }

    private static int jas(int c,int j) {
        if(j<120)
            return c*j/120;
        return c+(255-c)*(j-120)/119;
    }

    public static Color readColor(Tokenizer leks)
    {
        Color color = null;
        String notation = leks.testIdent();
        // The notation identifier comes first, then token 18, the value and token 19. When
        // NoColors is "true" the whole form is still consumed, but null is returned.
        leks.test(18);
        if(notation.equals(NOTATION_INT)) {
            color = new Color(leks.testInt());
        }
        else
        if(notation.equals(NOTATION_RGB)) {
          color = new Color(leks.testInt(),leks.testInt(),leks.testInt());
        }
        else
        if(notation.equals(NOTATION_HEX)) {
            String col = leks.testString().toUpperCase().trim();
            int intColor=0;
            byte[] iter = col.getBytes();
            int n=0;
             while(n<col.length()){
                if(48<=iter[n] && iter[n]<=57){
                    iter[n]-=48;
                }
                if(65<=iter[n] && iter[n]<=70){
                    iter[n]-=65-10;
                }
                if(0<=iter[n] && iter[n]<=15){
                    intColor=intColor*16+iter[n];
                }
                n++;
            }
            color = new Color(intColor);
        }
        else
        if(notation.equals(NOTATION_SIMPLE))
        {
            String colname = null;
            try {
              Class cl = Class.forName("qline.scm.Color");
              // Looks up a public field named by the identifier, such as ORANGE; Field.get ignores
              // its object argument for static fields. Any failure, including a name that is not a
              // public field, becomes a syntax error.
              Field fld = cl.getField(colname = leks.testIdent());
              color = (Color)fld.get(COLOR_CLASS_INSTANCE);
            }
            catch(Exception e){
              leks.syntaxError("Unknown color: "+colname);
            }
        }
        else
        {
            leks.syntaxError("Unknown color notation: "+notation);
        }
        leks.test(19);
	if(Application.app.getAppParams().getString("NoColors", "").equals("true"))
	    return null;
        else
            return color;
    }

    public static Color getCrossPlatformWinColor()
    {
        return Color.WHITE;
    }
 
}

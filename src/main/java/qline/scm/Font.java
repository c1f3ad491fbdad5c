/*
 * Wraps a java.awt.Font together with the name, style and size it was requested with. The public
 * constructor asks the shared FontMapper, which either loads a mapped TrueType file or builds an
 * unmapped font, and create parses the "name;styles;size" text that toString writes. Style is a
 * bit set of BOLD and ITALIC, with PLAIN as zero.
 */
package qline.scm;

import java.io.FileInputStream;

import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.StringUtil;
import qline.io.File;

public class Font{

    public Font(String name,int style,int size){
	this(name, style, size, true);
    }
    
    public final static int PLAIN  = 0; 
    public final static int BOLD   = 1;
    public final static int ITALIC = 2;
    
    /**
     * The mapper builds unmapped fonts with doMappings false, which ends the recursion; mapped
     * fonts come back from its file cache.
     */
    Font(String name,int style,int size, boolean doMappings){
	init(name,style,size);
	if(doMappings){
	    Font f = fontMapper.getFont(name, style, size);
	    javaFont = f.getJavaFont();
	}else{
	    javaFont = new java.awt.Font(name, style, size);
	}
    }

    Font(java.awt.Font javaFont){
	this.javaFont = javaFont;
	init(javaFont.getName(),javaFont.getStyle(),javaFont.getSize());
    }

    /**
     * Loads a TrueType file by absolute path and derives the point size; name, style and size stay
     * unset until FontMapper calls init. Failures are printed and reported through Basic.error.
     */
    Font(String filename, int size){
	File f = new File(filename);
	filename = f.getAbsolutePath();
	FileInputStream fis = null;
	try{
	    fis = new FileInputStream(filename);
	    javaFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT,fis);
	    javaFont = javaFont.deriveFont((float)size);
	    fis.close();
	}
	catch(Exception e){
	    e.printStackTrace(); 
	    Basic.error("Error creating font from file:"+filename+" for size:"+size);
	}
	finally{
	    if(fis != null){
		try{
		    fis.close();
		}catch(Exception e){
		}
	    }
	}
	
    }
    
    public java.awt.Font getJavaFont(){
	return javaFont;
    }
    
    void init(String name,int style,int size){
	this.name  = name;
	this.style = style;
	this.size  = size;
    }
    
    /**
     * Compares the wrapped AWT fonts, not the stored fields, so a file-loaded font is compared by
     * the name inside the file; hashCode uses the same three values.
     */
    public boolean equals(Object o){
	if(o == this) return true;
	if(o instanceof Font == false) return false;
	java.awt.Font jf = ((Font)o).getJavaFont();
	if(javaFont.getSize() != jf.getSize()) return false;
	if(javaFont.getStyle() != jf.getStyle()) return false;	
	return  javaFont.getName().equals(jf.getName());
    }

    public int hashCode(){
	return (javaFont.getName().hashCode()*31 + javaFont.getStyle())*31 + javaFont.getSize();
    }

    public String getName(){
	return name;
    }

    public int getSize(){
	return size;
    }

    public int getStyle(){
	return style;
    }
    
    /**
     * Bold 12-point Serif becomes "Serif;b;12", which create reads back.
     */
    public String toString(){
	String bold   = ((getStyle() & BOLD) != 0) ? "b" : "";
	String italic = ((getStyle() & ITALIC) != 0) ? "i" : "";
	return getName()+";"+bold+italic+";"+getSize();
    }
    
    /**
     * State counts semicolons: 0 collects the name, 1 the style letters, 2 the digits, and a third
     * semicolon throws. "Serif;ib;14" gives style 3 and size 14; "Serif;b" is too short; in
     * "Serif;;" size stays at -1, the marker for no digit seen, so it throws. Null or empty text
     * gives null.
     */
    public static Font create(String aFont){
	if(aFont == null || aFont.equals("")) return null;
	int state = 0;
	StringBuffer name = new StringBuffer();
	int style = 0;
	int size  = -1;
	for(int i = 0;i < aFont.length();i++){
	    char c = aFont.charAt(i);
	    if(c == ';'){
		if(++state == 3){
		    throw new IllegalArgumentException("Nadmiarowy \u015brednik na pozycji "+i+" w parametrze \""+aFont+"\"");
		}
	    }else{
		if(state == 0){
		    name.append(c);
		}else
		    if(state == 1){
			if(c == 'b'){
			    if((style & BOLD) != 0){
				throw new IllegalArgumentException("Powt\u00f3rzony znak 'b' na pozycji "+i+" w parametrze \""+aFont+"\"");
			    }else{
				style |= BOLD;
			    }
			}else if(c == 'i'){
			    if((style & ITALIC) != 0){
				throw new IllegalArgumentException("Powt\u00f3rzony znak 'i' na pozycji "+i+" w parametrze \""+aFont+"\"");
			    }else{
				style |= ITALIC;
			    }
			}else{
			    throw new IllegalArgumentException("Niedopuszczalny znak '"+c+"' na pozycji "+i+" w parametrze \""+aFont+"\"");
			}
		    }else
			if(state == 2){
			    if(size == -1) size = 0;
			    if(Character.isDigit(c)){
				size *= 10;
				size += c - '0';
			    }else{
				throw new IllegalArgumentException("Niedopuszczalny znak '"+c+"' na pozycji "+i+" w parametrze \""+aFont+"\"");			    
			    }
			}
	    }
	}
	if(state < 2) throw new IllegalArgumentException("Za kr\u00f3tki parametr \""+aFont+"\"");
	if(state == 2 && size == -1) throw new IllegalArgumentException("Brak informacji o rozmiarze w parametrze \""+aFont+"\"");
	return new Font(name.toString(),style,size);
    }
    
    /**
     * Combines space-separated words into bits: "BOLD ITALIC" gives 3, PLAIN adds nothing, null
     * gives -1 and an unknown word throws.
     */
    public static final int toStyle(String s){
        if(s == null) return -1;
        ReadOnlyArray words = StringUtil.getWords(' ', s);
        int style = PLAIN;
        for(int i = 0; i < words.getSize(); i++) {
            String w = words.getString(i);
            if(w.equals("PLAIN")) {
                style |= PLAIN;
            }
            else if(w.equals("BOLD")) {
                style |= BOLD;
            }
            else if(w.equals("ITALIC")) {
                style |= ITALIC;
            }
            else {
                throw new IllegalArgumentException("nieznany styl fontu:"+s);
            }
        }
        
        return style;
    }
    
    /**
     * Inverse of toStyle: 3 gives "BOLD ITALIC", 0 gives "PLAIN".
     */
    public static final String toStringStyle(int style){
	String s = "";
	if(style == PLAIN) return "PLAIN";
	if(((style) & BOLD) != 0) s = "BOLD";
	if(((style) & ITALIC) != 0) s = (s.length() == 0 ? s : s+" ")+"ITALIC";
	return s;
    }
    
    public boolean isBold(){
        if((style & BOLD) != 0) return true;
        return false;
    }

    public boolean isItalic(){
        if((style & ITALIC) != 0) return true;
        return false;
    }    
    
    private java.awt.Font javaFont;
    private String  name;
    private int     style;
    private int     size;

    /**
     * Built when the class initializes, so the first use of Font reads the mappings file.
     */
    private static final FontMapper fontMapper = new FontMapper();
    
    public static FontMapper getFontMapper(){
        return fontMapper;
    }

}

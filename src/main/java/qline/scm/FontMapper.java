/*
 * Maps a font name and style to a TrueType file named in a configuration record and hands out
 * Fonts for it. init fills a two-level table, font name to style number to file name, from the
 * "Mappings" array. getFont loads a mapped file once per absolute path and size through fontCache,
 * and falls back to a plain AWT font when no mapping exists.
 */
package qline.scm;

import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.Config;
import qline.io.File;

public class FontMapper {
    

    public static final String 
        DEFAULT_FONT_MAPPINGS_FILE = "fonts/font_mappings.cfg";

    public static final String DEFAULT_FONT_NAME = "SansSerif"; 
    
    
    public static final String FLD_MAPPINGS     = "Mappings";
    public static final String RECFLD_FONT      = "FONT";
    public static final String RECFLD_STYLE     = "STYLE";
    public static final String RECFLD_FILENAME  = "FILENAME";

    
    private Record fonts;
    // klucz w cache: bezwzględna ścieżka pliku + "#" + rozmiar fontu
    private Record fontCache;
    
    public FontMapper() {
        FinalRecord mappings = (FinalRecord)Config.read(DEFAULT_FONT_MAPPINGS_FILE);
        init(mappings); 
    }
    
    public FontMapper(FinalRecord mappings) {
        init(mappings);
    }

    public Font getFont(String fontName, int fontStyle, int fontSize) {
        String filename = getMappedFileName(fontName, fontStyle);
        if(filename != null){
            return getCachedFont(filename, fontName, fontStyle, fontSize);
        }else{
            return new Font(fontName, fontStyle, fontSize, false);
        }
    }
    
    /**
     * The key ignores name and style, so two mappings to the same file at one size share a Font
     * carrying the name and style of the first request.
     */
    private Font getCachedFont(String filename,String fontName,int fontStyle,int fontSize){
        File file = new File(filename);
        String key = file.getAbsolutePath()+"#"+fontSize;
        Font font = (Font)fontCache.get(key);
        if(font != null) return font;
        font = new Font(filename,fontSize);
        font.init(fontName, fontStyle, fontSize);
        fontCache.put(key, font);
        return font;
    }
    
    /**
     * A missing "Mappings" field is reported through Basic.error.
     */
    private void init(FinalRecord mappings) {
        fontCache = new Record(); 
        fonts = new Record();
        FinalArray fontDefs = mappings.getFinalArray(FLD_MAPPINGS);
        if(fontDefs == null) {
            Basic.error("\""+FLD_MAPPINGS+"\" field not found in font mappings");
        }
        for(int i = 0; i < fontDefs.getSize(); i++) {
            FinalRecord fontDef = fontDefs.getFinalRecord(i);
            addFontMapping(fontDef.getString(RECFLD_FONT),
                    fontDef.getString(RECFLD_STYLE),
                    fontDef.getString(RECFLD_FILENAME));    
        }
    }
    
    /**
     * An entry with FONT SansSerif, STYLE "BOLD" and FILENAME f ends up as fonts["SansSerif"]["1"]
     * = f.
     */
    private void addFontMapping(String fontName, String style, String fileName) {
        Record familyRec = getFamily(fontName);
        int istyle = Font.toStyle(style);
        // Style is stored as its decimal text, the same key getMappedFileName builds from
        // fontStyle.
        familyRec.put(istyle+"", fileName);
    }
    
    private Record getFamily(String name) {
        Record rec = (Record)fonts.getRecord(name);
        if(rec == null) {
            rec = new Record();
            fonts.put(name, rec);
        }
        return rec;
    }
    
    public String getMappedFileName(String fontName, int fontStyle) {
        String filename = null;
        ReadOnlyRecord family = fonts.getRecord(fontName);
        if(family != null)
            filename = family.getString(fontStyle+"");
        return filename;
    }
    
    /**
     * Returns a file name for the SansSerif family, not a font name.
     */
    public String getDefaultFontName(int fontStyle) {
        return getMappedFileName(DEFAULT_FONT_NAME, fontStyle);
    }

}

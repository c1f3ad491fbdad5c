/*
 * Builds the document model. It skips the tokens before the body, takes the body's bgcolor, then
 * lets a DocumentParser read the rest with this as its parent and wraps the result in a
 * RootElement. As the top of the parser chain, its end test matches only the END_TAG sentinel, so
 * isEndTag calls from nested parsers stop here.
 */
package qline.html;

import qline.io.File;
import qline.scm.Color;

/**
 * Vytvorenie modelu a jeho pripradenie parseru
 * Jednotlive elementy vytvaraju iny parser pre svoju vnutornu strukturu
 */
public class RootParser extends Parser {
    
    private Element element;
    
    protected File currentDir;

    public RootParser(File currentDir,HtmlBreaker hb){
        super(null,hb); 
        // A path that is not a directory is replaced by its parent, so a document file yields its
        // folder.
        this.currentDir = new File(currentDir.getAbsolutePath());
        if(!this.currentDir.isDirectory()){
            this.currentDir=this.currentDir.getParent();
        }

        // Steps over tags and whitespace-only text, stopping at END_TAG, at a body tag or at the
        // first non-blank text. A head tag skips everything up to /head or END_TAG.
        while(true){
            if(hb.isTag() && (hb.getTag() == HtmlBreaker.END_TAG || hb.getTag().getName().equals("body"))){
                break;
            }
            if(hb.isTag() && hb.getTag().getName().equals("head")){
                while(!(hb.isTag() && (hb.getTag() == HtmlBreaker.END_TAG || hb.getTag().getName().equals("/head")))){
                    hb.next();
                }
            }
            if(!(hb.isTag() || hb.getText().trim().equals(""))){
                break;
            }
            hb.next();
        }
        Color bgcol = Color.WHITE;

        if(hb.isTag() && hb.getTag().getName().equals("body")){
            String bgcolStr = hb.getTag().getValue("bgcolor");
            if(bgcolStr != null){
                // A leading '#' is dropped and the rest parsed as hex: "#FF0000" gives
                // 0xFF0000. Non-hex text keeps the default colour.
                String hexStr = bgcolStr.startsWith("#") ? bgcolStr.substring(1) : bgcolStr;
                try {
                    bgcol = new Color (Integer.valueOf(hexStr,16).intValue());
                } catch (NumberFormatException e) {
                    bgcol = Color.WHITE;
                }
            }
        }

        DocumentParser dp = new DocumentParser(this,hb);
        
        element = new RootElement(dp.getElement(),bgcol);
    }
    
    /**
     * Zisti ci aktualny tag ukoncuje tento parser
     */
    protected boolean isMyEndTag(){
        Tag tag = hb.getTag();
        if(tag	== HtmlBreaker.END_TAG){
            return true;
        }
        return false;
    }    
    
    public Element getElement(){
        return element;
    }
    
    public File getCurrentDir(){
        return currentDir;   
    }
}

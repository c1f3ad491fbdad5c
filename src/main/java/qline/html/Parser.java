package qline.html;

/**
 * Základná trieda generovania modelu vyuzivany pri tvorbe RootParser, TableParser atd.
 */
public abstract class Parser {

    protected Parser parent;
    protected HtmlBreaker hb;

    public Parser(Parser parent, HtmlBreaker hb){
        this.hb=hb;
        this.parent = parent;
    }

    /**
     * Vrat vytvoreny model
     */
    public abstract Element getElement();
    
    /**
     * Zisti ci aktualny tag ukoncuje tento parser
     */
    protected abstract boolean isMyEndTag();
    
    /**
     * Vrat korenovy parser
     */
    protected RootParser getRoot(){
        // Requires a RootParser among the ancestors; otherwise the walk reaches null and throws.
        Parser p = this;
        while(!(p instanceof RootParser)){
            p = p.parent;
        }
        return (RootParser)p;
    }
    
    /**
     * Precitaj value rovne zo zasobnika - ak na vrchole zasobnika je
     * Parser a ten ma rovne value vrati true
     */
    public boolean isEndTag(){
        // A tag that ends any enclosing parser also ends this one, so nested parsers stop at an
        // outer closing tag.
        if(isMyEndTag()){
            return true;
        }else if(this.parent !=null){
            return (this.parent.isEndTag());
        }
        return false;
    }
    
    /**
     * Zisti ci aktualny tag zacina novy blokovy element
     */
    protected final boolean isStartTag(){
        Tag tag = hb.getTag();
        String name = tag.getName();
        // These names must match the ones createParser handles, since createParser returns null
        // for any other tag.
        if(name.equals("table") || name.equals("p") || name.equals("img") || name.equals("ul")
                || name.equals("hr") || name.equals("blockquote")){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Vrat novy parser
     */
    final static Parser createParser(Parser parent, HtmlBreaker hb){
        Tag tag = hb.getTag();
        String name = tag.getName();
        if(name.equals("table")){
            return new TableParser(parent, hb);
        }else if(name.equals("p")){
            return new ParagraphParser(parent, hb);
        }else if(name.equals("ul")){ 
            return new ListParser(parent, hb);
        }else if(name.equals("img")){
            return new ImageParser(parent, hb);
        }else if(name.equals("hr")){
            return new HRParser(parent, hb);
        }else if(name.equals("blockquote")){ 
            return new BlockQuoteParser(parent, hb);
        }else{
            return null;
        }
    }
}

/*
 * Parses one table cell in its constructor. It reads colspan, rowspan and width from a td or th
 * tag, parses the content with a DocumentParser, consumes a closing /td or /th, and adds the
 * content to the TableElement. getElement returns null because the result goes into the table
 * instead.
 */
package qline.html;

public class TableCellParser extends Parser{
    private TableElement table;
    
    public TableCellParser(Parser parent, HtmlBreaker hb,TableElement table){
        super(parent, hb);
        this.table=table;
        
        // Ziskaj z tag colspan, rowspan, width
        int colspan = 1, rowspan = 1;
        int width = 0;

        Tag tag = hb.getTag();
        String name = tag.getName();
        if(name.equals("td") || name.equals("th")){
            String colStr = tag.getValue("colspan");
            if(colStr != null){
                // colspan and rowspan default to 1 and are parsed as decimal; non-numeric text
                // is ignored.
                try {
                  colspan = Integer.valueOf(colStr,10).intValue();
                } catch (NumberFormatException e) {
                }
            }
            String rowStr = tag.getValue("rowspan");
            if(rowStr != null){
                try {
                  rowspan = Integer.valueOf(rowStr,10).intValue();
                } catch (NumberFormatException e) {
                }
            }
            String widStr = tag.getValue("width");
            if(widStr != null){
                try {
                if (widStr.indexOf('%')==-1) {
                    // A plain number is stored negated and a percentage positive: "120" gives -120
                    // and "30%" gives 30. Width stays 0 when the attribute is absent or not a
                    // number.
                    width = -Integer.valueOf(widStr,10).intValue();
                } else {
                    width = Integer.valueOf(widStr.substring(0, widStr.indexOf('%')),10).intValue();
                }
                } catch (NumberFormatException e) {
                }
            }   
            // Only a td or th tag is consumed here; otherwise the content is parsed from the
            // current token with default spans.
            hb.next();
        }
        
        Parser p = new DocumentParser(this,hb);
        
        name=hb.getTag().getName();
        if(name.equals("/td") || name.equals("/th")){
            hb.next();
        }
        table.addCell(p.getElement(), colspan, rowspan, width);
        
    }
    
    public Element getElement(){
        return null;
    }	
    
    /**
     * Zisti ci aktualny tag ukoncuje tento parser
     */
    protected boolean isMyEndTag(){
        Tag tag = hb.getTag();
        if(tag	== HtmlBreaker.END_TAG){
            return true;
        }
        String name=tag.getName();
        // An opening td or th also ends the cell, so an unclosed cell stops where the next one
        // begins.
        if(name.equals("/td") || name.equals("/th") || name.equals("td") || name.equals("th")){
            return true;
        }
        return false;
    }
    
}

/*
 * Pairs the top-level parsed element with the page background colour. Item count, item lookup and
 * item text are all passed straight to that element.
 */
package qline.html;

import qline.basics.ReadOnlyRecord;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.scm.Color;

/**
 * Reprezentácia dokumentu
 */
public class RootElement extends Element{
    
    private final Color fBgColor;
    private final Element fElement;

    /**
     * Konstruktor
     */
    public RootElement(Element aElement, Color aBgColor){
        fBgColor = aBgColor;
        fElement = aElement;
    }


    public Color getBgColor(){
        return fBgColor;
    }


    public Element getElement(){
        return fElement;
    }
    
    
    public int getItemCount(){
        return fElement.getItemCount();
    }
    
    public ReadOnlyRecord getItem(int index){
        return fElement.getItem(index);
    }

    public String getItemsText(int index,int len) {
        return fElement.getItemsText(index,len);
    }

    /**
     * Calling either save or load throws an Error.
     */
    public void save(OutputStream out){
        throw new Error("Not implemented yet");
    }
    
    public void load(InputStream in){
        throw new Error("Not implemented yet");
    }

}

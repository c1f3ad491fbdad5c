/*
 * Heads the view tree for a RootElement. It sets root to itself, builds one child view for the
 * wrapped element with createView, and passes measuring, layout, painting, hit testing, page
 * breaks and marking to that child. It also adds a background fill, holds active and printing
 * flags, and runs an optional update callback.
 */
package qline.html;

import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

public class RootView extends View{
    private final Element element;
    private final View view;
    private final Color fBgColor;
    private Runnable updateProc;
    private boolean isActive = false;
    private boolean isPrinting = false;
    
    /**
     * Konstruktor pre zobrazenie
     */
    public RootView(RootElement aRootElement){
        super(null);
        element=aRootElement.getElement();
        root = this;
        view = createView(this, element);
        fBgColor = aRootElement.getBgColor();
    }

    public int getItemIndexAt(Point point){
        return view.getItemIndexAt(point);
    }
    
    /**
     * Spočiitaj šířku
     */
    public void countWidth(){
        view.countWidth();
    }
    
    public int getMinWidth(){
        return view.getMinWidth();
    }
    
    public int getMaxWidth(){
        return view.getMaxWidth();
    }
            
    /**
     * Vypočitaj layout pre danú šířku
     */
    public void layout(int width){
        view.layout(width);
    }
    
    /**
     * Vracia výšku HTMLu
     */
    public int getHeight(){
        return view.getHeight();
    }
    
    public void paint(Graphics g, int markBeg, int markEnd){
        // While printing, no background is drawn. Otherwise the clip area, when there is one, is
        // filled with the body colour before the child paints.
        if (!isPrinting()) {
            g.setColor(fBgColor);
            Rectangle r = g.getClipBounds();
            if(r!=null){
                g.fillRect(r);
            }
        }
        view.paint(g, markBeg, markEnd);
    }

    public int findPageBreak(int y){
        return view.findPageBreak(y);
    }
    
    /**
     * Scale, special options and the font cache are forwarded to the child as well, because
     * ParagraphView reads scaleFactor and fc from its own inherited fields, not from root.
     */
    public void setScaleFactor(double scale){
        super.setScaleFactor(scale);
        view.setScaleFactor(scale);
    }

    public void setSpecialOption(int opt, boolean on){
        super.setSpecialOption(opt, on);
        view.setSpecialOption(opt, on);
    }

    public Rectangle getMarkedArea(int markBeg, int markEnd){
        return view.getMarkedArea(markBeg, markEnd);
    }

    public void setFontCache(FontCache fc) {
        super.setFontCache(fc);
        view.setFontCache(fc);
    }
    
    /**
     * The update callback runs only when the flag actually changes; setPrinting changes its flag
     * without running it.
     */
    public void setActive(boolean active){
        if (isActive != active) {
            isActive = active;
            update();
        }
    }
    
    public boolean isActive(){
        return isActive;
    }

    public void setPrinting(boolean wait){
        if (isPrinting != wait) {
            isPrinting = wait;
        }
    }

    public boolean isPrinting(){
        return isPrinting;
    }
    
    public void setUpdateProc(Runnable proc){
        updateProc = proc;
    }

    public void update(){
        if (updateProc != null) {
            updateProc.run();
        }
    }    
    
    
    public int getAreaWidth(int yBeg, int yEnd){
        return view.getAreaWidth(yBeg, yEnd);
    }
    
}

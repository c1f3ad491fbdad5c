/*
 * Measures, lays out and paints one ParagraphElement, whose items are text runs or "\n" breaks.
 * countWidth caches each item's width along with the minimum and maximum widths. layout reads that
 * cache to place each item as a rectangle in positions, wrapping at the given width. Painting, hit
 * testing, page breaking and marking all read positions, so the calls must go countWidth, then
 * layout, then the rest.
 */
package qline.html;

import qline.basics.Array;
import qline.scm.Color;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

/**
 * Prezentácia odstavca
 */
public class ParagraphView extends View{

    /** Odstavec */
    private ParagraphElement par;

    /** Minimalna a maximalna sirka */
    private int minWidth, maxWidth;

    /** Vyska */
    private int height;

    /** Zoznam pozicii znakov */
    private Array positions;

    /** Sirky jednotlivych poloziek */
    private int[] widthCache;

    /**
     * Konstruktor pre prezentáciu odstavca
    */
    public ParagraphView(View parent, ParagraphElement par){
        super(parent);
        this.par = par;
    }

    /**
     * Nájde index položky, ktorá sa nachádza v zadanom bode, ak taká neexistuje, vracia -1
     */
    public int getItemIndexAt(Point point){
        // Linear scan of the rectangles from the last layout; the first one that contains the
        // point wins.
        for(int i=0;i<positions.getSize();i++){
            Rectangle rect = (Rectangle)positions.get(i);
            if(rect.contains(point)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Spočíta minimálnu a maximálnu šířku
     */
    public void countWidth() {
        // minWidth becomes the widest single item, and maxWidth the widest run of items that ends
        // at a "\n" item; both start at 2. Break items get 1 in the cache, which layout replaces
        // by 0.
        this.minWidth = 2;
        this.maxWidth = 2;
        int width = 0;
        widthCache = new int[par.getCount()];
        for (int i = 0; i < par.getCount(); i++) {
            String str = par.get(i);
            if (str.equals("\n") || str == null) {
                if (width > maxWidth ) {
                    maxWidth = width;
                }
                width = 0;
                widthCache[i] = 1;
                continue;
            }
            FontMetrics fm = fc.getFontMetrics(par.getFace(i), par.getSize(i), par.getAttribute(i));
            int w = fm.getWidth(str);
            if (w > minWidth) {
                minWidth = w;
            }
            width += w;
            widthCache[i] = w;
        }
    }

    /**
     * Vracia minimálnu šířku
     */
    public int getMinWidth(){
        return minWidth;
    }
    
    /**
     * Vracia maximálnu šířku
     */
    public int getMaxWidth(){
        return maxWidth;
    }


    /**
     * Vypočíta layout odstavca pre danú šířku
     */
    public void layout(int width){
        // A line closes when the next item would pass width or a "\n" item arrives. Its items
        // lineBeg..i-1 are then shifted, and that next item starts the new line at x 0.
        this.width = width;
        positions = new Array();

        int count = par.getCount();

        int x = 0, y = 0;
        int maxFontHeight = 0;
        int maxDescent = 0;
        int maxAscent = 0;

        int lineBeg = 0;
        for(int i=0;i<count;i++){
            String str = par.get(i);
            FontMetrics fm = fc.getFontMetrics(par.getFace(i), par.getSize(i), par.getAttribute(i));
            int w = widthCache[i];
            
            if (str.equals("\n")) {
                w = 0;
            }

            if((x + w) > width || str.equals("\n")){
                int deltaX=0;
                // Align value 3 shifts the line by half the free space, 2 by all of it, and any
                // other value not at all. For example, width 100 with the line ending at x 60
                // gives a shift of 20 or 40.
                if(par.getAlign() == 3){
                    deltaX= (width - x)/2;
                }else if(par.getAlign() == 2){
                    deltaX= width - x;
                }
                for(int j=lineBeg;j<i;j++){
                    Rectangle rect = (Rectangle)positions.get(j);
                    // Shifts each item by the line's largest ascent minus the item's own height.
                    // Attribute bit 0x10 lowers it a further third of its height, and bit 8 raises
                    // it by a third.
                    int deltaY = maxAscent-rect.getH();
                    if((par.getAttribute(j) & 0x10) != 0){
                        deltaY+=rect.getH()/3;
                    }
                    else if((par.getAttribute(j) & 8) != 0){
                        deltaY-=rect.getH()/3;
                    }
                    rect = rect.translate(deltaX,deltaY);
                    positions.put(j,rect);
                }
                x=0; y+=maxFontHeight;
                maxFontHeight = 0;
                maxDescent = 0;
                maxAscent = 0;
                lineBeg = i;
            }
            int h = fm.getHeight();
            if(h > maxFontHeight){
                maxFontHeight = h;
            }
            maxAscent = Math.max(maxAscent,fm.getAscent());
            maxDescent = Math.max(maxDescent,fm.getDescent());

            
            Rectangle rect = new Rectangle(x,y,w,maxAscent+maxDescent);

            positions.add(rect);
            x+=w;
        }
        height = y;
    }

    /**
     * Vracia výšku
     */
    public int getHeight(){
        return height;
    }

    /**
     * Vypíše view
     */
    public void paint(Graphics g,int markBeg, int markEnd) {
        Rectangle clip = g.getClipBounds();
        int count = par.getCount();
        for(int i=0;i<count;i++){
            Rectangle rect = (Rectangle)positions.get(i);
            if(clip.isIntersected(rect)){
                String str = par.get(i);
                if (str.equals("\n")) {
                    continue;
                }
                g.setFont(fc.getFont(par.getFace(i),par.getSize(i),
                                     par.getAttribute(i)));
                if ( par.getLink(i) == null )
                     g.setColor(new Color(par.getColor(i)));
                else
                     g.setColor(Color.LIGHT_BLUE);

                // Items markBeg..markEnd inclusive get a box filled in the item's colour, lowered
                // by a sixth of the height plus one, with their text then drawn over it in white.
                boolean mark = markBeg<=i && i <=markEnd;
                if (mark) {
                    g.fillRect(rect.getX(), rect.getY() + rect.getH()/6+1, rect.getW(), rect.getH());
                    g.setColor(Color.WHITE);
                }
                // Link items with attribute bit 8 draw no text when special option bit 1 is set.
                // Otherwise the text is drawn with its baseline on the rectangle's bottom edge.
                if(par.getLink(i) != null && (par.getAttribute(i) & 8) != 0 && (getSpecialOption() & 1)!=0){
                    
                } else {
                    g.drawString(str,rect.getX(),rect.getY2());
                }
                // Attribute bit 2 draws a line under the item, offset by scaleFactor rounded: a
                // scaleFactor of 1.6 gives 2 pixels.
                if((par.getAttribute(i) & 2) != 0){
                    g.drawLine(rect.getX(),rect.getY2()+(int)(scaleFactor+0.5),rect.getX2(),rect.getY2()+(int)(scaleFactor+0.5));
                }
                
                
            }
        }
    }

    /** 
     * Nothing to do 
     */
    public void stop(){
    }

    /**
     * Urči vhodný rez yTop
     */
    public int findPageBreak(int y){
        // Finds the lowest of the size+1 rows ending at y that no item covers; each item covers
        // its own span pushed down by a fifth of its height. Example with scaleFactor 1 and y 200:
        // size is 30 and the band starts at 170. An item covering 185 to 210 blocks slots 15 to
        // 30, so the scan returns 184. If every row is blocked, y is returned.
        int size = (int)(30*scaleFactor);
        byte temp[]= new byte[size+1];
        for(int i=0;i<size+1;i++){
            temp[i]=1;
        }
        for(int i=0;i<positions.getSize();i++){
            Rectangle rect = (Rectangle)positions.get(i);
            int y1 = rect.getY()+rect.getH()/5;
            int y2 = rect.getY2()+rect.getH()/5;
            if(y2 >= (y-size) && y1 <= y){
                for(int j=y1-(y-size);j<y2-(y-size);j++){
                    if(j>=0 && j<=size){
                        temp[j]=0;
                    }
                }
            }
        }
        for(int j=size;j>=0;j--){
            if(temp[j]==1){
                return y-size+j;
            }
        }
        return y;
    }

    /**
     * Vracia area which is marked
     */
    public Rectangle getMarkedArea(int markBeg, int markEnd){
        Rectangle result = null;
        // Unions the rectangles of items markBeg..markEnd, looking only at indexes below
        // getItemCount()-1. With none in range it returns null; otherwise the union is made
        // 4*scaleFactor taller.
        for (int i=0; i< par.getItemCount()-1; i++) {
            if (markBeg<=i && i<=markEnd) {
                result = Rectangle.getUnion(result, (Rectangle)positions.get(i));
            }
        }
        if (result != null) result = new Rectangle(result.getX(),
                                                   result.getY(),
                                                   result.getW(),
                                                   result.getH() + (int)(4*scaleFactor)
                                                   );
        return result;
    }

}

/*
 * Exchanges the two axes of geometric values when built as SWAP, and passes them through unchanged
 * as NO_SWAP; the private constructor leaves these two as the only instances.
 */
package qline.scm;

public final class CoorSwaper {

    private CoorSwaper(boolean swap){
        this.swap = swap;
    }
    
    public Rectangle get(Rectangle r){
        if(!swap) return r;
        return new Rectangle(r.getY(), r.getX(), r.getH(), r.getW()); 
    }

    public Dimension get(Dimension d){
        if(!swap) return d;
        return new Dimension(d.getH(), d.getW());
    }

    public Point get(Point p){
        if(!swap) return p;
        return new Point(p.getY(), p.getX());
    }

    /**
     * For example getX(3, 7) is 7 under SWAP and 3 under NO_SWAP.
     */
    public int getX(int x, int y){
        return swap ? y : x;
    }
    
    public int getY(int x, int y){
        return swap ? x : y;
    }
    
    public static final CoorSwaper SWAP = new CoorSwaper(true);
    
    public static final CoorSwaper NO_SWAP = new CoorSwaper(false);
    
    private boolean swap;
    
}

/*
 * Immutable width and height pair, clamped at construction and compared by value.
 */
package qline.scm;

/**
 * Rozmiar komponentu: szerokość i wysokość
 * (wartości ujemne są zamieniane na 0).
 */

public final class Dimension{
    
    public static final Dimension ZERO = new Dimension(0, 0);
    
    /**
     * False for null and for any dimension with a zero side, so Dimension(5, 0) has no field
     * though it is not isZero, which needs both sides zero.
     */
    public static boolean hasField(Dimension d){
        if(d == null) return false;
        if(d.w == 0 || d.h == 0) return false;
        return true;
    }
    
    private int w,h;
    
    public Dimension(int w, int h){
        this.w = Math.max(0, w);
        this.h = Math.max(0, h);
    }
    
    public Dimension(java.awt.Dimension d){
        this(d.width, d.height);
    }
    
    public int getW(){
        return w;
    }

    public int getH(){
        return h;
    }
    
    /**
     * Increments may be negative; the constructor clamps, so Dimension(5, 3).enlarge(-10, 1) is 0
     * by 4.
     */
    public Dimension enlarge(int wi, int hi) {
        return new Dimension(w + wi, h + hi);
    }
    
    public boolean equals(Object o){
        if(this == o) return true;
        if(!(o instanceof Dimension)) return false;
        Dimension d = (Dimension)o;
        if(d.w != w || d.h != h) return false;
        return true;
    }
    
    /**
     * Consistent with equals since it uses only w and h; the products may overflow and wrap.
     */
    public int hashCode(){
        return (w * 735732143) + (h * 87416421);
    }
    
    public String toString(){
        return new StringBuilder("Dimension[").append(w).append(",").append(h).append("]").toString();
    }
    
    public boolean isZero(){
        if(w == 0 && h == 0) return true;
        return false;
    }
    
}

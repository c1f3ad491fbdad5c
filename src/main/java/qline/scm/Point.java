/*
 * Holds two ints fixed at construction, with no setters. translate builds a new Point from
 * offsets, given either separately or as another Point. equals and hashCode use only x and y, so
 * equal points hash alike.
 */
package qline.scm;

/**
 * Punkt: współrzędne x i y.
 * Służy też jako wyrównanie: x i y w procentach wolnego miejsca
 * (stałe ALIGN_*, zob. AlignPanel).
 */

/* IMMUTABLE */
public final class Point{
    
    public static final Point ZERO = new Point(0, 0);
    
    /**
     * Equal by equals to ZERO, since both are (0,0) but distinct objects, so compare points with
     * equals rather than ==.
     */
    public static final Point ALIGN_LEFT_TOP = new Point(0, 0);
    
    public static final Point ALIGN_LEFT_CENTER = new Point(0, 50);
    
    public static final Point ALIGN_CENTER = new Point(50, 50);
    
    public static final Point ALIGN_RIGHT_CENTER = new Point(100, 50);
    
    private int x,y;
    
    public Point(int x, int y){
        this.x = x;
        this.y = y;
    }
    
    public int getX(){
        return x;
    }

    public int getY(){
        return y;
    }
    
    public Point translate(int relX, int relY){
        return new Point(x + relX, y + relY);
    }
    
    public Point translate(Point rel){
        return translate(rel.getX(), rel.getY());
    }
    
    public boolean equals(Object o){
        if(this == o) return true;
        if(!(o instanceof Point)) return false;
        Point p = (Point)o;
        if(p.x != x || p.y != y) return false;
        return true;
    }
    
    public int hashCode(){
        // A weighted sum that can overflow and wrap, which only changes the hash value; for
        // example (1,0) gives 734537 and (0,1) gives 892345423.
        return (x * 734537) + (y * 892345423);
    }
    
    public String toString(){
        return new StringBuilder("Point[").append(x).append(",").append(y).append("]").toString();
    }
    
}

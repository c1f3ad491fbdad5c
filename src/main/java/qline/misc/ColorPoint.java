package qline.misc;

import qline.scm.Color;
import qline.scm.Point;

/**
 * Punkt na kanwie razem z kolorem, którym rysuje się kolejną kreskę kodu kreskowego
 * (zob. BarCode). Niezmienny.
 */
public final class ColorPoint {

    private Point point;
    private Color color;

    public ColorPoint(Point point, Color color) {
        this.point = point;
        this.color = color;
    }

    public Point getPoint() {
        return point;
    }

    public Color getColor() {
        return color;
    }

    public int getX() {
        return point.getX();
    }

    public int getY() {
        return point.getY();
    }

    /**
     * Przesuwa punkt; kolor zostaje ten sam.
     */
    public ColorPoint translate(int relX, int relY) {
        return new ColorPoint(point.translate(relX, relY), color);
    }

}

/*
 * A Graphics that records drawing calls instead of painting: each call becomes a QVGObject
 * appended to an in-memory log that getLog returns. An optional wrapped Graphics receives setFont
 * and answers font and metrics queries, so text measurement comes from a real device when one is
 * given. Font and colour are logged only when they change. createFromRecord does the reverse,
 * turning a stored element record back into its QVGObject by its ID.
 */
package qline.qvg;

import java.awt.image.ImageObserver;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyRecord;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Region;
import qline.win.Win;

public class QVGLoggerGraphics extends Graphics {

    private Color c;
    private Font f;
    private Graphics original;
    /**
     * QVGObject instances in call order; they stay objects here and are not converted to records.
     */
    private Array l;

    public QVGLoggerGraphics(Graphics original) {
        this.original = original;
        l = new Array();
    }

    public void log(QVGObject ppo) {
        l.add(ppo);
    }

    /**
     * Returns the log Array itself, so later drawing calls keep appending to what the caller
     * holds.
     */
    public Object getLog() { return l; }

    //*** Graphics interface

    public Graphics create() {
        Basic.error("Qtenberg error - PaintLogger unimplemented Graphics method!");
        return this;
    }

    public void translate(int x, int y) {
        Basic.error("Qtenberg error - PaintLogger unimplemented Graphics method!");
    }

    public void dispose() {
        Basic.error("Qtenberg error - PaintLogger unimplemented Graphics method!");
    }

    public void setFont(Font font) {
        // Skips forwarding and logging when the font equals the last one set, so repeated setFont
        // calls add no entries.
        if (Basic.equals(font, f)) return;
        f = font;
        if (original != null) original.setFont(font);
        log(new QVGsetFont(font));
    }

    public Font getFont() {
        // The wrapped Graphics' font is preferred; f is used only when there is no original.
        if (original != null) return original.getFont();
        return f;
    }

    public FontMetrics getFontMetrics(Font f) {
        if (original != null) return original.getFontMetrics(f);
        // Without an original, metrics come from the screen.
        return Win.getScreenFontMetrics(f);
    }

    public void setColor(Color color) {
        // Colour is only logged, never forwarded to the original; an unchanged colour is skipped.
        if (Basic.equals(c, color)) return;
        log(new QVGsetColor(color));
        c = color;
    }

    public Color getColor() {
        return c;
    }

    public Region getClip() {
        return null; //TODO
    }

    public void setClip(int x, int y, int width, int height) {
        //TODO
    }

    public void intersectClipWith(int x, int y, int width, int height) {
        //TODO
    }

    public void fillRect(int x, int y, int width, int height) {
        log(new QVGfillRect(x, y, width, height));
    }

    public void drawRect(int x, int y, int width, int height) {
        log(new QVGdrawRect(x, y, width, height));
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        log(new QVGdrawLine(x1, y1, x2, y2));
    }

    public void fillPolygon(int[] x, int[] y) {
        Basic.error("Qtenberg error - PaintLogger unimplemented Graphics method!");
    }

    public void drawPolygon(int[] x, int[] y) {
        // Logs the closed outline as separate lines, the modulo joining the last vertex back to
        // the first; for three points the lines are 0-1, 1-2 and 2-0. y needs at least as many
        // entries as x.
        for (int i = 0; i < x.length; i++) {
            log(new QVGdrawLine(
                x[i], y[i], x[(i+1) % (x.length)],  y[(i+1) % (x.length)] ));
        }
    }

    public void drawString(String s, int x, int y) {
        log(new QVGdrawString(s, x, y));
    }

    public void fillOval(int x, int y, int w, int h) {
        log(new QVGfillOval(x, y, w, h));
    }

    public void drawOval(int x, int y, int w, int h) {
        log(new QVGdrawOval(x, y, w, h));
    }

    public void fillArc(int x, int y, int width, int height,int startAngle, int arcAngle) {
        Basic.error("Qtenberg error - PaintLogger unimplemented Graphics method!");
    }

    /**
     * Success is reported at once, since the image is only recorded.
     */
    public boolean drawImage(Image i, int x, int y) {
        log(new QVGdrawImage(i, x, y));
        return true;
    }

    public boolean drawImage(Image i, int x, int y, int w, int h,
                             ImageObserver observer) {
        log(new QVGdrawImage(i, x, y, w, h));
        return true;
    }

    public boolean drawImage(Image i, int x, int y, int w, int h, Color bgcolor,
                             ImageObserver observer) {
        Basic.error("Qtenberg error - PaintLogger unimplemented Graphics method!");
        return true;
    }

    public void drawString(String s, int x, int y, double theta) {
        log(new QVGdrawStringT(s, x, y, theta));
    }

    public void setCharset(int charset) {
        log(new QVGSetCharset(charset));
    }


    /**
     * Dispatches on the record's ID string to the matching constructor; an unknown ID is reported
     * through Basic.error and then null is returned.
     */
    public final static QVGObject createFromRecord(ReadOnlyRecord r) {
        String id = r.getString("ID");

        if (id.equals("SETFONT")) {
            return new QVGsetFont(r);
        }

        if (id.equals("SETCOLOR")) {
            return new QVGsetColor(r);
        }

        if (id.equals("FILLRECT")) {
            return new QVGfillRect(r);
        }

        if (id.equals(QVGdrawRect.ID)) {
            return new QVGdrawRect(r);
        }

        if (id.equals(QVGdrawLine.ID)) {
            return new QVGdrawLine(r);
        }

        if (id.equals("DRAWSTRING")) {
            return new QVGdrawString(r);
        }

        if (id.equals("DRAWSTRINGT")) {
            return new QVGdrawStringT(r);
        }

        if (id.equals("FILLOVAL")) {
            return new QVGfillOval(r);
        }

        if (id.equals(QVGdrawOval.ID)) {
            return new QVGdrawOval(r);
        }

        if (id.equals(QVGdrawImage.ID)) {
            return new QVGdrawImage(r);
        }

        if (id.equals(QVGSetCharset.ID)) {
            return new QVGSetCharset(r);
        }

        Basic.error("Unknown QVGObject:" + id);
        return null;
    }

    public boolean hasOriginal() {
        if (original != null) {
            return true;
        }

        return false;
    }

}

/*
 * Wraps a child component and shows a multi-line tooltip after the mouse rests over it. Mouse
 * enter, press and click hide any visible tip and schedule a one-shot Timer, and mouse exit stops
 * the timer; when the timer fires, showHelp hands the text to the PopupPainter. The painter splits
 * the text into lines, sizes a box, places it near the mouse in popup-sheet coordinates taken from
 * the PositionResolver, and fades it in over TIME_SHOWUP milliseconds by reposting its own
 * repaint. The child chain is BubbleHelp, then PositionResolver, then PopupPainter, then the
 * wrapped child.
 */
package qline.win.bricks;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.BasicGraphConductor;
import qline.scm.BasicMouseConductor;
import qline.scm.BasicPopupConductor;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.Timer;
import qline.win.Win;

/** Ueberschrift:  BubbleHelp *;
 * Beschreibung:   Zeigt Kleine Hilfe-Bubbles.*;
 */
public class BubbleHelp extends BasicMouseConductor {

    public static final String PARAM_BUBBLE = "BubbleHelp";         //Basisparametername der Anwendungsparameter
    public static final String PARAM_WAIT_TIME = "WaitTime";
    public static final String PARAM_SECOND_WAIT_TIME = "SecondWaitTime";
    public static final String PARAM_SHOWUP_TIME = "ShowupEffectTime";
    public static final String PARAM_TOOLBAR_WAIT_TIME = "ToolbarWaitTime";
    public static final String PARAM_MENU_WAIT_TIME = "MenuWaitTime";

    public static final Font FONT = new Font(Win.SANS_SERIF_FONT, 0, 11);
    public static final int MARGIN = 4;
    /**
     * Read once at class initialisation from the BubbleHelp record of the application parameters,
     * defaulting to 500 ms.
     */
    public static final int TIME_SHOWUP = ((ReadOnlyRecord) Application.app.getAppParams().get(PARAM_BUBBLE, new Record())).getInt(PARAM_SHOWUP_TIME, 500);
    /**
     * Alpha value reached when the fade-in completes.
     */
    public static final int MAX_COLOR = 235; //alpha
    /**
     * Delay in milliseconds before the tip appears; used for every timer start in resetTimer.
     */
    public int WAIT_TIME;
    private Timer t;
    private boolean showing = false; //ist ein Bubble am Schirm?
    private String helpText;
    private PositionResolver pr;
    private PopupPainter pe;

    public BubbleHelp(Component child, String t, int x) {
        super();
        WAIT_TIME = x;
        helpText = t;
        // The timer runs showHelp through the application's proc queue.
        this.t = new Timer(Application.app.getProcQueue(), new MethodProc(this, "showHelp"));
        pr = new PositionResolver();
        pe = new PopupPainter();
        pe.setChild(child);
        pr.setChild(pe);
        // The resolver sits outside the painter, so its absolute position is the origin of the
        // wrapped area used to place the tip.
        setChild(pr);
    }

    public BubbleHelp(Component child, String t) {
        // Default delay comes from BubbleHelp/WaitTime, 1000 ms when the parameter is absent.
        this(child, t, ((ReadOnlyRecord) Application.app.getAppParams().get(PARAM_BUBBLE, new Record())).getInt(PARAM_WAIT_TIME, 1000));
    }

    public void mousePress(int button) {
        super.mousePress(button);
        resetTimer();
    }

    public void mouseEnter(Point p) {
        super.mouseEnter(p);
        resetTimer();
    }

    public void mouseExit() {
        super.mouseExit();
        stopTimer();
    }

    private void resetTimer() {                               //Timer neu starten, Tip ggf. weg
        if (showing) hideHelp();
        // Schedules showHelp once after WAIT_TIME milliseconds.
        t.executeOnce(WAIT_TIME);
    }

    public void mouseClick(int buttons, int clickCount) {
        super.mouseClick(buttons, clickCount);
        resetTimer();
    }

    public void mouseMove(Point p) {
        super.mouseMove(p);
    }

    /** returns mouse-location.
     */
    public Point getMousePos() {
        return getMousePoint();
    }

    private void stopTimer() {
        t.stop();
        if (showing) hideHelp();
    }

    public void showHelp() {                                        //Hilfetext anzeigen
        pe.showHelp(helpText);
        showing = true;
    }

    private void hideHelp() {
        pe.hideHelp();
        showing = false;
    }

    public void doRootRemove() {
        t.stop();
        // Called without checking showing, so the painter drops its last rectangle even when no
        // tip is visible.
        hideHelp();
        super.doRootRemove();
    }

    private class PositionResolver extends BasicGraphConductor {
        public Point getPosition() {
            return getAbsolutePosition();
        }

        public Dimension _getSize() {
            return getSize();
        }
    }

    /** Painter for Tip.
     */

    public class PopupPainter extends BasicPopupConductor {
        String help;
        Array lines, lengths;
        int lengthmax;
        int x, y, w, h, fontHeight, fontAscent;
        long timestart;
        boolean visible = true;

        public void showHelp(String text) {
            timestart = System.currentTimeMillis();
            // The added newline makes the loop flush the last line; "ab\ncd" yields the lines "ab"
            // and "cd", and a text ending in a newline yields a final empty line.
            text = text + "\n";
            int pos = 0;
            String line = "";
            lines = new Array();
            lengths = new Array();
            lengthmax = 0;
            for (; pos < text.length(); pos++) {
                if (text.charAt(pos) == '\n') {                         //Zeile beendet
                    lines.add(line);
                    int length = Win.getScreenFontMetrics(FONT).getWidth(line);
                    lengths.add(length);
                    lengthmax = Math.max(lengthmax, length);
                    line = "";
                } else {
                    line += text.charAt(pos);
                }
            }
            // Box width is the widest line plus MARGIN on each side, e.g. a widest line of 100 px
            // gives 108.
            w = lengthmax + 2 * MARGIN;
            fontHeight = Win.getScreenFontMetrics(FONT).getHeight();
            fontAscent = Win.getScreenFontMetrics(FONT).getAscent();
            h = fontHeight * lines.getSize() + 2 * MARGIN;
            Point ps = pr.getPosition();
            Point p = BubbleHelp.this.getMousePos();
            pr._getSize();
            x = ps.getX() + p.getX();
            // Resolver position plus mouse point gives sheet coordinates; the tip starts 15 px
            // below the mouse.
            y = ps.getY() + p.getY() + 15;
            Dimension d = getPopupSheet();
            // Flips left of the mouse when the box would reach the sheet's right edge; the
            // vertical flip ends the box 15 px above the mouse, e.g. mouse at 100 gives y = 115,
            // flipped y = 85 - h.
            if (x + w >= d.getW()) x -= w;
            if (y + h >= d.getH()) y = y - h - 30;
            visible = true;
            super.needOverpaint(new Rectangle(x, y, w, h));
        }  //needOverpaint sorgt fuer Paint durch overpaint

        public void hideHelp() {
            visible = false;
            super.dontOverpaint(new Rectangle(x, y, w, h));
        }

        public void repaint() { //Zum laengeren Repainten im ProcQueue
            if (hasRoot()) super.needOverpaint(new Rectangle(x, y, w, h));
        }

        public void overpaint(Graphics g) {
            if (!visible) return;
            // Elapsed time is clamped to TIME_SHOWUP; while still below it, another repaint is
            // queued 20 ms later, so the animation stops once the fade is complete.
            long t = System.currentTimeMillis() - timestart;
            if (t > TIME_SHOWUP) {
                t = TIME_SHOWUP;
            } else {
                Application.app.getProcQueue().postProc(new MethodProc(this, "repaint"), 20);
            }
            int c = 0;
            // Alpha rises linearly; with the default 500 ms, t = 250 gives c = 235 * 250 / 500 =
            // 117.
            c = (int) (MAX_COLOR * t / TIME_SHOWUP);            //Aufziehen der Transparenz

            g.setColor(new Color(new java.awt.Color(250, 250, 160, c)));
            g.fillRect(x, y, w, h);
            g.setFont(FONT);
            // Text is withheld until alpha reaches 50; with the defaults that is from about 107
            // ms.
            if (c < 50) return;                                       //Nicht so fruehe Schrift-Anstalten
            // Text gray falls from 150 to 0 over the fade, e.g. 75 at the halfway point.
            int v = (int) (150 - (long) 150 * t / TIME_SHOWUP);        //Aufhellen der Schrift
            g.setColor(new Color(v, v, v));
            for (int i = 0; i < lines.getSize(); i++) {
                int l = lengths.getInt(i);
                String s = lines.getString(i);
                // Each line is centered within the widest line by offsetting it (lengthmax - l) /
                // 2.
                g.drawString(s, x + MARGIN + (lengthmax - l) / 2, y + MARGIN + fontAscent + i * fontHeight);
            }
        }


    }

    /**
     * Takes effect at the next showHelp; a tip already on screen keeps its old text.
     */
    public void setHelpText(String s) {
        helpText = s;
    }
}

package qline.simplereport.settings.scmeditor;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Region;
import qline.simplereport.settings.SRColumnSettings;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

/**
 * Komponent odpowiedzialny za operowanie kolumnami.
 * Pozwala zmieniać szerokość kolumn i ich ułożenie (przez przeciąganie myszą).
 * Dla szerokości kolumn dodatkowo obsługuję przyciąganie do granicy.
 */
public class SRColumnChanger extends Canvas {

    // Stany, w których może być ten komponent.

    /// stan nieaktywny
    private static final int STATE_INACTIVE = 1;
    /// stan aktywny
    private static final int STATE_ACTIVE = 2;
    /// stan przeciągania - przesuwanie kolumny
    private static final int STATE_DRAG = 3;
    /// stan przeciagania granicy kolumn
    private static final int STATE_RESIZE = 4;

    /**
     * Jeśli kursor zostanie przesunięty o więcej niż to, wówczas ze stanu aktywnego przechodzimy
     * do stanu przeciągania kolumny.
     */
    private static final int ACTIVE_TO_DRAG_DISTANCE = 5;
    // Parametr używany przy przyciąganiu do granicy między kolumnami
    private static final int RESIZE_DISTANCE = 5;

    /// czy można edytować
    private boolean editable = true;

    // obecny stan komponentu
    private int state;

    // Informacje o stanie operowania myszą

    // pozycja i przesunięcie myszy
    private int dragX, dragDx;
    // nowa pozycja kolumny (w stanie przeciągania)
    private int dragNewPos;
    // edytowana kolumna
    private int dragColumn;
    // kolumna, której granica ma być zmien. szerokości
    private int resizeColumn;
    // pozycja przy zmianie szerokości
    private int resizeX;

    private int style3d = Graph3d.RAISED_TOOLBAR;
    private Font font = Win.DEFAULT_FONT;
    private FontMetrics fontMetrics = Win.DEFAULT_FONT_METRICS;

    /// procedura do zmiany parametrów
    private Runnable paramsChangeProc = new MethodProc(this, "doParamsChange");

    /// ustawienia edytora
    private SRSettingsWrapper settings;

    /// komponent rodzica
    private SRColumnComponent component;

    /**
     * Konstruktor.
     * @param settings  ustawienia edytora
     * @param component komponent rodzica
     */
    public SRColumnChanger(SRSettingsWrapper settings,
        SRColumnComponent component) {
        // The changer starts inactive; a mouse press is needed before any drag or resize.
        this.component = component;
        this.settings = settings;
        state = STATE_INACTIVE;
    }

    /**
     * Ustawia możliwość edycji.
     * Przy wyłaczaniu edycji klikając myszą można jedynie aktywować kolumny.
     * @param editable czy dozwolona edycja
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Switching editing off drops any drag or resize in progress, so a release cannot later
        // move a column.
        if (!editable && state != STATE_INACTIVE) {
            state = STATE_INACTIVE;
            needPaint();
        }
    }

    /**
     * Czy funkcja edycji włączona.
     * @return czy można edytować
     */
    public boolean isEditable() {
        return editable;
    }

    // nadpisane metody

    protected void doRootSet() {
        super.doRootSet();
        // The change procedure is registered only while attached to a root, so size and paint
        // follow settings changes only then.
        settings.addSettingsChangeProc(paramsChangeProc);
        needPrefSize();
    }

    protected void doRootRemove() {
        // Resets the cursor, so a resize cursor does not stay after the component is removed.
        Application.app.changeMouseCursor(0);
        settings.removeSettingsChangeProc(paramsChangeProc);
        super.doRootRemove();
    }

    protected void doCountPrefSize() {
        super.doCountPrefSize();
        // Width is the report width in units times the unit width, for example 20 units of 8 px
        // give 160 px. Height is the font height minus leading plus 4, which leaves the 2 px
        // margin used when drawing the label.
        setPrefSize(new Dimension(settings.getSettings().getWidth() *
            Win.DEFAULT_UNIT.getW(), fontMetrics.getHeight() -fontMetrics.getLeading() + 4));
    }

    private void drawButton(Graphics g, int x, int width, int height, String label) {
        Graph3d.draw3dButton(g, x, 0, width, height, style3d, Win.DEFAULT_COLOR_3D);
        g.setColor(Win.CONTROL_TEXT_COLOR);
        Region clip = g.getClip();
        // The label is clipped to the button's inside, so long names do not spill over the 2 px
        // border or the next column.
        g.intersectClipWith(x + 2, 2, width - 4, height - 4);
        g.drawString(label, x + 4, fontMetrics.getAscent() + 2);
        // The caller's clip is restored, so later drawing is not cut to this button.
        g.setClip(clip);
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        int h = getSize().getH();
        int x = 0;
        for (int i = 0; i < settings.getSettings().getColumnCount(); i++) {
            SRColumnSettings column = settings.getSettings().getColumn(i);
            int width = getColumnWidth(i);
            drawButton(g, x, width, h, column.getName());
            // jeśli aktywna kolumna
            if (i == dragColumn && (state == STATE_ACTIVE ||
                state == STATE_DRAG)) {
                Graph3d.draw3dFrame(g, x, 0, width, h, Graph3d.LOWERED_TOOLBAR, Win.DEFAULT_COLOR_3D);
            }
            x += width;
        }
        // The empty trailing button fills the rest of the width behind the last column.
        drawButton(g, x, getSize().getW() - x + 2, h, "");
        if (state == STATE_DRAG) {
            int w = getColumnWidth(dragColumn);
            // grafika przy przesuwaniu komórki
            g.setColor(Win.CAPTION_AREA_COLOR);
            // A 3 px bar centred on the start of gap dragNewPos marks where the column will land.
            g.fillRect(getColumnPosition(dragNewPos) - 1, 0, 3, h);
            g.setColor(Win.DEFAULT_COLOR_3D.getShadow());
            // The ghost is drawn at dragX - dragDx, so it keeps the offset at which the column was
            // grabbed.
            g.fillTransparentRect(dragX - dragDx, 0, w, h);
            g.setColor(Win.DEFAULT_COLOR_3D.getShadow().darker());
            Region clip = g.getClip();
            g.intersectClipWith(dragX - dragDx + 2, 2, w - 4, h - 4);
            g.drawString(settings.getSettings().getColumn(dragColumn).getName(),
                dragX - dragDx + 4, fontMetrics.getAscent() + 2);
            g.setClip(clip);
        }
    }

    // metody obsługi zdarzeń

    /**
     * Obsługa zmiany ustawień edytora.
     */
    public void doParamsChange() {
        needPrefSize();
        needPaint();
    }

    protected void doMouseOverChange() {
        if (!isMouseOver()) {
            Application.app.changeMouseCursor(0);
        }
    }

    protected void doMouseMove() {
        int x = getMousePoint().getX();
        // Sprawdzamy, czy jesteśmy w pobliżu granicy między komórkami.
        // jeśli tak, to zmieniamy kursor, a jeśli nie, to na standardowy.
        int n = getColumnAtPosition(x);
        if (n != -1) {
            int pos1 = getColumnPosition(n);
            int pos2 = getColumnPosition(n + 1);
            // The left edge counts only for columns after the first, because the first column has
            // no boundary on its left. The right edge counts for every column.
            if (x - pos1 < RESIZE_DISTANCE && n > 0 ||
                pos2 - x < RESIZE_DISTANCE) {
                // Cursor 11 is shown near a boundary and cursor 0 elsewhere, the same pair used
                // during resizing.
                Application.app.changeMouseCursor(11);
                return;
            }
        }
        Application.app.changeMouseCursor(0);
    }

    protected void mouseClick(int button, int clickCount) {
        // tu też ustawia się focus
        component.needKeyFocus();
        // The result is -1 when the click falls past the last column, and that value is passed on
        // as the active column.
        int n = getColumnAtPosition(getMousePoint().getX());
        settings.setActiveColumn(n);
        settings.broadcastEditorChanges();
        if (clickCount == 2) {
            SRColumnSettings cs = settings.getSettings().getColumn(n);
            // A double click opens the column editor only when a column exists at n.
            if (cs != null) {
                component.getColumnInfoManager().runForColumn(n);
            }
        }
    }

    protected void doMouseButtonChange() {
        if(!isEditable()) {
            return;
        }
        int x = getMousePoint().getX();
        if (getMouseButton() == Input.MOUSE_LEFT) {
            if (state == STATE_INACTIVE) {
                int n = getColumnAtPosition(x);
                if (n != -1) {
                    int pos1 = getColumnPosition(n);
                    int pos2 = getColumnPosition(n + 1);
                    // Near the left edge the boundary belongs to the previous column, so column n
                    // - 1 is resized, not n.
                    if (x - pos1 < RESIZE_DISTANCE && n > 0) {
                        resizeColumn = n - 1;
                        resizeX = x;
                        state = STATE_RESIZE;
                        settings.setActiveColumn(n - 1);
                    }
                    else if (pos2 - x < RESIZE_DISTANCE) {
                        resizeColumn = n;
                        resizeX = x;
                        state = STATE_RESIZE;
                        settings.setActiveColumn(n);
                    }
                    else {
                        dragColumn = n;
                        dragNewPos = n;
                        dragX = x;
                        // The offset from the column's left edge keeps the ghost under the cursor
                        // at the point where it was grabbed.
                        dragDx = x - getColumnPosition(n);
                        state = STATE_ACTIVE;
                        settings.setActiveColumn(n);
                    }
                    settings.broadcastEditorChanges();
                    needPaint();
                }
            }
        }
        else if (getMouseButton() == 0) {
            if (state == STATE_DRAG) {
                // dragNewPos is a gap index counted before the column is taken out. When moving
                // right the target drops by one, for example moving column 0 of A,B,C into gap 2
                // gives index 1, between B and C.
                if (dragColumn > dragNewPos) {
                    settings.moveColumn(dragColumn, dragNewPos);
                }
                else if (dragColumn < dragNewPos) {
                    settings.moveColumn(dragColumn, dragNewPos - 1);
                }
            }
            // Release always broadcasts, because a resize changes widths during the drag without
            // broadcasting them.
            settings.broadcastSettingChanges();
            state = STATE_INACTIVE;
            needPaint();
        }

    }

    protected void doMouseDrag() {
        if(!isEditable()) {
            return;
        }
        int x = getMousePoint().getX();
        if (getMouseButton() != Input.MOUSE_LEFT) {
            return;
        }
        // Movements of 5 px or less keep the column only activated, so a plain click does not turn
        // into a move.
        if (state == STATE_ACTIVE &&
            Math.abs(x - dragX) > ACTIVE_TO_DRAG_DISTANCE) {
            state = STATE_DRAG;
        }
        if (state == STATE_DRAG) {
            dragX = x;
            int p = getColumnAtPosition(dragX);
            // Past the last column p is -1, and the previous dragNewPos is kept.
            if (p != -1) {
                dragNewPos = p;
                // This is true when x is past the middle of column p. For a column at 40..80 and x
                // = 65, -25 < -15, so the gap after p is chosen.
                if (getColumnPosition(p) - dragX <
                    dragX - getColumnPosition(p + 1)) {
                    dragNewPos = p + 1;
                }
            }
        }
        else if (state == STATE_RESIZE) {
            Application.app.changeMouseCursor(11);
            resizeX = x;
            // Zmieniamy szerokość komórki. Tak aby zmieniła się na tyle wielokrotność
            // podstawowej szerokości.
            int pos = getColumnPosition(resizeColumn);
            // The width is rounded down to whole units with a minimum of 1. For example pos 40, x
            // 75 and unit 8 give 35 / 8 = 4 units.
            int len = (resizeX - pos) /
                Win.DEFAULT_UNIT.getW();
            if (len < 1) {
                len = 1;
            }
            settings.getSettings().getColumn(resizeColumn).setWidth(len);
            // A width change alters the total width, so the preferred size is recounted.
            needPrefSize();
        }
        needPaint();
    }

    // pomocnicze metody
    /**
     * Pobiera numer komórki na podstawie jej współrzędnej x.
     * @return numer komórki, lub -1, gdy współrzędna nie odpowiada żadnej komórce
     */
    private int getColumnAtPosition(int xPos) {
        int x = 0;
        for (int i = 0; i < settings.getSettings().getColumnCount(); i++) {
            int width = getColumnWidth(i);
            // Ranges are half open, so a boundary pixel belongs to the column on its right.
            if (x <= xPos && x + width > xPos) {
                return i;
            }
            x += width;
        }
        return -1;
    }

    /**
     * Pobiera współrzędną x komórki (czyli miejsca, gdzie zaczyna się).
     * @param no    numer komórki
     * @return      położenie komórki
     */
    private int getColumnPosition(int no) {
        int x = 0;
        // For no equal to the column count this gives the total width, which serves as the right
        // edge of the last column.
        for (int i = 0; i < no; i++) {
            x += getColumnWidth(i);
        }
        return x;
    }

    /**
     * Zwraca szerokość komórki.
     * @param no    numer komórki
     * @return      szerokość komórki
     */
    private int getColumnWidth(int no) {
        return settings.getSettings().getColumn(no).getWidth() *
            Win.DEFAULT_UNIT.getW();
    }
}

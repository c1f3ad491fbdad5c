/*
 * Lays out two DragScrollButton end buttons with a DragScrollDrag between them. The constructor
 * creates and adds all three from the procedures, value and style it is given. Layout is computed
 * along one axis, with h as the bar's length and w as its thickness. The incoming size and each
 * child rectangle pass through swap, which is NO_SWAP for VERT and SWAP for HORIZ. getValue
 * returns the stored value and setMoveMatic forwards to the drag part.
 */
package qline.win.graph_conductors;

import qline.basics.Value;
import qline.scm.Component;
import qline.scm.CoorSwaper;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;
import qline.win.Win;

/**
 * Тело полосы прокрутки.
 * <p>
 * Содержит две кнопки прокрутки по краям и ползунок между ними. Для
 * горизонтальной полосы координаты при расстановке меняются местами.
 *
 * @see DragScrollBar
 */
class DragScrollBarBody extends LayoutPanel {

    static final int DEF_SIZE = Win.DEFAULT_UNIT.getH();
    static final int ACCEPTABLE = 100;

    private Value value;
    private int style;
    private DragScrollButton up;
    private DragScrollButton down;
    private DragScrollDrag drag;
    private CoorSwaper swap;

    public DragScrollBarBody(Runnable buttonFirstProc, Runnable buttonSecondProc, Runnable moveByProc, Value value, int style) {
        // Any style other than the two DragScrollBar constants is rejected before any child is
        // created.
        if ((style != DragScrollBar.VERT) && (style != DragScrollBar.HORIZ)) {
            throw new IllegalArgumentException("Scrollbar style must be Scrollbar.HORIZ or Scrollbar.VERT");
        }
        this.value = value;
        this.style = style;
        if (style == DragScrollBar.VERT) {
            up = new DragScrollButton(buttonFirstProc, DragScrollButton.UP);
            down = new DragScrollButton(buttonSecondProc, DragScrollButton.DOWN);
            swap = CoorSwaper.NO_SWAP;
        } else {
            up = new DragScrollButton(buttonFirstProc, DragScrollButton.LEFT);
            down = new DragScrollButton(buttonSecondProc, DragScrollButton.RIGHT);
            swap = CoorSwaper.SWAP;
        }
        drag = new DragScrollDrag(moveByProc, value, style);
        add(up);
        add(down);
        add(drag);
        setVisible(up, true);
        setVisible(down, true);
        setVisible(drag, true);
    }

    private int getPrefWidth(Component child, int h) {
        return getPrefSize(child).getW();
    }

    private int getPrefHeight(Component child, int w) {
        return getPrefSize(child).getH();
    }

    /**
     * Only the up button's preferred size is used, counted twice for the two ends. For VERT, a
     * drag part preferring 16x40 and an up button preferring height 16 give 16 wide and 40 + 2 *
     * 16 = 72 high. HORIZ adds the widths instead.
     */
    protected void doCountPrefSize() {
        super.doCountPrefSize();
        Dimension prefSize;
        Dimension dragPrefSize = getPrefSize(drag);
        if (style == DragScrollBar.VERT) {
            int w = dragPrefSize.getW();
            prefSize = new Dimension(w, dragPrefSize.getH() + 2 * getPrefHeight(up, w));
        } else {
            int h = dragPrefSize.getH();
            prefSize = new Dimension(dragPrefSize.getW() + 2 * getPrefWidth(up, h), h);
        }
        setPrefSize(prefSize);
    }

    protected void doCountLayout() {
        super.doCountLayout();
        Dimension size = swap.get(getSize());
        int h = size.getH();
        int w = size.getW();
        int butth;
        if (style == DragScrollBar.VERT)
            butth = getPrefHeight(up, w);
        else
            butth = getPrefWidth(up, w);
        // A bar shorter than two full buttons splits its length between them and leaves the drag
        // part the rest. With h = 20 and a 16-pixel button, each button gets 10 and the drag part
        // gets 0.
        if (butth * 2 > h)
            butth = h / 2;
        // The up button starts at 0, the down button ends at h, and the drag part fills the span
        // between them.
        setBounds(up, swap.get(new Rectangle(0, 0, w, butth)));
        setBounds(down, swap.get(new Rectangle(0, h - butth, w, butth)));
        setBounds(drag, swap.get(new Rectangle(0, butth, w, h - butth * 2)));
    }

    public Value getValue() {
        return value;
    }

    public void setMoveMatic(int moveMatic) {
        drag.setMoveMatic(moveMatic);
    }

}

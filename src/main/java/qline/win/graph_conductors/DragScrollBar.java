package qline.win.graph_conductors;

import qline.basics.Value;
import qline.scm.Conductor;
import qline.win.Win;

/**
 * Полоса прокрутки.
 * <p>
 * Полоса прокрутки с двумя кнопками по краям и перетаскиваемым ползунком между
 * ними. Ориентация задается константами <code>HORIZ</code> и <code>VERT</code>.
 */
public class DragScrollBar extends Conductor {

    /**
     * These values only tag the orientation. DragScrollBarBody throws IllegalArgumentException for
     * any other style.
     */
    public static final int HORIZ = 78247;
    public static final int VERT = 74287;
    static final int DEF_SIZE = (int) (0.5 * Win.DEFAULT_UNIT.getH());
    static final int ACCEPTABLE = DEF_SIZE * 8;

    private DragScrollBarBody body;

    public DragScrollBar(Runnable buttonFirstProc, Runnable buttonSecondProc, Runnable moveByProc, Value value, int style) {
        body = new DragScrollBarBody(buttonFirstProc, buttonSecondProc, moveByProc, value, style);
        setConductorBody(body);
    }

    public Value getValue() {
        return body.getValue();
    }

    public void setMoveMatic(int moveMatic) {
        body.setMoveMatic(moveMatic);
    }

}

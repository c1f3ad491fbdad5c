package qline.qtenberg;

import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.qwindows.engine.Window;
import qline.win.bricks.Label;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

/**
 * Chooses which elements a right click on the desktop activates. QtEngine.rightClick activates
 * the outermost element under the cursor that activatorAccepts; with "Wszystkie" every element is
 * accepted, so each right click goes one level deeper into the active element.
 */
public class QtActivatorWindow extends Window {
    /**
     * -1 accepts every element; any other value is the one element typeNumber accepted (type
     * numbers start at 0, ELEMENT_NOTHING).
     */
    private Param type = new Param(-1);

    public QtActivatorWindow(Window parentW, QtEngine engine) {
        super("QtActivator", parentW);
        hideTitle();
        SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
        Label l = new Label(QtConst.translate("PRAWY KLAWISZ:"));
        l.setFont(QtConst.SMALL_FONT);
        s.add(l);
        RadioPanel rp = new RadioPanel(type, SerialPanel.HORIZ);
        rp.addRadio(QtConst.translate("Wszystkie"), -1);
        // One radio for each element type of the configuration, with the type number it is
        // registered under.
        ReadOnlyArray names = QtConst.getConfigRecord().getArray(QtConst.CONFIG_ELEMENT_NAMES);
        for (int i = 0; i < names.getSize(); i++) {
            ReadOnlyRecord r = names.getRecord(i);
            rp.addRadio(QtConst.translate(r.getString("name")), r.getInt("typeNumber"));
        }
        s.add(rp);
        frame.setChild(s);
    }

    public boolean activatorAccepts(QtElement e) {
        int t = type.getInt(-1);
        if (t == -1) return true;
        return e.getType() == t;
    }
}

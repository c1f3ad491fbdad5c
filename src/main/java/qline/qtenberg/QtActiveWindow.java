package qline.qtenberg;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

/**
 * Shows the name of the active element and runs the properties of that one element, the
 * single-element counterpart of the selections window's collective properties.
 */
public class QtActiveWindow extends Window {
    private QtEngine engine;
    private Action wlasc;
    private Param name;

    public QtActiveWindow(QtEngine engine, QtSetupManager setupMan) {
        super("QtActive");
        this.engine = engine;
        wlasc = new Action(new MethodProc(this, "wlasc"), false, "Właść.");
        name = new Param("");

        SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
        Label l = new Label("AKTYWNY:");
        l.setFont(QtConst.SMALL_FONT);
        s.add(l);
        l = new Label(name);
        l.setFont(QtConst.SMALL_FONT);
        s.add(l);
        s.add(new Line3d(Graph3d.RAISED_TOOLBAR));
        ImageButton ib = new ImageButton(wlasc, "qtenberg/icon/propsSmall.gif",
            new Dimension(24,24));
        s.add(new BubbleHelp(ib,
            QtConst.translate("Właściwości\nelementu aktywnego [F5].")));
        // F5 here, as F6 runs the collective properties in the selections window.
        setupMan.addKeyShortcut(new KeyShortcut(0, Input.VK_F5),
            new MethodProc(this, "externalRunProperties"));
        frame.setChild(s);
        hideTitle();

        // Follows every change of the active element; the direct call fills the window at once.
        addParamProc(engine.getActiveParam(), new MethodProc(this, "_activeChange"));
        _activeChange();
    }

    /**
     * Properties are enabled only for an active element that has a properties plugin.
     */
    public void _activeChange() {
        QtElement e = (QtElement)engine.getActiveParam().get();
        if (e == null) {
            name.set("");
            wlasc.setEnabled(false);
            return;
        }
        name.set(e.getName());
        wlasc.setEnabled(engine.isPropertiesAvail(e));
    }

    public void wlasc() {
        engine.runProperties((QtElement)engine.getActiveParam().get());
    }

    /**
     * The key shortcut goes through here, so it does nothing while the action is disabled.
     */
    public void externalRunProperties() {
        if (wlasc.isEnabled()) wlasc.run();
    }
}

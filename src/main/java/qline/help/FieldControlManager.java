/*
 * Lays out the help window: a toolbar column of print and options buttons beside a stack holding a
 * tabbed contents tree above a read-only HTML preview. It shares the root, selected and viewFile
 * Params with its caller, so tree picks and the preview stay in step with HelpWindow. Its buttons
 * call the methods named doPrint and doOption on procExecutor.
 */
package qline.help;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qtenberg.QtTreeWindow;
import qline.qwindows.engine.Window3d;
import qline.recordedit.TabPanel;
import qline.recordedit.fieldcontrol.HTMLField;
import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class FieldControlManager extends BasicConductor {
    /**
     * Target object for the toolbar buttons; each button calls a method on it by name through
     * MethodProc.
     */
    private Object procExecutor;
    private Param root;
    private Param selected;
    private Param viewFile;

    public FieldControlManager(Object procExecutor,Param root,Param selected,Param viewFile) {
        this.procExecutor = procExecutor;
        this.root = root;
        this.selected = selected;
        this.viewFile = viewFile;
        // sp1 runs horizontally with the toolbar first; sp2 stacks the contents tab above the
        // preview.
        SerialPanel sp1 = new SerialPanel(SerialPanel.HORIZ);
        sp1.add(getTop());
        SerialPanel sp2 = new SerialPanel(SerialPanel.VERT);
        sp2.add(getLeft());
        sp2.add(getRight());
        sp1.add(sp2);
        setChild(sp1);
    }

    private Component getTop() {
        SerialPanel sp = new SerialPanel(SerialPanel.VERT);
        // Buttons are 36 by 36 with a 2 by 2 gap, and each has a translated bubble tooltip.
        sp.setGap(new Dimension(2, 2));
        sp.add(
            new ImageButtonComponent(
                procExecutor,
                "doPrint",
                "icon/browser_printouts.gif",
                Application.app.translate("QLINE", "Drukuj instrukcje")));
        sp.add(
            new ImageButtonComponent(
                procExecutor,
                "doOption",
                "icon/browser_mainmenu.gif",
                Application.app.translate("QLINE", "Opcje dodatkowe")));
        return new MyPanel(sp);
    }
    
    private Component getLeft() {
        TabPanel tabPanel = new TabPanel();
        // The tree is bound to the root and selected Params. Picking a node updates selected,
        // which HelpWindow watches to load the preview. It opens with its folders expanded.
        ScrollPanel scp = new ScrollPanel(new Window3d(new QtTreeWindow(root,selected,true,false)),3);
        tabPanel.add(new PrefSizePanel(scp,250,450), Application.app.translate("QLINE", "Spis treści"));
        tabPanel.add(new SerialPanel(SerialPanel.HORIZ), Application.app.translate("QLINE", "Indeks"));
        tabPanel.add(new SerialPanel(SerialPanel.HORIZ), Application.app.translate("QLINE", "Wyszukaj"));
        return new MyPanel(tabPanel);
    }

    private Component getRight() {
        // Bound to viewFile, which HelpWindow fills with the selected file's bytes; set read-only
        // so the preview cannot be edited.
        HTMLField hv = new HTMLField(viewFile,Application.app.translate("QLINE", "Podgląd"),60,10);
        hv.setReadOnly(true);
        return new MyPanel(hv);
    }

    /**
     * Wraps each area in a raised toolbar-style 3D border.
     */
    private class MyPanel extends BasicConductor {
        public MyPanel(Component comp) {
            setChild(new Panel3d(comp,Graph3d.RAISED_TOOLBAR,1));
        }
    }

    /**
     * Turns a method name and an icon into a button: the Action runs that method of procExecutor,
     * and BubbleHelp adds the tooltip.
     */
    private class ImageButtonComponent extends BasicConductor {
        public ImageButtonComponent(
            Object procExecutor,
            String methodName,
            String file,
            String bubble) {
            Action a =
                new Action(new MethodProc(procExecutor, methodName), true);
            Component comp = new ImageButton(a, file, new Dimension(36, 36));
            setChild(new BubbleHelp(comp, bubble));
        }
    }
}

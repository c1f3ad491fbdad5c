/*
 * Help window that builds the help tree, shares its root and selection with the layout, and loads
 * a picked file's bytes into viewFile for the preview.
 */
package qline.help;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.io.BufferedInputStream;
import qline.io.InputStream;
import qline.qwindows.engine.ClosableWindow;

public class HelpWindow extends ClosableWindow {
    private Param root;
    private Param selected;
    private Param viewFile;
    private HelpEngine helpEngine;

    public HelpWindow(String context) {
        super(context);
        setTitle(Application.app.translate("QLINE", "Pomoc programu: ")+Application.app.getTitle())   ;
        helpEngine = new HelpEngine();
        root = new Param(helpEngine.getRootElement());
        selected = new Param(helpEngine.getRootElement());
        viewFile = new Param();
        frame.setChild(new FieldControlManager(this,root,selected,viewFile));
        // Both Params start at the root, and the change procedure is attached after the layout, so
        // nothing loads until the selection changes.
        selected.addChangeProc(new MethodProc(this, "_selChange"));
    }

    public void doPrint() { }

    public void doOption() { }

    public void _selChange() {
        if (selected.get() == null) return;
        if ( ((HelpElement)selected.get()).isFolder() ) return;
        HelpElement he = (HelpElement)selected.get();
        InputStream in = new BufferedInputStream(he.getFile().openInputStream());
        // The buffer is sized to the whole file, so the int cast limits it to files below 2 GiB.
        byte[] buf = new byte[(int)he.getFile().getLength()];
        in.readFully(buf);
        in.dispose();
        viewFile.set(buf);
    }
}

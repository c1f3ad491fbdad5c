/*
 * Opens a FileWindow that starts from the text in p, writes the chosen file name back into p, and
 * records whether the user cancelled. Callers run it, then read isCancelled.
 */
package qline.misc;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.qwindows.engine.Window;
import qline.win.bricks.file.FileWindow;

public class ChooseFileAction implements Runnable {

    private Window parentw;
    private Param p;
    private FinalArray masks;
    /**
     * Stays false until run finishes, so it means something only after run.
     */
    private boolean cancelled;
    private boolean onlyExisting;

    public ChooseFileAction(Window parentw, Param p, FinalArray masks) {
        // Defaults onlyExisting to true, so the given masks are used.
        this(parentw, p, masks, true);
    }

    public ChooseFileAction(Window parentw, Param p, FinalArray masks, boolean onlyExisting) {
        this.parentw = parentw;
        this.p = p;
        this.masks = masks;
        this.onlyExisting = onlyExisting;
    }

    @Override
    public void run() {
        // The dialog starts from the current value of p. Without onlyExisting it is a save window,
        // which takes the name of a new file too.
        ReadOnlyArray m = onlyExisting ? masks : Array.createOneElementArray(Record.createOneElementRecord("SAVE", "TRUE"));
        FileWindow fw = new FileWindow(p.getString(""), m, 0, parentw);
        fw.runCenter(parentw);
        String filename = fw.getResult();
        // A null result counts as a cancel, and p keeps its previous value.
        if (filename == null) {
            cancelled = true;
        } else {
            cancelled = false;
            p.set(filename);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

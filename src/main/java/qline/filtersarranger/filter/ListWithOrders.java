/*
 * Shows a modal window for picking one entry from parallel name and id lists, with two radio boxes
 * that write 0 or 1 into fieldOrder. param holds the selected index, and currentId remembers the
 * id at that index. When ids change, doChangeOrder reloads the names and reselects the same id at
 * its new position. Enter or a double click ends the modal loop, and Cancel makes getResult return
 * NONE.
 */
package qline.filtersarranger.filter;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.ModalButtonsWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.win.bricks.RadioBox;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

public class ListWithOrders extends Window {
    public static final int NONE = -1;

    private Runnable selectProc;
    
    private Param elements;
    private Param ids;
    private Param param;
    private boolean cancelled = false;
    private Param fieldOrder;
    private qline.win.bricks.List list;
    private Object currentId;

    public ListWithOrders(Param elements, Param ids, Param fieldOrder) {
        this(elements, ids, 0, fieldOrder);
    }

    public ListWithOrders(Param elements, Param ids, int startPosition, Param fieldOrder) {
        super("List");
        this.fieldOrder = fieldOrder;
        this.elements = elements;
        this.ids = ids;
        param = new Param(new Integer(startPosition));
        // Records the starting item's id so it can be found again after a reorder.
        currentId = ids.getFinalArray().get(startPosition);
        param.addChangeProc(new MethodProc(this, "doChangeFocus"));
        ModalButtonsWindow mbw = new ModalButtonsWindow(this);
        mbw.addCancelProc(new MethodProc(this, "doCancel"));
        selectProc = new MethodProc(frame, "stopModal");
        FinalArray fa = new FinalArray(elements.getArray());
        // Width is 30 units. For example, 20 items give 12 rows and 2 items give 3.
        list = new qline.win.bricks.List(fa,30,Math.max(Math.min(fa.getSize(),12),3),param);//3-12 wierszy, w zaleznosci od potrzeby
        list.getDoubleClickParam().addChangeProc(selectProc);
        SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
        sp.add(list,SerialPanel.RESIZABLE);
        SerialPanel s1 = new SerialPanel(SerialPanel.VERT);
        s1.add(new Window3d(mbw));
        SerialPanel s2 = new SerialPanel(SerialPanel.HORIZ);
        RadioPanel radiopan = new RadioPanel(fieldOrder,SerialPanel.VERT);
        // The first radio box writes 0 into fieldOrder and the second writes 1.
        s2.add(new RadioBox(radiopan,Application.app.translate("QLINE","Wg tabeli"),fieldOrder,0));
        s2.add(new RadioBox(radiopan,Application.app.translate("QLINE","Alfabetycznie"),fieldOrder,1));
        s1.add(s2);
        sp.add(s1);
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ENTER),selectProc);
        frame.setChild(sp);
        ids.addChangeProc(new MethodProc(this, "doChangeFocus"));
        ids.addChangeProc(new MethodProc(this, "doChangeOrder"));
    }

    public void doCancel() {
        cancelled = true;
    }

    public int getResult() {
        // The index refers to the order currently shown, not the original order.
        return cancelled ? NONE : param.getInt();
    }
    
    public void doChangeOrder(){
      FinalArray na = new FinalArray(elements.getArray());
      FinalArray id = new FinalArray(ids.getArray());
      list.setElements(na);
      // Looks up the remembered id in the new id array to restore the selection at its new index.
      param.set(id.find(currentId));
    }
    
    public void doChangeFocus(){
     currentId = ids.getArray().get(param.getInt());
    }
}

/*
 * Builds a raised toolbar for a browser window where the user picks the table's sort order from a
 * list and sees a search form matching that order. The constructor takes the order manager from
 * the window's table source, then init lays out the label, the order list and a slot for the
 * search form. A Param holds the chosen order index: the list edit writes it, and its change
 * procedure _orderChange applies the order, refreshes the window and rebuilds the search form. The
 * searchComponent panel is kept across changes, and only its child is swapped.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.ModalInfoWindow;
import qline.recordedit.SearchEditWindow;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.scm.SimplePanel;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.LineListEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class OrderComponentBar extends BasicConductor {

    private BrowserWindow bw;
    private LineListEdit lle;
    private PrefSizePanel searchComponent;
    private Param paramLabel;
    private TableSourceOrderManager orderMan;

    public OrderComponentBar(BrowserWindow bw) {
        this.bw = bw;
        orderMan = bw.getTableSource().getOrderManager();
        paramLabel = new Param();
        searchComponent = new PrefSizePanel();
        SerialPanel serialPanel = new SerialPanel(SerialPanel.HORIZ);
        // This horizontal panel is removed again in init, which installs the real toolbar in its
        // place.
        setChild(serialPanel);
        init();
    }

    public void _orderChange() {
        // With no orders defined, there is nothing to look up by index, so a change is ignored.
        if (orderMan.getOrders().getSize() > 0) {
            // The info window stays up while setCurrentOrder runs, because switching order can
            // mean building an index; it is hidden right after.
            ModalInfoWindow mi = Application.app.showModalInfo(bw,
                    Application.app.translate("QLINE", "Zmiana uporządkowania"),
                    Application.app.translate("QLINE", "Trwa budowanie indeksu"));
            // paramLabel holds the index picked in the list edit, and that index selects the
            // matching entry of the order array.
            bw.getTableSource().setCurrentOrder(orderMan.getOrders().getArray(paramLabel.getInt()));
            Application.app.hideModalInfo(mi);
            // The refresh comes first, and the search form is then rebuilt because it is built
            // from orderMan.getCurrentOrder().
            bw.doRefresh();
            setSearchComponent();
        }
    }

    private void init() {
        // The index is set before the change procedure is attached below, so this initial value
        // does not trigger a reorder.
        paramLabel.set(orderMan.getOrderIndex());
        lle = new LineListEdit(paramLabel, orderMan.getOrderNames().makeFinal(), bw);
        lle.setChooseWindowTitle(Application.app.translate("QLINE", "Wybierz uporządkowanie:"));
        SerialPanel sp = new SerialPanel(SerialPanel.VERT);
        sp.add(new Label(Application.app.translate("QLINE", "Uporządkowanie: ")));

        SerialPanel serial = new SerialPanel(SerialPanel.VERT);
        serial.setGap(new Dimension(5, 0));

        sp.setGap(new Dimension(3, 3));

        // Resizable empty panels on both sides take up the spare width, which keeps the list edit
        // centred in its row.
        SerialPanel u = new SerialPanel(SerialPanel.HORIZ);
        SimplePanel sp1 = new SimplePanel();
        sp1.setBackgroundColor(Win.CONTROL_AREA_COLOR);
        u.add(sp1, SerialPanel.RESIZABLE);

        u.add(lle);

        SimplePanel sp2 = new SimplePanel();
        sp2.setBackgroundColor(Win.CONTROL_AREA_COLOR);
        u.add(sp2, SerialPanel.RESIZABLE);
        sp.add(u);
        sp.add(searchComponent);

        removeChild();
        setChild(new Panel3d(sp, Graph3d.RAISED_TOOLBAR));
        setSearchComponent();
        // The change procedure is registered last, so none of the setup above fires _orderChange.
        paramLabel.addChangeProc(new MethodProc(this, "_orderChange"));
    }

    public LineListEdit getLineListEdit() {
        return lle;
    }

    public void doSelectOrderChange() {
        lle.doSelectField();
    }

    public void setSearchComponent() {
        // A full search window is created for the current order, but only its frame is embedded in
        // the toolbar.
        SearchEditWindow sew = new SearchEditWindow(bw.getBrowserTabDefBlock().getRecordEditBlock(Application.app.getConfigHolder()), Application.app, orderMan.getCurrentOrder(), bw, false, false);
        sew.hideTitle();

        // Any earlier form is detached first, so each call leaves exactly one form in the slot.
        if (searchComponent.hasChild()) {
            searchComponent.removeChild();
        }
        searchComponent.setChild(sew.getFrame());
    }
}

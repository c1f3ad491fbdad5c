/*
 * Shows a menu with one entry per table order, each labelled from the order-name list at the same
 * index. Choosing an entry switches the table source to that order under a modal progress notice
 * and closes the menu.
 */
package qline.browser.action.standard;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.ReadOnlyArray;
import qline.browser.action.BrowserWindowAction;
import qline.menu.MenuWindow;
import qline.qwindows.ModalInfoWindow;
import qline.win.bricks.QImage;

/**
 * Pozwala wybrać jeden z uporządkowań tabeli.<br>
 * Podczas zmiany uporządkowania instalowana jest informacja o rozpoczętym
 * indeksowaniu.
 *
 */
public class OrderChangeBrowserAction extends BrowserWindowAction {
	
    public void run() {
        // inicjalnie pobierz
        ReadOnlyArray orderNames = bw.getTableSource().getOrderManager().getOrderNames();
        ReadOnlyArray orders = bw.getTableSource().getOrderManager().getOrders();

        // Zbuduj menu
        final MenuWindow menu = new MenuWindow(null);
        menu.getTitleParam().set(Application.app.translate("QLINE", "Zmiana uporządkowania"));
        if (! menu.hasImage())
        	menu.addImage(new QImage("icon/menuUporzadkowanie.gif"));
        
        for(int i=0; i<orders.getSize(); i++) {
            // Each entry captures its own order array; this final local is what the anonymous
            // Runnable reads when the entry is chosen.
            final ReadOnlyArray order = orders.getArray(i);
            Runnable proc = new Runnable() {
				public void run() {
					// The notice stays up while setCurrentOrder rebuilds the index, and stopModal
					// then ends the menu's run so runCenter returns.
					ModalInfoWindow mi = Application.app.showModalInfo(menu, Application.app.translate("QLINE", "Zmiana uporządkowania"), Application.app.translate("QLINE", "Trwa budowanie indeksu") );
					bw.getTableSource().setCurrentOrder(order);
					Application.app.hideModalInfo(mi);
					menu.stopModal();
				}
            };
            	
            Action action = new Action(proc, true);
            action.setLabel(orderNames.getString(i));
            menu.addAction(action);
        }

        // Uruchom menu
       	menu.runCenter(bw);
        
    }
}

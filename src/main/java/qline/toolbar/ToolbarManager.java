package qline.toolbar;

import qline.basics.Array;
import qline.basics.Param;
import qline.basics.Record;
import qline.qwindows.engine.Window;

/**
 * Owns the items and properties Params shared by the config manager and the toolbar window, and
 * the window stack that decides whether the toolbar is enabled.
 */
public class ToolbarManager {
	
	/**
	 * Stos okien (zmieniany przez pushWindow i popWindow).
	 * Pasek jest wyłączony, jeżeli którekolwiek okno na stosie blokuje pasek,
	 * w przeciwnym wypadku jest włączony.
	 */
	private Array windowStack;
	
	/**
	 * Parametr używany do przechowywania listy elementów paska narzędziowego.
	 */
	private Param items;
	
	/**
	 * Parametr definiujący szczegóły wyglądu i zachowania paska narzędziowego.
	 */
	private Param properties;
	
	/**
	 * Obiekt odpowiadający za ładowanie, zapisywanie i ustawianie parametrów
	 * paska narzędziowego.
	 */
	private ToolbarConfigManager tcm;
	
	private ToolbarWindow tWindow;
	
	/**
	 * Nazwa paska zadań.
	 */
	private String toolbarName;
	
	/**
	 * Nazwa drzewa menu.
	 */
	private String menuName;
	
	/**
	 * Tworzy ToolbarConfigManager dla podanego paska oraz okno paska
	 * narzędziowego, korzystające z tej samej listy elementów.
	 */
	public ToolbarManager(String toolbarName, String menuName) {
		this.toolbarName = toolbarName;
		this.menuName = menuName;
		
		windowStack = new Array();
		items = new Param( new Array() );
		properties = new Param( new Record() );
		
		// tcm and tWindow get the same items Param, so changes made through the config manager
		// reach the visible toolbar.
		tcm = new ToolbarConfigManager(toolbarName, items, properties, true);
		tWindow = new ToolbarWindow(items, tcm);		
	}
	
	/**
	 * Tworzy ToolbarConfigWindow, powiązane ze zdefiniowanym uprzednio
	 * ToolbarConfigManager.
	 */
	public ToolbarConfigWindow getConfigWindow() {
		return
			new ToolbarConfigWindow(tcm, menuName);
	}

	/**
	 * Pokazuje pasek narzędziowy, jeżeli nie jest pusty.
	 */
	public void showToolbar() {
		// An empty toolbar is never shown.
		if (!tWindow.isEmpty()) {
			tWindow.show();
		}
	}
	
	/**
	 * Ukrywa pasek narzędziowy.
	 */
	public void hideToolbar() {
		tWindow.hide();
	}
	
	/**
	 * @param w - okno, z którego robione jest wywołanie.
	 */
	public void pushWindow(Window w) {
		windowStack.add(w);
		// The pushed window becomes the modal parent for actions launched from the toolbar.
		tWindow.setCurrentModalParent( Window.getModalParentFromWindow(w) );
		setEnabledIfNeeded();
	}	
	/**
	 * Zdejmuje ostatnie okno ze stosu.
	 */
	public void popWindow() {
		windowStack.remove( windowStack.getSize() - 1 );
		// After a pop the modal parent returns to the new top window. With an empty stack the
		// previous parent is kept.
		int i = windowStack.getSize();
		if (i > 0) {
			tWindow.setCurrentModalParent(
				Window.getModalParentFromWindow(
						(Window)windowStack.get(i-1)
				)
			);
		}
		setEnabledIfNeeded();
	}
	
	/**
	 * Odpowiada za właściwe ustawienie paska za pomocą tWindow.setEnabled().
	 * Przestrzega przy tym windowStack.
	 */
	private void setEnabledIfNeeded() {
		boolean needToEnable = true;
		// Any blocking window on the stack disables the toolbar, not only the top one.
		for (int i = windowStack.getSize()-1; i >= 0; --i) {
			if ( ((Window)windowStack.get(i)).blocksToolbar() ) {
				needToEnable = false;
			}
		}
		tWindow.setEnabled(needToEnable);
	}
	
	public String getMenuName() {
		return menuName;
	}
}

package qline.toolbar;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.recordedit.RecordEditWindow;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.win.bricks.Button;
import qline.win.bricks.List;
import qline.win.layout.SerialPanel;

/**
 * Komponent zawierający listę przycisków do wybierania z niej ToolbarItem'ów.
 * Jako że ToolbarItemList korzysta z Param, lista jest odświeżana
 * przy każdej zmianie elementów.
 */
public class ToolbarItemListComponent extends BasicConductor {

	private List list;
	private ToolbarItemList itemList;
	private Param selected;
	
	public ToolbarItemListComponent(ToolbarItemList itemList,
                                    Param selected, int w, int h) {
		this.selected = selected;
		this.itemList = itemList;
		// The list shares the selected Param, so the selected index lives there.
		this.list = new List(createElements().makeFinal(),
				w, h,
				selected);
		// Element texts are rebuilt on every change of the items Param.
		this.itemList.getItems().addChangeProc(new MethodProc(this, "updateElements"));
		updateElements();
		
		setChild(getPanel());
	}
	
	public ToolbarItemList getItemList() {
		return itemList;
	}
		
	private ReadOnlyArray createElements() {
		Array a = new Array();
		ReadOnlyArray itemArray = itemList.getItems().getArray();
		for (int i = 0; i < itemArray.getSize(); ++i) {
			a.add(((ToolbarItem)itemArray.get(i)).getText());
		}
		return a;
	}
	
	/**
	 * Metoda ustawiająca listę na zawartość z obiektu itemList
	 */
	public void updateElements() {
		list.setElements(createElements().makeFinal());
	}

	
	public ToolbarItem getSelected() {
		// -1 means no selection. An index past the end, for example after the last item was
		// removed, also gives null.
		int i = list.getParam().getInt(-1);
		if ( i > itemList.getItems().getArray().getSize()-1 ) {
			return null;
		}
		if (i == -1) {
			return null;
		}
		return (ToolbarItem)
		itemList.getItems().getArray().get(i);
	}
	
	public void upSelected() {
		int i = list.getParam().getInt();
		// The top item cannot move up. The selection moves with the item so it stays on it.
		if (i > 0) {
			itemList.up(i);
			list.getParam().set(i-1);
		}
	}
	public void downSelected() {
		int i = list.getParam().getInt();
		if (i >= 0 && i < list.getElements().getSize() - 1) {
			itemList.down(i);
			list.getParam().set(i+1);
		}		
	}
	public void removeSelected() {
		int i = list.getParam().getInt();
		// A negative index means nothing is selected.
		if (i < 0) {
			return;
		}
		itemList.removeItem(i);		
	}

	private LayoutPanel getPanel() {
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		
		SerialPanel buttons = new SerialPanel(SerialPanel.VERT);
		buttons.setGap(new Dimension(4,4));
		
		Button b1 =
			new Button(
                new Action(
						new MethodProc(this, "upSelected"),
                        true,
                        Application.app.translate
                            ("QLINE", "W górę")
				)
			);
		Button b2 =
			new Button(
                new Action(
						new MethodProc(this, "downSelected"),
                        true,
                        Application.app.translate
                            ("QLINE", "W dół")
			    )
			);
		buttons.add(b1);
		buttons.add(b2);
		
		sp.add(list);
		sp.add(buttons);
		
		return sp;
	}
	
	/**
	 * Okno edycji rekordów, w którym pokazywane i zapisywane są zmiany
	 * wybranego elementu.
	 */
	private RecordEditWindow recEdit;
	
	/**
	 * ToolbarItem, edytowany uprzednio.
	 * <p>
	 * Gdy zmienia się wybór, zmiany z okna edycji rekordów trzeba zapisać
	 * w liście, więc pamiętamy, którego elementu dotyczyły.
	 */
	private ToolbarItem lastEdited;
	
	/**
	 * Kept as one instance so that unbindRecordEdit removes the same object that
	 * bindWithRecordEdit added.
	 */
	private Runnable selectionChanged =
		new MethodProc(this, "selectionChanged");
	
	/**
	 * Wiąże komponent z oknem edycji rekordów, w którym pokazywany jest
	 * wybrany element listy.
	 * <p>
	 * Odłączenie się od edycji następuje za pomocą wywołania metody 
	 * {@link ToolbarItemListComponent#unbindRecordEdit()}.
	 * 
	 * @param recEdit - okno edycji rekordów, z którym komponent ma się
	 * połączyć.
	 * @return Runnable zapisujący ostatnio edytowany element.
	 */
	public Runnable bindWithRecordEdit(RecordEditWindow recEdit) {
		this.recEdit = recEdit;
		selected.addChangeProc(selectionChanged);
		itemList.getItems().addChangeProc(selectionChanged);
		// Fills the edit window with the current selection right away.
		selectionChanged();
		
		return new MethodProc(this, "saveLastEdited");
	}
	
	/**
	 * Odłączenie się od okna edycji rekordów.
	 */
	public void unbindRecordEdit() {
		selected.removeChangeProc(selectionChanged);
		itemList.getItems().removeChangeProc(selectionChanged);
	}
	
	/**
	 * Obsługa zmiany elementu - zapisuje poprzednie zmiany i pokazuje
	 * dane wybranego elementu w oknie edycji rekordów.
	 */
	public void selectionChanged() {
		// Saving must come before setRecord, otherwise pending edits of the previous item would be
		// overwritten.
		saveLastEdited();
		ToolbarItem ti =
			getSelected();
		if (ti != null) {
			recEdit.setRecord(ti.getConfig());
		} else {
			recEdit.setRecord(new Record());
		}
		lastEdited = getSelected();
	}
	
	/**
	 * Zapisuje w liście zmiany, wprowadzone w oknie edycji rekordów dla
	 * ostatnio edytowanego elementu.
	 */
	public void saveLastEdited() {
		if (lastEdited == null) {
			return;
		}
		
		String id = lastEdited.getId();
		// Cleared before items.set(), because that set fires selectionChanged, which calls this
		// method again. With lastEdited null that second call returns at once.
		lastEdited = null;
		ReadOnlyArray items = itemList.getItems().getArray();
		int i = -1;
		// Matched by id rather than equals, because edits may change fields that equals compares.
		// If ids repeat, the last match wins.
		for (int j = 0; j < items.getSize(); ++j) {
			if ( ((ToolbarItem)items.get(j)).getId().equals(id) ) {
				i = j;
			}
		}
		if (i == -1) {
			return;
		}
		
		Array newItems = new Array(items);
		
		// doAccept runs before the result is read, so the record reflects the window's current
		// fields.
		recEdit.doAccept();
		newItems.put(i, new ToolbarItem(recEdit.getResultWithoutClosingWindow()));
		itemList.getItems().set(newItems);		
	}
}

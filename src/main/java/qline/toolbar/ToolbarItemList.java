package qline.toolbar;

import qline.basics.Array;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.menutree.LauncherTreeElement;

/**
 * Lista elementów paska narzędziowego.
 * Jest owinięta w {@link Param}, by zmiany mogły automatycznie
 * aktualizować widok paska oraz okna konfiguracyjnego.
 */
public class ToolbarItemList {
	
	/**
	 * Lista elementów.
	 * <ul>
     * <li> Zawartość: {@link Array} zawierająca obiekty klasy {@link ToolbarItem}
     * <li> Dostęp:
     *      <ul>
     *      <li> Odczyt - getItemsArray()
     *      <li> Ustawienie - przez metody dostarczane przez klasę
     *           {@link ToolbarItemList}
     *      </ul>
     * </ul>
	 * <p>
	 * Indeksowanie elementów w tej liście jest tożsame z indeksowaniem na
	 * pasku narzędziowym.
	 */
	private Param items;

	public ToolbarItemList(Param items) {
		this.items = items;
	}
	
	public Param getItems() {
		return items;
	}
	
	/**
	 * Esencjalna metoda przekazująca element wyżej.
	 * @param i - element, który ma być przesunięty wyżej.
	 */
	public void up(int i) {
		// Every change builds a new Array and passes it to set(), so each mutation goes through
		// the Param and its change procedures.
		Array newItems = new Array( (Array)items.get() );
		// i must be at least 1 and below the size; upSelected only calls this with i > 0.
		ToolbarItem tmp = (ToolbarItem)newItems.get(i-1);
		newItems.put(i-1, newItems.get(i));
		newItems.put(i, tmp);
		this.items.set(newItems);
	}
	/**
	 * Esencjalna metoda przekazująca element niżej.
	 * @param i - element, który ma być przesunięty niżej.
	 */
	public void down(int i) {
		Array newItems = new Array( (Array)items.get() );
		// i + 1 must be below the size; downSelected checks this against the displayed element
		// count.
		ToolbarItem tmp = (ToolbarItem)newItems.get(i+1);
		newItems.put(i+1, newItems.get(i));
		newItems.put(i, tmp);
		this.items.set(newItems);
	}
	
	public void setEmpty() {
		items.set(new Array());
	}
	
	private ReadOnlyArray getItemsArray() {
		return items.getArray();
	}
	
	/**
	 * Esencjalna metoda usuwająca podany element z listy.
	 */
	public void removeItem(ToolbarItem ti) {
		// Not found (-1) leaves the list untouched.
		int pos = getItemsArray().find(ti);
		if ( pos > -1 ) {
			removeItem(pos);
		}
	}
	/**
	 * Esencjalna metoda usuwająca element z pozycji i w liście.
	 */
	public void removeItem(int i) {
		Array newItems = new Array(items.getArray());
		newItems.remove(i);
		items.set(newItems);
		
		System.out.println("Removed item");
	}
	
	/**
	 * Esencjalna metoda szukająca i zastępująca dany element.
	 */
	public void replace(ToolbarItem source, ToolbarItem dest) {
		Array newItems = new Array(items.getArray());
		int pos = newItems.find(source);
		if ( pos > -1 ) {
			newItems.put(pos, dest);
		}
		// set() runs even when source is absent, so change procedures fire anyway.
		this.items.set(newItems);
	}
	
	/**
	 * Esencjalna metoda dodająca element na koniec listy.
	 */
	public void add(ToolbarItem ti) {
		Array newItems = new Array(items.getArray());
		newItems.add(ti);
		this.items.set(newItems);
	}

	/**
	 * Pomocnicza metoda dodająca element zdefiniowany przez podany rekord,
	 * na koniec listy.
	 */
	public void add(ReadOnlyRecord r) {
		this.add(new ToolbarItem(r));
	}

	/**
	 * Pomocnicza metoda dodająca element zdefiniowany przez element
	 * {@link LauncherTreeElement} na koniec listy.
	 */
	public void add(LauncherTreeElement e) {
		// Elements that display a folder icon are never added.
		if ( !e.isFolderIconDisplayed() ) {
			this.add(new ToolbarItem(e));
		}
	}

	/**
	 * Pomocnicza metoda zwracająca element wyszukany po identyfikatorze przycisku.
	 * @return Znaleziony przycisk, lub null, jeżeli go nie znaleziono.
	 */
	public ToolbarItem getItemById(String id) {
		ReadOnlyArray a = this.items.getArray();
		for (int i = 0; i < a.getSize(); ++i) {
			// Returns the first item with a matching id.
			if ( ((ToolbarItem)a.get(i)).getId().equals(id) ) {
				return (ToolbarItem)a.get(i);
			}
		}
		return null;
	}
	
}

package qline.basics;

/**
 * Binary heap ordered by compare, with the smallest value first. Positions are 1-based: position i
 * has children 2i and 2i+1 and is stored at array index i-1. Each Elem tracks its position, so it
 * can be removed directly.
 */
public class Heap {
	public class Elem{
		private final Object value;
		/**
		 * Pozycja w tablicy, tylko znajac pozycje elementu mozna go usunac.
		 * Zmienia sie przy operacjach add, xchg i remove.
		 * Wartosc -1 oznacza ze element nie w stogu.
		 */
		int index = -1;
		Elem(Object value){
			this.value = value;
		}
		public Object getValue(){
			return value;
		}
		public void remove(){
			Heap.this.remove(this);
		}
	}
	private final Monitor lock = new Monitor();
	/**
	 * Obiekty do porownywania elementow.
	 */
	private Compare compare; 
	private Array array = new Array();

	/**
	 * Konstruktor stogu.
	 * @param compare Obiekt do porownywania wartosci elementow.
	 */
	public Heap(Compare compare){
		this.compare = compare;
	}

	/**
	 * Dodaje obiekt do stogu wstawiajac w odpowiedni dla niego najbardziej
	 * spodni poziom.
	 * @param elem Obiekt do dodania.
	 * @return Elem Obiekt bedacy opakowaniem obiektu do dodania.
	 */
	public Elem add(Object elem){
		synchronized (lock) {
			Elem heapElem = new Elem(elem);
			array.add(heapElem);
			// After the append, the size equals the new element's 1-based position.
			int index = array.getSize();
			heapElem.index = index;
			upHeap(index);
			return heapElem;
		}
	}

	/**
	 * Pobieranie i usuwanie pierwszego elementu ze stogu.
	 * @return Object Pierwszy element.
	 */
	public Object getFirst(){
		synchronized (lock) {
			if(getSize()==0) throw new IllegalStateException("Stóg pusty!");
			Elem elem = get(1);
			remove(elem.index);
			return elem.getValue();
		}
	}

	/**
	 * Podglad pierwszego elementu stogu.
	 * @return Object Pierwszy element.
	 */
	public synchronized Object peekFirst(){
		synchronized (lock) {
			if(getSize()==0) throw new IllegalStateException("Stóg pusty!");
			Elem elem = get(1);
			return elem.getValue();
		}
	}

	/**
	 * Podaje ile elementow posiada stog.
	 * @return Ilosc elementow w stogu
	 */
	public int getSize(){
		return array.getSize();
	}

	/**
	 * Metoda usuwa element reprezentowany przez obiekt heapElem elementu stogu.
	 * Usuwany element moze byc juz usuniety (na przykład przez metode getFirst), 
	 * a mimo to metoda dziala poprawnie.
	 * 
	 * @param heapElem Elem stogu do usuniecia
	 */
	public void remove(Elem heapElem){
		synchronized(lock){
			// An index of -1 means the element was already removed, so a repeated removal does
			// nothing.
			if(heapElem.index == -1) return;
			remove(heapElem.index);
		}
	}
	
	private void remove(int index){
		// Swap the element with the last one, drop the last slot, then repair the vacated
		// position.
		xchg(index, getSize());
		Elem elem = get(getSize());
		elem.index = -1;
		array.decSize();
		// If the removed element was last, index now exceeds the size and nothing is left to
		// repair.
		if(index<=getSize()){
			correct(index);
		}
	}

	private void correct(int index){
		// The element moved in from the end may belong either higher or lower, so both directions
		// are tried.
		upHeap(index);
		downHeap(index);
	}

	private Elem get(int index){
		return (Elem)array.get(index-1);
	}

	private void put(int index, Elem heapElem){
		array.put(index-1, heapElem);
	}

	private void xchg(int l, int r){
		if(l==r)return;
		Elem le = get(l); Elem re = get(r);
		put(r, le); le.index = r;
		put(l, re); re.index = l;
	}

	private int compare(int l, int r){
		return compare.compare(get(l).getValue(), get(r).getValue());
	}

	private void upHeap(int index){
		while(index>1 && compare(index, index/2)<0){
			xchg(index, index/2);
			index = index/2;
		}
	}

	private void downHeap(int index){
		while (index*2<=getSize()) {
	        int child = index*2;
	        // child < size means a right child exists. The smaller child is chosen so the parent
	        // stays at most both children.
	        if(child<getSize() && compare(child, child+1)>0) child++;
	        if(compare(index,child)<=0) break;
	        xchg(index, child);
	        index = child;
	    }
	}
}

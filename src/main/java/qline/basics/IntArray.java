package qline.basics;

/**
  Realizuje funkcjonalnosc Array dla typu int[].
 */
public final class IntArray extends ReadOnlyIntArray {
	
    /**
     * Capacity never falls below this.
     */
    private static final int MIN_LENGTH = 8;

    /**
      Rzeczywista dlugosc.
     */
    private int size = 0;

    /**
      Tablica.
     */
    private int[] array = new int[MIN_LENGTH];

    public IntArray() {}

    public IntArray(int[] array) {
        this();
        copyFrom(array);
    }	

    public IntArray(ReadOnlyIntArray array) {
        this();
        copyFrom(array);
    }	
	
    public int getSize() {
        return size;
    }

    /**
      Ustawia rozmiar.
     */
    public void setSize(int newSize) {
        if(newSize < 0) throw new IllegalArgumentException("Illegal size: "+newSize);
        // Growth allocates about twice the requested size. The buffer shrinks only when at most a
        // quarter is used, so alternating add and remove near a boundary does not reallocate each
        // time. Example: capacity 8 and setSize(9) give capacity 16. From 16, setSize(4) shrinks
        // it to 8.
        if(newSize > array.length) rawSetSize(newSize, (newSize-1)*2);
        else if(newSize*4 <= array.length) rawSetSize(newSize, newSize*2);
        else rawSetSize(newSize, array.length);
    }

    private void rawSetSize(int newSize, int newLength) {
        if(newLength < MIN_LENGTH) newLength = MIN_LENGTH;
        if(newLength == array.length) {
            // The same buffer is kept, so slots past the new size are zeroed. Later growth then
            // reads 0, just as in a freshly allocated array.
            for(int i = newSize; i < size; i++) array[i] = 0;
        } else {
            int[] newArray = new int[newLength];
            // Only elements that remain within the new size are copied.
            System.arraycopy(array, 0, newArray, 0, Math.min(size, newSize));
            array = newArray;
        }
        size = newSize;
    }

    /**
      Sprawdza czy indeks jest w granicach tablicy -- w przeciwnym razie odrzuca.
     */
    private void checkBounds(int index) {
        if(index < 0 || index >= size) throw new ArrayIndexOutOfBoundsException(index);
    }

    public void put(int index, int value) {
        checkBounds(index);
        array[index] = value;
    }

    public int get(int index) {
        checkBounds(index);
        return array[index];
    }

    /**
      Zwieksza rozmiar tablicy o 1, zwraca nowy rozmiar (którego wartosc jest o
      1 wieksza niz indeks ostatniego elementu tablicy).
     */
    public int incSize() {
        int newSize = getSize() + 1;
        setSize(newSize);
        return newSize;
    }

    /**
      Zmniejsza rozmiar tablicy o 1 -- w przeciwnym razie odrzuca.
      Zwraca nowy rozmiar (którego wartosc jest o 1 wieksza niz indeks ostatniego elementu tablicy).
     */
    public int decSize() {
        // On an empty array this throws IllegalArgumentException through setSize(-1).
        int newSize = getSize() - 1;
        setSize(newSize);
        return newSize;
    }

    /**
      Odpowiedzialna za sprawdzanie czy index jest poprawny.
     */    
    public boolean isIndexCorrect(int index){
        if (index >= 0 && index < getSize())
            return true;
        else
            return false;
    }

    /**
      Dodaje element na koniec listy. Zwraca indeks elementu.
     */
    public int add(int value){
        int i = getSize();
        setSize(i+1);
        put(i, value);
        return i;
    }

    /**
      Usuwa z tablicy element pod podanym indeksem -- w przeciwnym razie odrzuca.
      Zwraca usuniety element tablicy.
     */
    public int remove(int index){
        // get checks the index before anything is shifted.
        int result = get(index);
        int c = getSize();
        for(int i = index+1; i<c; i++)
            put(i-1, get(i));
        setSize(c-1);
        return result;
    }

    /**
      Wstawia obiekt podanego indeksu do tablicy, przesuwajac elementy o
      indeksach wiekszych lub rownych indeksowi o jedna pozycje w gore.
     */
    public void insert(int index, int value){
        // The size grows first so that put at the new last index passes checkBounds. An index
        // equal to the old size appends.
        setSize(getSize()+1);
        for(int i = getSize()-1; i>index; i--)
            put(i, get(i-1));
        put(index,value);
    }

    /**
      Przemieszcza element tablicy z pozycji src na pozycje dst -- w przeciwnym
      razie odrzuca.
     */
    public void move(int src, int dst){
        // dst is checked against the size while src is still present.
        checkBounds(dst);
        int o = remove(src);
        insert(dst, o);
    }

    /**
      Kopiuje obiekty z tablicy.
      @param array Tablica ze ktorej obiekty maja zostac skopiowane.
     */
    public void copyFrom(int[] array){
        int size = array.length;
        // The buffer must be resized before arraycopy writes into it.
        setSize(size);
        System.arraycopy(array, 0, this.array, 0, size);
    }
	
    public void copyFrom(ReadOnlyIntArray array) {
        array.copyTo(this);
    }
	
    /**
     * Sorts the inclusive range l..r in ascending order, using the middle element as pivot.
     */
    private void qsort(int l, int r){
        if (l >= r)
            return;
        int i = l;
		int j = r;
		int x = get((l+r)>>1);
		do{
            while (get(i)<x)
		        i++;
			while (x<get(j))
                j--;
			if (i<=j){
                int y=get(i);
				put(i,get(j));
				put(j,y);
				i++;
				j--;
			}
        }while (i<=j);
        if (l<j) qsort(l,j);
		if (i<r) qsort(i,r);
    }

    public void sort(){
        // An empty array calls qsort(0, -1), which returns at once.
        qsort(0, getSize()-1);
    }
	
    public void sort(int l, int r){
        qsort(l,r);
    }
}

package qline.basics;

/**
 * <p>Array. Dodaje do <code>ReadOnlyArray</code> metody modyfikujące.</p>
 */
public final class Array extends ReadOnlyArray
{

    /**
     * <p>Minimalna długość (tj. taka, do której nie będzie obniżana długość
     * wewnętrznej tablicy).</p>
     */
    private final static int MIN_LENGTH = 8;

    /**
     * <p>Aktualna liczba elementów.</p>
     */
    private int p_size = 0;

    /**
     * <p>Rzeczywisty buffor, zawierający elementy. Tablica ta ma zawsze
     * conajmniej <code>size</code> pozycji. Pozycje od <code>size</code> do
     * <code>array.length - 1</code> mogą zawierać wartości niezainicjowane lub
     * elementy usunięte.</p>
     */
    private Object[] p_array = new Object[MIN_LENGTH];

    /**
     * (Konstruktor) - Puste.
     */
    public Array() {}

    /**
     * (Konstruktor) - Ze źródła.
     */
    public Array(Object array) {
        // Starts from the empty MIN_LENGTH buffer, then copyFrom resizes it to the source length.
        this();
        copyFrom(array);
    }

    /**
     * (Konstruktor) - Kopiujący.
     */
    public Array(ReadOnlyArray array) {
        this();
        copyFrom(array);
    }

    /**
     * <p>Buduje tablicę jednoelementową.</p>
     *
     * @param obj Element.
     *
     * @return Tablica.
     */
    public static Array createOneElementArray(Object obj) {
        Array arr = new Array();
        arr.add(obj);
        return arr;
    }

    /**
     * <p>Buduje tablicę jednoelementową.</p>
     *
     * @param obj Element.
     *
     * @return Tablica.
     */
    public static Array createArray(Object obj) {
        return createOneElementArray(obj);
    }

    /** Builds an array of the given elements, in their order. */
    public static Array createArray(Object[] objs) {
        return new Array((Object) objs);
    }

    /**
     * <p>Buduje tablicę dwuelementową.</p>
     *
     * @param obj1 Element 1.
     * @param obj2 Element 2.
     *
     * @return Tablica.
     */
    public static Array createArray(Object obj1, Object obj2) {
        // Elements are appended in argument order, so obj1 ends at index 0.
        Array arr = new Array();
        arr.add(obj1);
        arr.add(obj2);
        return arr;
    }

    /**
     * <p>Buduje tablicę do trzech elementów.</p>
     *
     * @param obj1 Element 1.
     * @param obj2 Element 2.
     * @param obj3 Element 3.
     *
     * @return Tablica.
     */
    public static Array createArray(Object obj1, Object obj2, Object obj3) {
        Array arr = new Array();
        arr.add(obj1);
        arr.add(obj2);
        arr.add(obj3);
        return arr;
    }

    /**
     * <p>Buduje tablicę do czterech elementów.</p>
     *
     * @param obj1 Element 1.
     * @param obj2 Element 2.
     * @param obj3 Element 3.
     * @param obj4 Element 4.
     *
     * @return Tablica.
     */
    public static Array createArray(Object obj1, Object obj2, Object obj3,
            Object obj4) {
        Array arr = new Array();
        arr.add(obj1);
        arr.add(obj2);
        arr.add(obj3);
        arr.add(obj4);
        return arr;
    }

    /**
     * <p>Buduje tablicę do pięciu elementów.</p>
     *
     * @param obj1 Element 1.
     * @param obj2 Element 2.
     * @param obj3 Element 3.
     * @param obj4 Element 4.
     * @param obj5 Element 5.
     *
     * @return Tablica.
     */
    public static Array createArray(Object obj1, Object obj2, Object obj3,
            Object obj4, Object obj5) {
        Array arr = new Array();
        arr.add(obj1);
        arr.add(obj2);
        arr.add(obj3);
        arr.add(obj4);
        arr.add(obj5);
        return arr;
    }

    /**
     * <p>Buduje tablicę do sześciu elementów.</p>
     *
     * @param obj1 Element 1.
     * @param obj2 Element 2.
     * @param obj3 Element 3.
     * @param obj4 Element 4.
     * @param obj5 Element 5.
     * @param obj6 Element 6.
     *
     * @return Tablica.
     */
    public static Array createArray(Object obj1, Object obj2, Object obj3,
            Object obj4, Object obj5, Object obj6) {
        Array arr = new Array();
        arr.add(obj1);
        arr.add(obj2);
        arr.add(obj3);
        arr.add(obj4);
        arr.add(obj5);
        arr.add(obj6);
        return arr;
    }

    /**
     * <p>Buduje tablicę do siedmiu elementów.</p>
     *
     * @param obj1 Element 1.
     * @param obj2 Element 2.
     * @param obj3 Element 3.
     * @param obj4 Element 4.
     * @param obj5 Element 5.
     * @param obj6 Element 6.
     * @param obj7 Element 7.
     *
     * @return Tablica.
     */
    public static Array createArray(Object obj1, Object obj2, Object obj3,
            Object obj4, Object obj5, Object obj6, Object obj7) {
        Array arr = new Array();
        arr.add(obj1);
        arr.add(obj2);
        arr.add(obj3);
        arr.add(obj4);
        arr.add(obj5);
        arr.add(obj6);
        arr.add(obj7);
        return arr;
    }

    /**
     * <p>Podaje aktualny rozmiar tabeli.</p>
     *
     * @return Aktualny rozmiar tabeli.
     */
    public int getSize() {
        return p_size;
    }

    /**
     * <p>Ustawia rozmiar tabeli.</p>
     *
     * @param newSize Nowy rozmiar.
     */
    public void setSize(int newSize) {
        // Growth: past capacity the new length is (newSize - 1) * 2, e.g. size 9 on an 8-slot
        // buffer gives 16. Shrinking happens only when newSize is a quarter of capacity or less,
        // to twice newSize, e.g. capacity 64 and size 16 gives 32. Between these the buffer length
        // is kept.
        if (newSize < 0) {
            throw new IllegalArgumentException("Illegal size: " + newSize);
        } else if (newSize > p_array.length) {
            // zwiekszenie tablicy
            rawSetSize(newSize, (newSize - 1) * 2);
        } else if ((newSize * 4) <= p_array.length) {
            // zmniejszenie tablicy
            rawSetSize(newSize, newSize * 2);
        } else {
            // zmiana liczby elementow bez zmiany dlugosci tablicy
            rawSetSize(newSize, p_array.length);
        }
    }

    /**
     * <p>Plumbing dla przydzialu pamieci.
     */
    private void rawSetSize(int newSize, int newLength) {
        // Capacity never drops below MIN_LENGTH. E.g. shrinking to 1 element requests 2 slots but
        // keeps 8.
        if (newLength < MIN_LENGTH) {
            newLength = MIN_LENGTH;
        }
        // When the buffer is reused, slots from newSize up to the old size are nulled so removed
        // elements stay unreachable.
        if (newLength == p_array.length) {
            // tylko czysczenie skasowanych elementow
            for (int i = newSize; i < p_size; i++) {
                p_array[i] = null;
            }
        } else {
            // przydzial nowej tablicy
            Object[] newArray = new Object[newLength];
            // Only surviving elements are copied: the smaller of the old and new size. The rest of
            // the new buffer is already null.
            System.arraycopy(p_array, 0, newArray, 0, Math.min(p_size, newSize));
            p_array = newArray;
        }
        // Size is updated last because the clearing loop above needs the old p_size.
        p_size = newSize;
    }

    /**
     * <p>Sprawdza prawidłowość indeksu.</p>
     *
     * @param index Indeks.
     */
    private void checkBounds(int index) {
        // Valid indices are 0 to size - 1. Buffer slots beyond size are not addressable.
        if ((index < 0) || (index >= p_size)) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    /**
     * <p>Zapisuje element o zadanym indeksie. Jeżeli indeks jest poza
     * zakresem, rzuca wyjątek wyjścia poza zakres tablicy.</p>
     *
     * @param index Indeks pola do ustawienia.
     *
     * @param value Wartość.
     */
    public void put(int index, Object value) {
        // put never extends the array. Use add or setSize first.
        checkBounds(index);
        p_array[index] = value;
    }

    /**
     * <p>Pobiera element o zadanym indeksie.</p>
     *
     * @param index Indeks pola do pobrania.
     *
     * @return Wartość obiektu.
     */
    public Object get(int index) {
        checkBounds(index);
        return p_array[index];
    }

    /**
     * <p>Powieksza rozmiar tablicy o 1 i zwraca nowy rozmiar.</p>
     *
     * @return Nowy rozmiar.
     */
    public int incSize() {
        int newSize = getSize() + 1;
        setSize(newSize);
        return newSize;
    }

    /**
     * <p>Pomniejsza rozmiar tablicy o 1 i zwraca nowy rozmiar.</p>
     *
     * @return Nowy rozmiar.
     */
    public int decSize() {
        // On an empty array the new size is -1 and setSize throws IllegalArgumentException.
        int newSize = getSize() - 1;
        setSize(newSize);
        return newSize;
    }

    /**
     * <p>Sprawdza prawidlowosc zadanego indeksu.</p>
     *
     * @return
     * <ul>
     *     <li><b><code>true</code></b> - Indeks poprawny.</li>
     *     <li><b><code>false</code></b> - Indeks niepoprawny.</li>
     * </ul>
     */
    public boolean isIndexCorrect(int index) {
        if ((index < 0) || (index >= getSize())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * <p>Dodaje do tablicy nowa pozycje i zwraca jej indeks. Tj. wartosc, ktora
     * nalezy wyjac z funkcji zapisujacej dane argumenty, aby wywolac nastepnie
     * funkcje <code>get</code> i otrzymac poprzednio dodana pozycjie.</p>
     *
     * @return Indeks nowej pozycji.
     */
    public int add(Object value) {
        // Grows first so that put's bounds check accepts index i.
        int i = getSize();
        setSize(i + 1);
        put(i, value);
        return i;
    }

    /**
     * <p>Usuwa z tabeli pozycje o zadanym indeksie, przesuwajac wszystkie
     * nastepne pozycje o 1.</p>
     *
     * @param index Indeks usuwanej pozycji
     *
     * @return Wartosc usunieta.
     */
    public Object remove(int index) {
        // get checks bounds before anything is shifted, so an invalid index leaves the array
        // unchanged.
        Object result = get(index);
        int c = getSize();

        // Shifts left. E.g. removing index 1 of [a, b, c] gives [a, c], and setSize then clears
        // the last slot.
        for (int i = index + 1; i < c; i++) {
            // przesuniecie pojedynczej pozycji
            put(i - 1, get(i));
        }
        setSize(c - 1);
        return result;
    }

    /**
     * <p>Metoda usuwa znaleziony obiekt (Java style)</p>
     * @param o
     */
    public void remove(Object o) {
        remove(find(o));
    }

    /**
     * <p>Powiaksza tablice o jedna pozycje i wstawia tam wartosc na zadanej
     * pozycji.</p>
     *
     * @param index Indeks, pod ktorym ma byc zapisana nowa wartosc.
     *
     * @param value Nowa wartosc.
     */
    public void insert(int index, Object value) {
        // Grows first, then shifts right from the end so that no element is overwritten before it
        // is copied. An index equal to the old size appends.
        setSize(getSize() + 1);
        for (int i = getSize() - 1; i > index; i--) {
            put(i, get(i - 1));
        }
        put(index, value);
    }

    /**
     * <p>Przenosi element z jednej pozycji w tabeli na druga.</p>
     *
     * @param src Źródłowa pozycja.
     * @param dst Pozycja docelowa.
     *
     * @exception ArrayIndexOutOfBoundsException Gdy pozycja docelowa jest
     * mniejsza od 0 lub nie mniejsza niz rozmiar tabeli.
     */
    public void move(int src, int dst) {
        // dst must be an existing index before removal. src is checked by remove.
        checkBounds(dst);
        Object o = remove(src);
        insert(dst, o);
    }

    /**
     * <p>Dodaje do tablicy nowa pozycje i zwraca jej indeks. Tj. wartosc, ktora
     * nalezy wyjac z funkcji zapisujacej dane argumenty, aby wywolac nastepnie
     * funkcje <code>get</code> i otrzymac poprzednio dodana pozycjie.</p>
     *
     * @param value Wartość podana jako <code>double</code>.
     *
     * @return Indeks nowej pozycji.
     */
    public int add(double value){
        // Boxed as Double. The int, long and boolean variants below box the same way.
        return add(new Double(value));
    }

    /**
     * <p>Dodaje do tablicy nowa pozycje i zwraca jej indeks. Tj. wartosc, ktora
     * nalezy wyjac z funkcji zapisujacej dane argumenty, aby wywolac nastepnie
     * funkcje <code>get</code> i otrzymac poprzednio dodana pozycjie.</p>
     *
     * @param value Wartość podana jako <code>int</code>.
     *
     * @return Indeks nowej pozycji.
     */
    public int add(int value){
        return add(new Integer(value));
    }

    /**
     * <p>Dodaje do tablicy nowa pozycje i zwraca jej indeks. Tj. wartosc, ktora
     * nalezy wyjac z funkcji zapisujacej dane argumenty, aby wywolac nastepnie
     * funkcje <code>get</code> i otrzymac poprzednio dodana pozycjie.</p>
     *
     * @param value Wartość podana jako <code>long</code>.
     *
     * @return Indeks nowej pozycji.
     */
    public int add(long value) {
        return add(new Long(value));
    }

    /**
     * <p>Dodaje do tablicy nowa pozycje i zwraca jej indeks. Tj. wartosc, ktora
     * nalezy wyjac z funkcji zapisujacej dane argumenty, aby wywolac nastepnie
     *  funkcje <code>get</code> i otrzymac poprzednio dodana pozycjie.</p>
     *
     * @param value Wartość podana jako <code>boolean</code>.
     *
     * @return Indeks nowej pozycji.
     */
    public int add(boolean value){
        return add(new Boolean(value));
    }

    /**
     * <p>Zapisuje element o zadanym indeksie.</p>
     *
     * @param index Indeks pola do ustawienia.
     *
     * @param value Wartość do zapisania.
     */
    public void put(int index, int value){
        put(index, new Integer(value));
    }

    /**
     * <p>Zapisuje element o zadanym indeksie.</p>
     *
     * @param index Indeks pola do ustawienia.
     *
     * @param value Wartość do zapisania.
     */
    public void put(int index, long value){
        put(index, new Long(value));
    }

    /**
     * <p>Zapisuje element o zadanym indeksie.</p>
     *
     * @param index Indeks pola do ustawienia.
     *
     * @param value Wartość do zapisania.
     */
    public void put(int index, double value){
        put(index, new Double(value));
    }

    /**
     * <p>Zapisuje element o zadanym indeksie.</p>
     *
     * @param index Indeks pola do ustawienia.
     *
     * @param value Wartość do zapisania.
     */
    public void put(int index, boolean value){
        put(index, new Boolean(value));
    }

    /**
     * <p>Kopiuje zawartość tablicy Javy do pól tablicy.</p>
     *
     * @param array tablica Javy, z której przekopiowywane są dane.
     */
    public void copyFrom(Object array) {
        // Accepts any Java array, including primitive arrays, whose elements reflection returns
        // boxed. A non-array argument throws IllegalArgumentException.
        int size = java.lang.reflect.Array.getLength(array);
        setSize(size);
        for (int i = 0; i < size; i++) {
            put(i, java.lang.reflect.Array.get(array, i));
        }
    }

    /**
     * <p>Kopiuje zawartość zadanej tablicy.</p>
     *
     * @param array Tablica do skopiowania.
     */
    public void copyFrom(ReadOnlyArray array) {
        // The source array writes itself into this one.
        array.copyTo(this);
    }

    /**
     * <p>Sortowanie szybkie fragmentu tablicy od <code>l</code> do
     * <code>r</code>.</p>
     */

    private void qsort(Compare cmp, int l, int r) {
        // Ranges of zero or one element are already sorted.
        if (l >= r) return;
        int i, j;
        Object x, y;
        i = l;
        j = r;
        // The pivot is the middle element by value. E.g. l = 2 and r = 7 give index 9 >> 1 = 4.
        x = get( (l+r) >> 1 );
        do {
            // Each scan stops at an element not less than, or not greater than, the pivot value,
            // which bounds it within the range.
            while (cmp.compare( get(i), x) < 0) {
                i = i + 1;
            }
            while (cmp.compare( x, get(j) ) < 0) {
                j = j - 1;
            }
            // Swaps the out-of-place pair and steps past both. Elements equal to the pivot are
            // swapped too.
            if (i <= j) {
                y = get( i );
                put( i, get(j) );
                put( j , y);
                i = i + 1; j = j - 1;
            }
        } while( i <= j );
        // Recurses on each side that still holds more than one element.
        if (l < j) qsort(cmp, l, j);
        if (i < r) qsort(cmp, i, r);
    }

    /**
     * <p>Procedura sortowania </p>
     * @param cmp porownywarka
     */

    public void sort(Compare cmp) {
        // An empty array gives r = -1, and qsort returns at once.
        qsort(cmp, 0, getSize()-1);
    }

    /**
     * <p>Procedura sortowania </p>
     * @param cmp porownywarka
     * @param l poczatek
     * @param r koniec
     */
    public void sort(Compare cmp, int l, int r) {
        // l and r are inclusive indices.
        qsort(cmp, l, r);
    }

    /**
     * <p>Dopisuje do aktualnej tablicy zawartosc innej tablicy</p>
     * @param arr wskaznik do dopisywanej tablicy
     */
    public void addArray(ReadOnlyArray arr) {
        // Grows first, keeping the original elements at 0 to orgsize - 1, so copyTo writes after
        // them. E.g. 3 elements plus 2 gives size 5.
        int orgsize = getSize();
        setSize(orgsize+arr.getSize());
        arr.copyTo(this, 0, orgsize, arr.getSize());
    }
}

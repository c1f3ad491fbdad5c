package qline.basics;

/**
 * Tablica obiektow tylko do odczytu, z odczytami typowanymi. Podstawa Array, FinalArray i
 * NarrowArray.
 */
public abstract class ReadOnlyArray implements java.io.Serializable {

    public abstract Object get(int index);

    public abstract int getSize();

    /**
      Element albo wartosc domyslna, gdy indeks jest poza tablica lub element jest null.
     */
    public Object get(int index, Object defaultValue) {
        if (index < 0 || index >= getSize()) return defaultValue;
        Object o = get(index);
        return o == null ? defaultValue : o;
    }

    public String getString(int index) {
        return toString(get(index));
    }

    public String getString(int index, String defaultValue) {
        Object o = get(index, null);
        return o == null ? defaultValue : toString(o);
    }

    public int getInt(int index) {
        return (int) toLong(get(index), 0);
    }

    public int getInt(int index, int defaultValue) {
        return (int) toLong(get(index, null), defaultValue);
    }

    public long getLong(int index) {
        return toLong(get(index), 0);
    }

    public long getLong(int index, long defaultValue) {
        return toLong(get(index, null), defaultValue);
    }

    public double getDouble(int index) {
        return toDouble(get(index), 0);
    }

    public ReadOnlyRecord getRecord(int index) {
        return (ReadOnlyRecord) get(index);
    }

    public FinalRecord getFinalRecord(int index) {
        ReadOnlyRecord r = getRecord(index);
        return r == null ? null : r.makeFinal();
    }

    public ReadOnlyArray getArray(int index) {
        return (ReadOnlyArray) get(index);
    }

    public FinalArray makeFinal() {
        return new FinalArray(this);
    }

    /**
      Indeks pierwszego elementu rownego obj albo -1.
     */
    public int find(Object obj) {
        for (int i = 0; i < getSize(); i++)
            if (Compare.isEqual(get(i), obj)) return i;
        return -1;
    }

    /**
      Wyszukiwanie binarne w tablicy posortowanej wg cmp: indeks pierwszego elementu nie
      mniejszego niz key, albo getSize(), gdy takiego nie ma.
     */
    public int qsearch(Compare cmp, Object key) {
        int l = 0, r = getSize();
        while (l < r) {
            int m = (l + r) >> 1;
            if (cmp.compare(get(m), key) < 0) l = m + 1;
            else r = m;
        }
        return l;
    }

    /**
      Dopisuje elementy tej tablicy na koniec dst.
     */
    public void appendTo(Array dst) {
        for (int i = 0; i < getSize(); i++)
            dst.add(get(i));
    }

    /**
      Nowa tablica: te elementy i obj na koncu.
     */
    public FinalArray append(Object obj) {
        Array a = new Array(this);
        a.add(obj);
        return a.makeFinal();
    }

    /**
      Nowa tablica: te elementy, a po nich elementy arr.
     */
    public FinalArray appendArray(ReadOnlyArray arr) {
        Array a = new Array(this);
        arr.appendTo(a);
        return a.makeFinal();
    }

    /**
      dst staje sie kopia tej tablicy.
     */
    public void copyTo(Array dst) {
        dst.setSize(getSize());
        copyTo(dst, 0, 0, getSize());
    }

    /**
      Kopiuje len elementow od srcOfs do dst od dstOfs, powiekszajac dst w razie potrzeby.
     */
    public void copyTo(Array dst, int srcOfs, int dstOfs, int len) {
        if (dst.getSize() < dstOfs + len) dst.setSize(dstOfs + len);
        for (int i = 0; i < len; i++)
            dst.put(dstOfs + i, get(srcOfs + i));
    }

    public void copyTo(Object[] dst) {
        for (int i = 0; i < getSize(); i++)
            dst[i] = get(i);
    }

    /**
      Porownanie element po elemencie.
     */
    public boolean compare(ReadOnlyArray a) {
        return a.getSize() == getSize() && compare(a, getSize());
    }

    /**
      Czy pierwsze len elementow obu tablic jest rownych (obie musza je miec).
     */
    public boolean compare(ReadOnlyArray a, int len) {
        if (a.getSize() < len || getSize() < len) return false;
        for (int i = 0; i < len; i++)
            if (!Compare.isEqual(get(i), a.get(i))) return false;
        return true;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < getSize(); i++)
            sb.append(' ').append(get(i)).append(';');
        return sb.append(" }").toString();
    }

    /**
      Napis jak jest, inna wartosc przez toString, null jako null.
     */
    static String toString(Object o) {
        if (o == null || o instanceof String) return (String) o;
        return o.toString();
    }

    /**
      Liczba, Boolean (1/0) albo napis z liczba calkowita; null daje wartosc domyslna.
     */
    static long toLong(Object o, long defaultValue) {
        if (o == null) return defaultValue;
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Boolean) return ((Boolean) o).booleanValue() ? 1 : 0;
        return Long.parseLong(o.toString().trim());
    }

    static double toDouble(Object o, double defaultValue) {
        if (o == null) return defaultValue;
        if (o instanceof Number) return ((Number) o).doubleValue();
        return Double.parseDouble(o.toString().trim());
    }
}

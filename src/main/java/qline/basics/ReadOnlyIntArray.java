package qline.basics;

/**
 * Tablica liczb int tylko do odczytu. Podstawa IntArray i FinalIntArray.
 */
public abstract class ReadOnlyIntArray {

    public abstract int get(int index);

    public abstract int getSize();

    public FinalIntArray makeFinal() {
        return new FinalIntArray(this);
    }

    /**
      Indeks pierwszego elementu rownego value albo -1.
     */
    public int find(int value) {
        for (int i = 0; i < getSize(); i++)
            if (get(i) == value) return i;
        return -1;
    }

    /**
      Wyszukiwanie binarne w tablicy rosnacej: indeks pierwszego elementu nie mniejszego niz
      value, albo getSize().
     */
    public int qsearch(int value) {
        int l = 0, r = getSize();
        while (l < r) {
            int m = (l + r) >> 1;
            if (get(m) < value) l = m + 1;
            else r = m;
        }
        return l;
    }

    public void copyTo(int[] dst) {
        for (int i = 0; i < getSize(); i++)
            dst[i] = get(i);
    }

    /**
      dst staje sie kopia tej tablicy.
     */
    public void copyTo(IntArray dst) {
        dst.setSize(getSize());
        for (int i = 0; i < getSize(); i++)
            dst.put(i, get(i));
    }

    public boolean compare(ReadOnlyIntArray a) {
        if (a.getSize() != getSize()) return false;
        for (int i = 0; i < getSize(); i++)
            if (get(i) != a.get(i)) return false;
        return true;
    }
}

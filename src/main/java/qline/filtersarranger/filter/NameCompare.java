package qline.filtersarranger.filter;

import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.ReadOnlyArray;

// comparator do dwóch tablic: nazwy pól i ich numerów, 
// porównuje elementy nazw (String), ale sortuje numery (Integer)
// gdy tablice ids są posortowane to obiekty tej klasy mogą być użyte
// do znajdowania tablic ustawionych w kolejności alfabetycznej

public class NameCompare extends Compare {
    private ReadOnlyArray names;

    private Array index;

    /**
     * index holds 0..n-1 sorted by name; sortByIndex reorders any parallel array the same way.
     */
    public NameCompare(ReadOnlyArray names) {
        this.names = names;
        createNumberArray();
    }

    private void createNumberArray() {
        Array a = new Array();
        for (int i = 0; i < names.getSize(); ++i) {
            a.add(new Integer(i));
        }
        index = a;
        index.sort(this);
    }

    /**
     * names ["b","a"] and ids [7,9] give index [1,0] and result [9,7]. src needs at least as many
     * entries as names.
     */
    public ReadOnlyArray sortByIndex(ReadOnlyArray src) {
        Array a = new Array();
        for (int i = 0; i < index.getSize(); ++i) {
            a.add(null);
        }
        for (int i = 0; i < index.getSize(); ++i) {
            a.put(i, src.get(index.getInt(i)));
        }
        return a.makeFinal();
    }

    /**
     * Case-sensitive compareTo, reduced to -1, 0 or 1; a null name goes to compNull.
     */
    public int compare(Object ll, Object rr) {
        String l = names.getString(((Integer) ll).intValue());
        String r = names.getString(((Integer) rr).intValue());
        if (l != null && r != null) {
            int compres = l.compareTo(r);
            if (compres > 0) {
                compres = 1;
            } else if (compres < 0) {
                compres = -1;
            }
            return compres;
        } else return compNull(l, r);

    }

}

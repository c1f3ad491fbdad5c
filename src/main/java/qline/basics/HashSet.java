package qline.basics;

/**
  Klasa implementuje zbiory z mozliwoscia przypisywania obiektom typu Object,
  oraz testowania przynaleznosci do zbioru. Zapewnia podstawowe operacje na
  zibiorach.
 */
public class HashSet {

    /**
      Hashtable.
     */
    private HashTable ht;

    public HashSet() {
        ht = new HashTable();
    }

    /**
      Wykonuje kopie zawartosci glebokosci 1.
     */
    public HashSet(HashSet hs) {
        // Only the table is copied. The element objects are shared.
        ht = new HashTable(hs.ht);
    }
    
    /**
      Konstruuje HashSet zawierajacy elementy tablicy elems.
     */
    public HashSet(ReadOnlyArray elems) {
        this();
        for (int i = 0; i < elems.getSize(); i++) {
            add(elems.get(i));
        }
    }
    
    /**
      Zwraca liczbe elementow w p.
     */
    public int getSize() {
        return ht.getSize();
    }

    /**
      Usuwa zawartosc p.
     */
    public void clear() {
        ht.clear();
    }

    /**
      Zwraca elementy p.
     */
    public FinalArray getElements() {
        return ht.getKeys();
    }

    /**
      Dodaje element do p.
     */
    public void add(Object elem) {
        // A non-null marker is stored because HashTable.put with a null value removes the key
        // instead.
        ht.put(elem, HashTable.NULL_OBJECT);
    }

    /**
      Usuwa element z p.
     */
    public void remove(Object elem) {
        // java.util.Hashtable rejects null keys, so a null element throws NullPointerException
        // here and in add and contains.
        ht.remove(elem);
    }

    /**
      Sprawdza czy element nalezy do p - zwraca true jesli tak lub false jesli nie. 
     */
    public boolean contains(Object elem) {
        return ht.containsKey(elem);
    }
    
    /**
      Przecina p z hs.
     */
    public void intersectWith(HashSet hs) {
        // getElements returns a separate array, so removing during this loop does not disturb the
        // iteration.
        FinalArray elems = getElements();
        for(int i = 0; i < elems.getSize(); i++) {
            Object elem = elems.get(i);
            if(! hs.contains(elem)) {
                remove(elem);
            }
        }
    }
    
    /**
      Dodaje do zbioru p elementy hs.
     */
    public void sum(HashSet hs) {
        FinalArray elems = hs.getElements();
        sum(elems);
    }
    
    /**
      Dodaje do zbioru p elementy tablicy elems.
     */
    public void sum(FinalArray elems) {
        for(int i = 0; i < elems.getSize(); i++) {
            Object elem = elems.get(i);
            // Adding an element already present leaves the set unchanged.
            if(! contains(elem)) {
                add(elem);
            }
        }
    }
}

package qline.basics;

import java.util.Enumeration;
import java.util.Hashtable;

/**
  Klasa implementuje tablice typu HashTable
 */
public class HashTable {
	
    /**
      Obiekt specjalny przedstawiajacy null w postaci obiektu.
     */
    public static final Object NULL_OBJECT = new Object();

    /**
      Hashtable.
     */
    private Hashtable ht;

    public HashTable() {
        // Initial capacity is 9.
        ht = new Hashtable(9);
    }
	
    /**
      Wykonuje kopie zawartosci glebokosci 1.
     */
    public HashTable(HashTable ht) {
        // The clone is shallow: keys and values are shared with the source.
        this.ht = (Hashtable)ht.ht.clone();
    }
	
    /**
      Pobiera wartosc z tablicy ht.
     */
    public Object get(Object key) {
        if(key == null) Basic.error("null nie może być kluczem");
        return ht.get(key);
    }
	
    /**
      Specjalizacja get dla wartosci Integer.
     */
    public int getInt(Object key) {
        // An absent key makes this throw NullPointerException. A value that is not a Number throws
        // ClassCastException.
        return ((Number) ht.get(key)).intValue();
    }
	
    /**
      Specjalizacja get dla wartosci Long.
     */
    public long getLong(Object key) {
        return ((Number) ht.get(key)).longValue();
    }
	
    /**
      Dodaje wpis do tablicy ht. Zwraca poprzednio istniejaca wartosc.
     */
    public Object put(Object key, Object value) {
	// Storing null removes the key instead, so the table never holds null values. Either branch
	// returns the previous value.
	if(value == null)
            return ht.remove(key);
            else
        return ht.put(key, value);
    }

    /**
    Specjalizacja put dla wartosci Integer.
     */
    public Object put(Object key, int value) {
        return put(key, new Integer(value));
    }

    /**
      Specjalizacja put dla wartosci Long.
     */
    public Object put(Object key, long value) {
	return put(key, new Long(value));
    }

    public int getSize() {
        return ht.size();
    }

    public Object remove(Object key) {
        return ht.remove(key);
    }

    public boolean containsKey(Object key) {
        return ht.containsKey(key);
    }

    /**
      Zamienia enumeracje na tablice.
     */
    private FinalArray enumerationToArray(Enumeration e) {
        Array a = new Array();
        // The order follows Hashtable enumeration, not insertion order.
        while (e.hasMoreElements())
            a.add(e.nextElement());
        return a.makeFinal();
    }

    public FinalArray getKeys() {
        return enumerationToArray(ht.keys());
    }

    public FinalArray getValues() {
        return enumerationToArray(ht.elements());
    }

    public void clear() {
        ht.clear();
    }
}

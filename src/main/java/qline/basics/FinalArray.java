/*
 * Holds an immutable copy of an object array whose hash is computed once at construction from the
 * elements' hash codes. Every constructor copies its source into a private array and then calls
 * countHashCode, so equals can reject on a hash mismatch before falling back to the inherited
 * compare.
 */
package qline.basics;

/**
  Niezmienna tablica obiektow z zapamietanym hashCode.
 */
public final class FinalArray extends ReadOnlyArray {

    /**
      Pusta tablica.
     */
    public static final FinalArray ZERO = new FinalArray();

    /**
      Zwraca tablice jako FinalArray, kopiujac ja tylko gdy nie jest juz FinalArray.
     */
    public static FinalArray makeFinal(ReadOnlyArray array) {
        // An existing FinalArray is returned as is, so the static makeFinal copies only other
        // ReadOnlyArray kinds; null is not an instance of anything and reaches the null check
        // below.
        if (array instanceof FinalArray)
            return (FinalArray) array;
        if (array == null)
            return null;
        return new FinalArray(array);
    }

    private Object[] array;
    private int hashCode;

    private FinalArray() {
        array = new Object[0];
        countHashCode();
    }

    /**
      Zrobienie kopii.
     */
    public FinalArray(ReadOnlyArray a) {
        array = new Object[a.getSize()];
        a.copyTo(array);
        countHashCode();
    }

    public FinalArray(Object javaArray, int ofs, int len) {
        array = new Object[len];
        // System.arraycopy rejects a non-array source, an out-of-range ofs or len, and primitive
        // arrays, which cannot be stored into Object[].
        System.arraycopy(javaArray, ofs, array, 0, len);
        countHashCode();
    }

    public FinalArray(Object javaArray) {
        this(javaArray,0, java.lang.reflect.Array.getLength(javaArray));
    }

    public Object get(int index) {
        return array[index];
    }
    public int getSize() {
        return array.length;
    }

    public FinalArray makeFinal() {
        return this;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof FinalArray))
            return false;
        FinalArray p = (FinalArray) obj;
        if (hashCode != p.hashCode)
            return false;
        return compare(p);
    }

    private void countHashCode() {
        hashCode = 435216452;
        for(int i = 0; i<array.length; i++){
            Object elem = array[i];
            int hc = elem==null? 64522323: elem.hashCode();
            // Element hash codes are read only once, here; e.g. a single null element gives
            // 435216452 * 5636445 + 64522323, wrapping on int overflow.
            hashCode = hashCode * 5636445 + hc; 
        }       
    }
	
    public int hashCode() {
        return hashCode;
    }
}

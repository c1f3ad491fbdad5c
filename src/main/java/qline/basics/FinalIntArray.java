/*
 * Holds an immutable copy of an int array with a hash computed once at construction; equals
 * compares cached hashes before the inherited compare, and the static makeFinal copies only arrays
 * that are not already FinalIntArray.
 */
package qline.basics;

/**
  Niezmienna tablica liczb int z zapamietanym hashCode.
 */
public final class FinalIntArray extends ReadOnlyIntArray {

    /**
      Pusta tablica.
     */
    public static final FinalIntArray ZERO = new FinalIntArray();

    /**
      Zwraca tablice jako FinalIntArray, kopiujac ja tylko gdy nie jest juz FinalIntArray.
     */
    public static FinalIntArray makeFinal(ReadOnlyIntArray array) {
        if (array instanceof FinalIntArray)
            return (FinalIntArray) array;
        if (array == null)
            return null;
        return new FinalIntArray(array);
    }

    private int[] array;
    private int hashCode;

    private FinalIntArray() {
        array = new int[0];
        countHashCode();
    }

    /**
      Zrobienie kopii.
     */
    public FinalIntArray(ReadOnlyIntArray a) {
        array = new int[a.getSize()];
        a.copyTo(array);
        countHashCode();
    }

    public FinalIntArray(int[] javaArray, int ofs, int len) {
        array = new int[len];
        // Throws if ofs or len falls outside javaArray; because the values are copied, later
        // changes to javaArray do not reach this instance.
        System.arraycopy(javaArray, ofs, array, 0, len);
        countHashCode();
    }

    public FinalIntArray(int[] javaArray) {
        // For an int[] this length equals javaArray.length, so the whole array is copied.
        this(javaArray,0, java.lang.reflect.Array.getLength(javaArray));
    }

    public int get(int index) {
        return array[index];
    }
    public int getSize() {
        return array.length;
    }

    public FinalIntArray makeFinal() {
        return this;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof FinalIntArray))
            return false;
        FinalIntArray p = (FinalIntArray) obj;
        if (hashCode != p.hashCode)
            return false;
        return compare(p);
    }

    private void countHashCode() {
        hashCode = 435216452;
        for(int i = 0; i<array.length; i++){
            // Values are added raw, so [1] hashes to 435216452 * 5636445 + 1 with int wraparound;
            // order matters, so [1, 2] and [2, 1] usually differ.
            hashCode = hashCode * 5636445 + array[i]; 
        }       
    }
	
    public int hashCode() {
        return hashCode;
    }
}

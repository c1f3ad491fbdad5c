/*
 * Implements an immutable singly linked list where each node caches its length and hash, and the
 * shared ZERO node (length 0, no value, no sufix) ends every list. Nodes are not changed once
 * returned, so operations build new head nodes and share existing tails: append copies only the
 * prefix and links it to the given sufix, while getSufix just walks the chain.
 */
package qline.basics;

public final class FinalList {
    public static final FinalList ZERO = new FinalList();
    private int length;
    private int hashCode;
    private Object value;
    private FinalList sufix;

    private FinalList(){
        hashCode = 254655654;
    }

    public FinalList(Object value){
        this(value, ZERO);
    }

    public FinalList(Object value, FinalList sufix){
        if (sufix == null)
            throw new IllegalArgumentException("Sufix nie jest listą!");
        this.value = value;
        this.sufix = sufix;
        length = sufix.length+1;
        int valueHashCode;
        if(value==null)
            valueHashCode = 424356454;
        else
            valueHashCode = value.hashCode();
        // The hash folds in the tail's cached hash, e.g. [null] gives 424356454 * 527839057 +
        // 254655654 (ZERO's hash), wrapping on overflow.
        hashCode = valueHashCode * 527839057 + sufix.hashCode();
    }

    public boolean equals(Object obj){
        if (this == obj)
            return true;
        if (!(obj instanceof FinalList))
            return false;
        FinalList l = this;
        FinalList r = (FinalList) obj;
        if (l.hashCode != r.hashCode)
            return false;
        if (l.length != r.length)
            return false;
        // Lengths already match, so both chains reach a length-0 node together.
        while (l.length>0){
            if (l.value == null ? r.value != null : !l.value.equals(r.value))
                return false;
            l = l.sufix;
            r = r.sufix;
        }
        return true;
    }

    public int hashCode() {
            return hashCode;
    }
    
    /**
     * Precondition: 1 <= prefixLength <= length. The new nodes come from the private constructor,
     * so their hashes are unset until countHashCodes runs; e.g. [a, b, c] with prefixLength 2 and
     * sufix [x] yields a(3) -> b(2) -> x.
     */
    private FinalList rawAppend(int prefixLength, FinalList sufix){
        FinalList result = new FinalList();
        FinalList dst = result;
        FinalList src = this;
        dst.value = value;
        dst.length = prefixLength + sufix.length;
        while (--prefixLength > 0){
            dst.sufix = new FinalList();
            src = src.sufix;
            dst = dst.sufix;
            dst.value = src.value;
            dst.length = prefixLength + sufix.length;
        }
        dst.sufix = sufix;
        result.countHashCodes(result.length - sufix.length);
        return result;
    }

    /**
      Liczy hashCode dla count poczatkowych elementow tak samo jak konstruktor.
     */
    private void countHashCodes(int count){
        // Recursing first fills the deepest copied node's hash before its predecessors read
        // sufix.hashCode(); recursion depth equals count.
        if (count > 1)
            sufix.countHashCodes(count - 1);
        int valueHashCode;
        if(value==null)
            valueHashCode = 424356454;
        else
            valueHashCode = value.hashCode();
        hashCode = valueHashCode * 527839057 + sufix.hashCode();
    }

    void testLength(int request){
        if (request < 0 || request > length)
            throw new IllegalArgumentException(
                "Zła żądana długość listy: " + request +
                ", lista ma długość: " + length);
    }

    public FinalList getSufix(int skipLength){
        testLength(skipLength);
        FinalList result = this;
        while (skipLength-- > 0)
            result = result.sufix;
        return result;
    }

    public FinalList getSufix(){
        return getSufix(1);
    }
	
    public FinalList append(int prefixLength, FinalList sufix){
        testLength(prefixLength);
        // prefixLength 0 returns sufix itself, and a whole list with an empty sufix returns this,
        // so both cases avoid copying.
        if (prefixLength == 0)
            return sufix;
        else if (sufix.length == 0 && prefixLength == length)    
            return this;
        else
            return rawAppend(prefixLength, sufix); 
    }

    public FinalList append(FinalList sufix){
        return append(length, sufix);
    }
	
    public FinalList getPrefix(int prefixLength){
        return append(prefixLength, ZERO);
    }

    public int getLength(){
        return length;
    }

    public Object getValue(){
        if (length == 0)
            throw new IllegalStateException("Lista jest pusta!");
        return value;
    }

    public Object getValue(int index){
        return getSufix(index).getValue();
    }

    /**
     * On an empty list this asks for index -1, which testLength rejects with
     * IllegalArgumentException.
     */
    public Object getLastValue(){
        return getValue(length-1);
    }	

    public FinalList remove(Object value){
        // The first element equal to value is dropped: for [a, b, c] removing b meets l = [b, c],
        // copies 3 - 2 = 1 node and links it to [c].
        for (FinalList l = this; l.getLength()>0; l = l.getSufix())
            if(value.equals(l.getValue()))
                return append(getLength()-l.getLength(),l.getSufix());
        return this;
    }

    private FinalList reverse(FinalList reverseSufix){
        if (length == 0)
            return reverseSufix;
        else
            return sufix.reverse(new FinalList(value, reverseSufix));
    }

    public FinalList reverse(){
        if (length<=1)
            return this;
        else
            return reverse(ZERO);
    }
}

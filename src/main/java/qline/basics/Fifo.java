package qline.basics;

/**
 * A simple implementation of a FIFO class - - a First In First Out Array. The FifoElems
 * are pushed to one end of the queue and poped from the other.
 * 
 * 
 */
public class Fifo {

    /** The elements of the FIFO are the 'FifoElem' objects */
    private class FifoElem {
        private Object value;

        private FifoElem next;


        public FifoElem(Object value) {
            this.value = value;
            this.next = null;
        }


        public void setNext(FifoElem next) {
            this.next = next;
        }


        public Object getValue() {
            return value;
        }


        public FifoElem getNext() {
            return next;
        }

    }

    /**
     * first and last are null exactly when count is 0. Emptiness is decided by count, not by the
     * values, so null values can be queued.
     */
    private FifoElem first = null;

    private FifoElem last = null;

    private long count = 0;


    public long getSize() {
        return count;
    }


    public void push(Object value) {
        FifoElem fe = new FifoElem(value);

        if (count == 0) {
            first = fe;
            last = fe;
        }
        else {
            // last is non-null here because count > 0.
            last.setNext(fe);
            last = fe;
        }
        count++;
    }


    /**
     * Pop the FIFO for an objet.
     *  
     */
    public Object pop() {
        if (count == 0) Basic.error("Fifo: Pop from an empty Fifo Buffer!");
        FifoElem fe = first;
        first = first.getNext();
        count--;
        // Clearing last drops the popped element; push tests count, not last, to start a fresh
        // chain.
        if (count == 0) last = null; // no elements - just in case
        return fe.getValue();
    }


    public FinalArray getContents() {
        // Copies in pop order, head first, without removing anything.
        Array result = new Array();
        FifoElem fe = this.first;
        while (fe != null) {
            result.add(fe.getValue());
            fe = fe.getNext();
        }
        return result.makeFinal();

    }
}

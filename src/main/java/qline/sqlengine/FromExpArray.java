/*
 * Typed wrapper over an Array of FromExp kept in FROM clause order; both engines treat index 0 as
 * the table the query runs against.
 */
package qline.sqlengine;

import qline.basics.Array;

public class FromExpArray {
    private Array fromArray = new Array();

    public FromExpArray() {
    }

    public int add(FromExp from) {
        return fromArray.add(from);
    }

    public FromExp get(int index) {
        return (FromExp) fromArray.get(index);
    }

    public int getSize() {
        return fromArray.getSize();
    }

    public String toString() {
        return fromArray.toString();
    }
}

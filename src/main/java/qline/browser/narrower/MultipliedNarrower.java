/*
 * Wraps the child's table in a MultipliedTable with the given multiplier; order, narrow order and
 * needed fields all come unchanged from the child.
 */
package qline.browser.narrower;

import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.database.MultipliedTable;
import qline.database.Table;

public class MultipliedNarrower extends Narrower
{
private int multiplier;

    public MultipliedNarrower(Narrower narrower,int multiplier)
        {
        this.narrower=narrower;
        this.multiplier=multiplier;
        }

    public Table makeTable(Table t)
        {
        return new MultipliedTable(narrower.makeTable(t),multiplier);
        }

    public ReadOnlyArray getInternalOrder()
        {
        return narrower.getInternalOrder();
        }

    public ReadOnlyArray getNarrowOrder(ReadOnlyArray fields)
        {
        return narrower.getNarrowOrder(fields);
        }
    protected final FinalArray getNeededFields()
        {
        // Adds no fields of its own, and being final, subclasses cannot change this.
        return narrower.getNeededFields();
        }
}

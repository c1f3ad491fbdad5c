/*
 * Root of a narrower chain: it has no child, returns the table as given or wrapped in reverse
 * order, adds no order fields and needs no fields.
 */
package qline.browser.narrower;

import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.database.ReverseOrderTable;
import qline.database.Table;

public class BasicNarrower extends Narrower
{
private boolean reverse;

    public void setReverse(boolean reverse)
        {
        // Stores the flag here instead of passing it to a child, so setReverse calls from the
        // chain end at this class.
        this.reverse=reverse;
        }

    public Table makeTable(Table t)
        {
            if(reverse)
                t=new ReverseOrderTable(t);
        return t;
        }

    public ReadOnlyArray getInternalOrder()
        {
        return FinalArray.ZERO;
        }

    public ReadOnlyArray getNarrowOrder(ReadOnlyArray fields)
        {
        return fields;
        }
    protected final FinalArray getNeededFields()
        {
        return FinalArray.ZERO;
        }
}

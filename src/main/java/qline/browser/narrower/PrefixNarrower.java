/*
 * Wraps its child's table in a NarrowTable using a fixed record and the number of narrowing
 * fields, and appends those fields to the child's internal order and needed fields.
 */
package qline.browser.narrower;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.NarrowArray;
import qline.basics.ReadOnlyArray;
import qline.database.NarrowTable;
import qline.database.Table;

public class PrefixNarrower extends Narrower
{
private ReadOnlyArray narrowFields=null;
private FinalRecord narrowRecord=null;


    public PrefixNarrower(Narrower narrower,ReadOnlyArray narrowFields,FinalRecord narrowRecord)
        {
        this.narrower=narrower;
        this.narrowFields=narrowFields;
        this.narrowRecord=narrowRecord;
        }
    public Table makeTable(Table t)
        {
        // Only the count of narrowFields reaches the table; the names themselves serve ordering
        // and needed fields.
        return new NarrowTable(narrower.makeTable(t),narrowRecord,narrowFields.getSize());
        }

    public ReadOnlyArray getInternalOrder()
        {
        Array a=new Array(narrower.getInternalOrder());
        narrowFields.appendTo(a);
        return a;
        }
    public ReadOnlyArray getNarrowOrder(ReadOnlyArray fields)
        {
        return new NarrowArray(narrower.getNarrowOrder(fields),narrowFields.getSize(),fields.getSize()-narrowFields.getSize());
        }

    protected FinalArray getNeededFields()
        {
        return sumFields(narrowFields.makeFinal(),narrower.getNeededFields());
        }
    /**
     * Exposes the record the table is narrowed with.
     */
    public FinalRecord getNarrowRecord()
        {
        return narrowRecord;
        }
}

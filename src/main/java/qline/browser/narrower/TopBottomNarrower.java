/*
 * Wraps its child's table in a TopBottomTable bounded by a top and a bottom record over the
 * narrowing fields, passing the two belong flags and the field count. The narrowing fields are
 * appended to the child's internal order and added to its needed fields.
 */
package qline.browser.narrower;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.NarrowArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.database.Table;
import qline.database.TopBottomTable;

public class TopBottomNarrower extends Narrower
{
private ReadOnlyArray narrowFields;
private FinalRecord topRecord;
private FinalRecord bottomRecord;
private boolean topBelong;
private boolean bottomBelong;

    public TopBottomNarrower(Narrower narrower,ReadOnlyArray narrowFields,ReadOnlyRecord topRecord,ReadOnlyRecord bottomRecord,boolean topBelong,boolean bottomBelong)
        {
        this.narrower=narrower;
        this.narrowFields=narrowFields;
        this.topRecord=topRecord.makeFinal();
        this.bottomRecord=bottomRecord.makeFinal();
        this.topBelong=topBelong;
        this.bottomBelong=bottomBelong;
        }
    /**
     * Shorthand that sets both topBelong and bottomBelong to true.
     */
    public TopBottomNarrower(Narrower narrower,ReadOnlyArray narrowFields,ReadOnlyRecord topRecord,ReadOnlyRecord bottomRecord)
        {
        this(narrower,narrowFields,topRecord,bottomRecord,true,true);
        }
    public Table makeTable(Table t)
        {
        return new TopBottomTable(narrower.makeTable(t),topRecord,bottomRecord,topBelong,bottomBelong,narrowFields.getSize());
        }

    public ReadOnlyArray getInternalOrder()
        {
        Array a=new Array(narrower.getInternalOrder());
        narrowFields.appendTo(a);
        return a;
        }
    public ReadOnlyArray getNarrowOrder(ReadOnlyArray fields)
        {
        // With 4 fields and 1 narrowing field this passes 1 and 3 along with the child's narrow
        // order.
        return new NarrowArray(narrower.getNarrowOrder(fields),narrowFields.getSize(),fields.getSize()-narrowFields.getSize());
        }
    protected FinalArray getNeededFields()
        {
        // Union of the narrowing fields and the child's; duplicates appear once and null from the
        // child gives null.
        return sumFields(narrowFields.makeFinal(),narrower.getNeededFields());
        }
}

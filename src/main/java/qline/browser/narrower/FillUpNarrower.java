/*
 * Wraps the child narrower's table in a FillUpTable built with the given record, leaving every
 * ordering question to the child.
 */
package qline.browser.narrower;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.database.FillUpTable;
import qline.database.Table;

public class FillUpNarrower extends Narrower
{
private FinalRecord insertRecord;

    public FillUpNarrower(Narrower narrower,FinalRecord insertRecord)
        {
        this.narrower=narrower;
        this.insertRecord=insertRecord;
        }

    public Table makeTable(Table t)
        {
        return new FillUpTable(narrower.makeTable(t),insertRecord);
        }

    public ReadOnlyArray getInternalOrder()
        {
        return narrower.getInternalOrder();
        }

    public ReadOnlyArray getNarrowOrder(ReadOnlyArray fields)
        {
        return narrower.getNarrowOrder(fields);
        }
    protected FinalArray getNeededFields()
        {
        // The insert record's field names join the child's needed fields; duplicates collapse and
        // null from either side yields null.
        return sumFields(insertRecord.getFields(),narrower.getNeededFields());
        }
}

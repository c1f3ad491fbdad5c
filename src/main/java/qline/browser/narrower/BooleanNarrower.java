/*
 * Builds its child's table, buffers it and wraps it in a BooleanTable driven by the given
 * validator; ordering passes through to the child unchanged.
 */
package qline.browser.narrower;

import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.database.BooleanRecordValidator;
import qline.database.BooleanTable;
import qline.database.BufferedTable;
import qline.database.Table;

public class BooleanNarrower extends Narrower
{
private BooleanRecordValidator validator;

    public BooleanNarrower(Narrower narrower,BooleanRecordValidator validator)
        {
        this.narrower=narrower;
        this.validator=validator;
        }

    public Table makeTable(Table t)
        {
        return new BooleanTable(new BufferedTable(narrower.makeTable(t),40),validator);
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
        // Needs the validator's fields plus the child's; a name found in both appears once, and
        // null from either side gives null.
        return sumFields(validator.getNeededFields(),narrower.getNeededFields());
        }
}

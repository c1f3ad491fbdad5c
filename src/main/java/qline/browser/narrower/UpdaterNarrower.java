/*
 * Wraps the child's table in an UpdaterTable using the given TableUpdater; ordering and needed
 * fields pass through from the child unchanged.
 */
package qline.browser.narrower;

import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.database.Table;
import qline.database.TableUpdater;
import qline.database.UpdaterTable;

public class UpdaterNarrower extends Narrower
{
private TableUpdater tableUpdater;


    public UpdaterNarrower(Narrower narrower,TableUpdater su)
        {
        this.narrower=narrower;
        this.tableUpdater=su;
        }

    public Table makeTable(Table t)
        {
        return new UpdaterTable(narrower.makeTable(t),tableUpdater);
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
        // Contributes no fields of its own; final, so subclasses keep this.
        return narrower.getNeededFields();
        }
}

/*
 * Wraps the child's table in a SummingTable, which also receives the child narrower itself, the
 * group and sum fields and a base tab name.
 */
package qline.browser.narrower;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.database.SummingTable;
import qline.database.Table;

public class SummingNarrower extends Narrower
{
/*
	Zwraca wyniki grupowane + podsumowywane.
*/
private FinalArray groupFields;
private FinalArray sumFields;
private String baseTabName;

    public SummingNarrower(Narrower narrower,ReadOnlyArray groupFields,ReadOnlyArray sumFields,String baseTabName)
        {
        this.narrower=narrower;
        this.groupFields=groupFields.makeFinal();
        this.sumFields=sumFields.makeFinal();
        this.baseTabName=baseTabName;
        }
    public Table makeTable(Table t)
        {
        return new SummingTable(narrower.makeTable(t),narrower,groupFields,sumFields,baseTabName);
        }
    public ReadOnlyArray getInternalOrder()
        {
        // Reports only the child's order, while getForcedOrder adds the group fields, so
        // Narrower's order lookups include grouping but a parent building on this order sees only
        // the child's.
        Array a=new Array(narrower.getInternalOrder());
        return a;
        }
    public ReadOnlyArray getForcedOrder()
        {
        Array a=new Array(narrower.getInternalOrder());
        groupFields.appendTo(a);
        return a;
        }
    public ReadOnlyArray getNarrowOrder(ReadOnlyArray fields)
        {
        return narrower.getNarrowOrder(fields);
        }
        // Do pól dziecka dochodzą pola grupowania i sumowania.
    protected FinalArray getNeededFields()
        {
        // The inner sumFields argument is the field; the calls are Narrower's static union, where
        // null from the child gives null.
        return sumFields(sumFields(groupFields,sumFields),narrower.getNeededFields());
        }
}

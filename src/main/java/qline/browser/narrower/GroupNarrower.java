/*
 * Wraps its child's table in a GroupTable built from group fields, sum fields and a tab definition
 * block. The group fields are appended to the child's internal order, and all three field lists
 * together make up the needed fields.
 */
package qline.browser.narrower;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.NarrowArray;
import qline.basics.ReadOnlyArray;
import qline.config.TabDefinitionBlock;
import qline.database.GroupTable;
import qline.database.Table;

public class GroupNarrower extends Narrower
{
private FinalArray groupFields;
private FinalArray sumFields;
private TabDefinitionBlock groupTabDef;

    public GroupNarrower(Narrower narrower,ReadOnlyArray groupFields,ReadOnlyArray sumFields,TabDefinitionBlock groupTabDef)
        {
        this.narrower=narrower;
        this.groupFields=groupFields.makeFinal();
        this.sumFields=sumFields.makeFinal();
        this.groupTabDef=groupTabDef;
        }

    public Table makeTable(Table t)
        {
        return new GroupTable(narrower.makeTable(t),groupFields,sumFields,groupTabDef);
        }

    public ReadOnlyArray getInternalOrder()
        {
        Array a=new Array(narrower.getInternalOrder());
        groupFields.appendTo(a);
        return a;
        }

    public ReadOnlyArray getNarrowOrder(ReadOnlyArray fields)
        {
        // Passes the group field count and the remaining count; with 5 fields and 2 group fields
        // that is 2 and 3.
        return new NarrowArray(narrower.getNarrowOrder(fields),groupFields.getSize(),fields.getSize()-groupFields.getSize());
        }
        // Zawiera nadaną listę pól pierwotnego zapytania, do
        // którego dochodzą pola grupowania.
    protected FinalArray getNeededFields()
        {
        // Names shared between the lists appear once; null from the child makes the whole result
        // null.
        return sumFields(sumFields(groupFields.makeFinal(),sumFields.makeFinal()),narrower.getNeededFields());
        }
}

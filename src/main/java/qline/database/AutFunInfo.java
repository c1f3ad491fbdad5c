/*
 * Binds a name to an AutFunTree for one table definition. count evaluates the tree against a
 * record through an AutFunEvaluator and returns the resulting AutFunObject's parameter value,
 * which AutFunTable stores under the name.
 */
package qline.database;

import qline.basics.AutFunObject;
import qline.basics.ReadOnlyRecord;
import qline.config.TabDefinitionBlock;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;

public class AutFunInfo
{
    private String name;
    private TabDefinitionBlock tabDef;
    private AutFunTree tree;
    public AutFunInfo(String name, AutFunTree tree, TabDefinitionBlock tabDef)
    {
        this.name = name;
        this.tree = tree;
        this.tabDef = tabDef;
    }
    public String getName()
    {
        return name;
    }
    public Object count(ReadOnlyRecord rec)
    {
        AutFunObject obj = (AutFunObject) tree.evalTree(new AutFunEvaluator(tabDef, rec));
        return obj.getObjectForParam();
    }
}

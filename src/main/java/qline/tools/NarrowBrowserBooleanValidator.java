/*
 * Filters records for a narrowed browser by evaluating one automatic-function tree against each
 * record and using its boolean result; getNeededFields reports which table fields the tree reads.
 */
package qline.tools;

import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyRecord;
import qline.config.TabDefinitionBlock;
import qline.database.BooleanRecordValidator;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;

public class NarrowBrowserBooleanValidator implements BooleanRecordValidator{
    private AutFunTree autFun;
    private AutFunEvaluator evaluator;
    
    public NarrowBrowserBooleanValidator(AutFunTree autFun, TabDefinitionBlock tabDef){
        this.autFun = autFun;
        // Built with no record; each validate call attaches the record it checks, so all calls
        // share this one evaluator.
        this.evaluator = new AutFunEvaluator(tabDef, null);
    }

    public boolean validate(ReadOnlyRecord r){
        evaluator.setRecord(r);
        Object res = autFun.evalTree(evaluator);
        if(res == null)
            Basic.error("Autfun error!");
        if(!(res instanceof AutFunBool))
            Basic.error("Autfun return type must be boolean in NARROW_BROWSER boolean clause!");
        return ((AutFunBool)res).booleanValue();
    }

    public FinalArray getNeededFields(){
        return autFun.findTabFields().getFields();
    }
}

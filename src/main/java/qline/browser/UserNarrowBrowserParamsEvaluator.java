/*
 * Evaluates expression trees against one record and adds a "param" function that reads a value
 * from a separate parameter record by field name. Any other node goes to an AutFunEvaluator built
 * on the tab definition and the record.
 */
package qline.browser;

import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableLine;
import qline.config.Evaluator;
import qline.config.TabDefinitionBlock;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;

public class UserNarrowBrowserParamsEvaluator implements Evaluator {

	private TabDefinitionBlock tabdef;
	private AutFunEvaluator eval;
	private FinalRecord paramrec;
	private FinalRecord rec;
	private TabDefinitionBlock paramdef;
	
	public UserNarrowBrowserParamsEvaluator(TabDefinitionBlock tabdef, FinalRecord rec, TabDefinitionBlock paramdef, FinalRecord paramrec) {
		eval = new AutFunEvaluator(tabdef, rec);
		this.rec = rec;
		this.tabdef = tabdef;
		this.paramrec = paramrec;
		this.paramdef = paramdef;
	}
	
	public Object evalTree(ConfigExpressionTree cet, Object result) {
	    // Only a function node whose id is "param" is handled here; its first argument is
	    // evaluated with this evaluator, and its string form is used as the field name.
	    if (cet.getOperator() == AutFunTree.TREE_OPERATOR_FUN) {
	    	String funid = AutFunEvaluator.getFunId(cet);
	        if (funid.equals("param")) {
	        	AutFunTree at = AutFunEvaluator.getFunArg(cet, 0);
	        	AutFunObject fobj = (AutFunObject) at.evalTree(this);
	        	String fldname = fobj.toString();
	        	ConfigTableLine line = paramdef.getTableLine(fldname);
	    		// A field missing from the parameter definition is reported through Basic.error.
	    		if (line == null) 
	    			Basic.error("Unknown AutFun Field:" + fldname);
	    		Object obj = paramrec.get(fldname);
	    		// A Param wrapper is unwrapped before the value is converted by the field's table
	    		// line.
	    		if (obj instanceof Param) {
	    			obj = ((Param) obj).get();
	    		}
	    		return line.getAutFunObject(obj, true);  
	    	}
	    }
	    return eval.evalTree(cet, result);
	}
}

/*
 * Checks records by evaluating an expression tree against each one, with access to parameter
 * values through the "param" function; a record passes only when the result is a true AutFunBool.
 */
package qline.browser;

import qline.basics.AutFunBool;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.config.Evaluator;
import qline.config.TabDefinitionBlock;
import qline.database.BooleanRecordValidator;
import qline.recordedit.AutFunTree;

public class UserNarrowerRecordValidator implements BooleanRecordValidator {

	private AutFunTree tree;
	private TabDefinitionBlock tabdef;
	private Evaluator eval;
	private FinalRecord paramrec;
	private TabDefinitionBlock paramdef;
	
	public UserNarrowerRecordValidator(AutFunTree tree, TabDefinitionBlock tabdef, FinalRecord paramrec, TabDefinitionBlock paramdef) {
		this.tree = tree;
		this.tabdef = tabdef;
		this.paramrec = paramrec;
		this.paramdef = paramdef;
	}

	
	@Override
	public boolean validate(ReadOnlyRecord rec) {
		// A new evaluator is built for each call, because it is bound to the record being checked.
		eval = new UserNarrowBrowserParamsEvaluator(tabdef, rec.makeFinal(), paramdef, paramrec);
		Object obj = tree.evalTree(eval);
		if (obj instanceof AutFunBool)
			return ((AutFunBool) obj).booleanValue();
		// Any result that is not an AutFunBool rejects the record.
		return false;
	}

	@Override
	public FinalArray getNeededFields() {
		// Reports the table fields the tree refers to, which callers need loaded before validate
		// is called.
		return tree.findTabFields().getFields();
	}

}

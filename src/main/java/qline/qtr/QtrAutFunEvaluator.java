/*
 * Evaluates expressions over a source and a destination record during QTR checking. It adds the
 * functions qtr_src_field and qtr_dst_field and hands every other function to the base evaluator.
 * Both records are held as the FinalRecord returned by makeFinal at construction. A bare
 * identifier is only accepted when it is the literal null.
 */
package qline.qtr;

import qline.basics.AutFunNull;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;

/**
 * Expression Evaluator for qtr checking.<br>
 */
public class QtrAutFunEvaluator extends AutFunEvaluator {
	private FinalRecord src_rec;
	private FinalRecord dst_rec;
	private TabDefinitionBlock src_tabdef;
	private TabDefinitionBlock dst_tabdef;

	/**
	 * Create evaluator.<br>
	 * 
	 * @param src_tabdef
	 *            source table definition
	 * @param src_rec
	 *            source record
	 * @param dst_tabdef
	 *            dst table definition
	 * @param dst_rec
	 *            dst record
	 */
	public QtrAutFunEvaluator(TabDefinitionBlock src_tabdef,
			ReadOnlyRecord src_rec, TabDefinitionBlock dst_tabdef,
			ReadOnlyRecord dst_rec) {
		// The base evaluator gets null for both arguments; field values come from the records held
		// here instead.
		super(null, null);
		this.src_rec = src_rec.makeFinal();
		this.dst_rec = dst_rec.makeFinal();
		this.src_tabdef = src_tabdef;
		this.dst_tabdef = dst_tabdef;
	}

	/**
	 * Looks the field up in the given table definition, unwraps a Param to its value, and lets the
	 * table line turn the raw value into an expression object.
	 */
	private Object getFieldValue(TabDefinitionBlock tabdef, ReadOnlyRecord rec,
			String fieldId) {
		ConfigTableLine line = tabdef.getTableLine(fieldId);
		if (line == null)
			Basic.error("Unknown AutFun Field:" + fieldId);
		Object obj = rec.get(fieldId);
		if (obj instanceof Param)
			obj = ((Param) obj).get();
		return line.getAutFunObject(obj, true);
	}

	@Override
	public Object evalTree(ConfigExpressionTree cet, Object result) {
		// TREE_OPERATOR_IDENT: value operator, TREE_OPERATOR_FUN: function call operator
		if (cet.getOperator() == AutFunTree.TREE_OPERATOR_IDENT) {
			String fieldId = (String) cet.getValue();
			// Any other identifier is rejected, so fields must be read through qtr_src_field or
			// qtr_dst_field.
			if (fieldId.equals("null"))
				return AutFunNull.AUTFUN_NULL;
			Basic.error("Illegal field value call");
		} else
			if (cet.getOperator() == AutFunTree.TREE_OPERATOR_FUN) {
				String funid = getFunId(cet);
				if (funid.equals("qtr_src_field")) {
					// The first argument's value is the field id, so qtr_src_field(NAME) reads
					// NAME from the source record using the source table definition.
					String fieldId = (String) getFunArg(cet, 0).getValue();
					return getFieldValue(src_tabdef, src_rec, fieldId);
				} else
					if (funid.equals("qtr_dst_field")) {
						String fieldId = (String) getFunArg(cet, 0).getValue();
						return getFieldValue(dst_tabdef, dst_rec, fieldId);
					} else {
						return super.evalTree(cet, result);
					}
			}
		return super.evalTree(cet, result);
	}
}

/*
 * Resolves variable names in conversion expressions, first against a current record and then
 * against a record of temporaries. setRecord and setTemps must both be called before evalTree.
 */
package qline.qtr;

import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.basics.Record;
import qline.config.ConfigExpressionTree;
import qline.config.Evaluator;
import qline.recordedit.AutFunTree;

/**
 * Conversion Evaluator.<br>
 */
public class QtrConversionEvaluator implements Evaluator {
	private Record temps;
	private Record record;

	public Object evalTree(ConfigExpressionTree cet, Object result) {
		// TREE_OPERATOR_IDENT: value operator
		if (cet.getOperator() == AutFunTree.TREE_OPERATOR_IDENT) {
			String varName = (String) cet.getValue();
			if (varName.equals("null"))
				return AutFunNull.AUTFUN_NULL;
			// A record field wins over a temporary of the same name; record values are wrapped as
			// expression objects, while temporaries are returned as stored.
			if (record.hasField(varName)) {
				return getAutFunObject(record.get(varName));
			} else
				if (temps.hasField(varName)) {
					return temps.get(varName);
				} else {
					Basic.error("Variable " + varName + " doesn't exist");
				}
		}
		// Operators other than TREE_OPERATOR_IDENT return result unchanged.
		return result;
	}

	/**
	 * String, Long and Double values become their expression wrappers and null becomes the null
	 * object; any other type is returned unchanged.
	 */
	private Object getAutFunObject(Object obj) {
		if (obj instanceof String)
			return new AutFunString((String) obj);
		else
			if (obj instanceof Long)
				return new AutFunLong((Long) obj);
			else
				if (obj instanceof Double)
					return new AutFunDouble((Double) obj);
				else
					if (obj == null)
						return AutFunNull.AUTFUN_NULL;
		return obj;
	}

	/**
	 * Set temp values
	 * 
	 * @param temps
	 *            temp values
	 */
	void setTemps(Record temps) {
		this.temps = temps;
	}

	/**
	 * Set current record
	 * 
	 * @param record
	 *            record to evaluate
	 */
	void setRecord(Record record) {
		this.record = record;
	}
}

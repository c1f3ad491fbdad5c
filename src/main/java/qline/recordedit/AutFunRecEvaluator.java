/*
 * An Evaluator that resolves identifier nodes of an AUTFUN tree against a plain record. Other
 * nodes keep the result the tree already computed. The identifier "null" becomes AUTFUN_NULL, and
 * any other identifier becomes the table line's AutFunObject for the record's value of that field.
 */
package qline.recordedit;

import qline.basics.AutFunNull;
import qline.basics.Basic;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableLine;
import qline.config.Evaluator;
import qline.config.TabDefinitionBlock;

public class AutFunRecEvaluator implements Evaluator {
  
  private ReadOnlyRecord rec;
  private TabDefinitionBlock tabdef;
  
  public AutFunRecEvaluator(TabDefinitionBlock tabdef, ReadOnlyRecord rec) {
    this.rec=rec;
    this.tabdef=tabdef;
  }
  
  @Override
  public Object evalTree(ConfigExpressionTree cet, Object result) {
    // Non-identifier nodes already have a value from AutFunTree.evalTree, so it is passed through
    // unchanged.
    if(cet.getOperator()!=AutFunTree.TREE_OPERATOR_IDENT) {
      return result;
    }
    String fieldId=(String) cet.getValue();
    if(fieldId.equals("null")) {
      return AutFunNull.AUTFUN_NULL;
    }
    ConfigTableLine line=tabdef.getTableLine(fieldId);
    if(line==null) {
      // Identifiers must name a line of this table definition; anything else is reported through
      // Basic.error.
      Basic.error("Unknown AutFun Field:"+fieldId);
    }
    return line.getAutFunObject(rec.get(fieldId),true);
  }
  
}

/*
 * Ends the enclosing procedure with an optional value. An expression is parsed unless the token
 * after the tag name is of type 1. Evaluation computes it, or uses null, and throws a
 * THTMLReturnException carrying it. PROCEDURE's evalProcTree turns that exception into its result,
 * and TABLELOOP passes it on after disposing its table.
 */
package qline.thtml;

import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 * RETURN THTML tag class.
 */
public class THTMLTagRETURN extends THTMLTagObject {
  public THTMLTagRETURN() {
    super();
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#buildTagTree(qline.thtml.THTMLAnalyser, qline.thtml.THTMLBuilder)
   */
  @Override
  public THTMLTree buildTagTree(THTMLAnalyser analyser, THTMLBuilder builder) {
    Tokenizer leks = analyser.getLeks();
    leks.testIdent();
    AutFunTree expTree=null;
    if (analyser.getLeks().getType()!=1)
      expTree=new AutFunTree(ConfigExpressionTree.buildExpressionTree(analyser.getLeks(), builder));
    THTMLTree tree = new THTMLTree(nodeType, expTree);
    analyser.closeLeks();
    tree.setTagObject(this);
    return tree;
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {
    AutFunTree aut=(AutFunTree)tree.getValue();
    Object res=null;
    if (aut!=null)
      res=aut.evalTree(context.getEvaluator());
    // This method never returns normally.
    throw new THTMLReturnException(res);

  }
}

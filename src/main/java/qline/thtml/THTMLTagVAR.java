/*
 * Declares a variable in the context. Parsing stores the name as the node value and, when a type 4
 * token follows, parses the expression after it into the left subtree. Evaluation computes that
 * expression, or uses null, and passes the result to defineVar, whereas LET with the same syntax
 * uses putVar.
 */
package qline.thtml;

import qline.config.Tokenizer;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 *  <code>THTMLTagVAR</code> - this class implements the <code>VAR</code> tag. Creates a variable in context.
 */
public class THTMLTagVAR extends THTMLTagObject {

  /**
   * Constructor.
   */
  public THTMLTagVAR() {
    super();
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#buildTagTree(qline.thtml.THTMLAnalyser, qline.thtml.THTMLBuilder)
   */
  @Override
  public THTMLTree buildTagTree(THTMLAnalyser analyser, THTMLBuilder builder) {
    Tokenizer leks = analyser.getLeks();
    leks.testIdent();
    String varname = leks.testIdent();
    THTMLTree tree = new THTMLTree(nodeType, varname);

    if (leks.getType() == 4) {
      leks.test();
      THTMLTree left = THTMLTree.getExpressionTHTMLTree(analyser, builder);
      tree.setLeft(left);
    }
    analyser.closeLeks();
    tree.setTagObject(this);
    return tree;
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {
    String varname = (String) tree.getValue();
    Object obj = null;
    // The expression is evaluated each time the tag runs, so a VAR inside a loop body calls
    // defineVar again on every pass.
    if (tree.getLeft() != null) {
      AutFunTree vt = (AutFunTree) tree.getLeft().getValue();
      obj = vt.evalTree(context.getEvaluator());
    }
    context.defineVar(varname, obj);
  }
}

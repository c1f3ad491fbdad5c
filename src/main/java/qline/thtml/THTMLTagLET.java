/*
 * Assigns a value to a context variable. Parsing stores the variable name as the node value and,
 * when a type 4 token follows, the expression after it as the left subtree. Evaluation computes
 * that expression, or uses null when none was given, and stores it with putVar.
 */
package qline.thtml;

import qline.config.Tokenizer;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 *  <code>THTMLTagLET</code> - class implements the <code>THTML</code> LET tag.
 */
public class THTMLTagLET extends THTMLTagObject {

  /**
   *  Constructor of the class.
   */
  public THTMLTagLET() {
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
    // The left subtree's value is the AutFunTree built by getExpressionTHTMLTree, evaluated with
    // the current context's evaluator each time the tag runs.
    if (tree.getLeft() != null) {
      AutFunTree vt = (AutFunTree) tree.getLeft().getValue();
      obj = vt.evalTree(context.getEvaluator());
    }
    context.putVar(varname, obj);
  }
}

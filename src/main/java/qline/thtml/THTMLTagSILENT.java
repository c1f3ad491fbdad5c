package qline.thtml;

import qline.config.Tokenizer;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 * <code>THTMLTagSILENT</code> - class implements the SILENT THTML tag. This tag is capable of evaluating 
 * formula and ignoring its result.
 */
public class THTMLTagSILENT extends THTMLTagObject {

  public THTMLTagSILENT() {
    super();
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#buildTagTree(qline.thtml.THTMLAnalyser, qline.thtml.THTMLBuilder)
   */
  @Override
  public THTMLTree buildTagTree(THTMLAnalyser analyser, THTMLBuilder builder) {
    // Evaluates an expression only for its side effects. A SILENT tag without an expression cannot
    // be built.
    Tokenizer leks = analyser.getLeks();
    leks.testIdent();
    THTMLTree tree = new THTMLTree(nodeType);
    THTMLTree left = THTMLTree.getExpressionTHTMLTree(analyser, builder);
    tree.setLeft(left);
    analyser.closeLeks();
    tree.setTagObject(this);
    return tree;
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {
    AutFunTree vt = (AutFunTree) tree.getLeft().getValue();
    // The result is deliberately dropped, and nothing is written.
    vt.evalTree(context.getEvaluator());
  }
}

/*
 * Evaluates the enclosed lines for their effects alone. Parsing takes the lines up to the required
 * ENDSB as the left subtree. Evaluation runs them in the same context against NULL_WRITER, so tags
 * such as LET and VAR still change variables but nothing written reaches the output.
 */
package qline.thtml;

import qline.config.Tokenizer;
import qline.io.NullWriter;
import qline.io.Writer;

/**
 * SB THTML tag class.
 */
public class THTMLTagSB extends THTMLTagObject {
  public THTMLTagSB() {
    super();
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#buildTagTree(qline.thtml.THTMLAnalyser, qline.thtml.THTMLBuilder)
   */
  @Override
  public THTMLTree buildTagTree(THTMLAnalyser analyser, THTMLBuilder builder) {
    Tokenizer leks = analyser.getLeks();
    leks.testIdent();
    analyser.closeLeks();

    THTMLTree tree = new THTMLTree(nodeType);
    THTMLTree left = THTMLTree.buildTreeLine(analyser, builder);

    if (!analyser.isLeksTag("ENDSB")) {
      analyser.error("ENDSB Expected!");
    }
    analyser.getLeks().test();
    analyser.closeLeks();

    tree.setLeft(left);
    tree.setTagObject(this);
    return tree;
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {
    tree.getLeft().evalTree(NullWriter.NULL_WRITER, context);
  }

}

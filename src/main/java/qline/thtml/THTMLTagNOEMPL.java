/*
 * Runs the enclosed lines through a NoEmptyLinesWriter wrapped around the current writer.
 * EMPTYLINE and RAWWRITE inside the block rely on that writer type. Parsing takes the lines up to
 * the required ENDNOEMPL as the left subtree.
 */
package qline.thtml;

import qline.config.Tokenizer;
import qline.io.NoEmptyLinesWriter;
import qline.io.Writer;

/**
 * NOEMPL THTML TAG class.
 */
public class THTMLTagNOEMPL extends THTMLTagObject {
  public THTMLTagNOEMPL() {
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

    if (!analyser.isLeksTag("ENDNOEMPL")) {
      analyser.error("ENDNOEMPL Expected!");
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
    Writer newWriter=new NoEmptyLinesWriter(wri);
    try {
      tree.getLeft().evalTree(newWriter, context);
    } finally {
      // Flushing in finally passes on whatever the wrapper holds even when the body throws, for
      // example on RETURN.
      newWriter.flush();
    }
  }

}

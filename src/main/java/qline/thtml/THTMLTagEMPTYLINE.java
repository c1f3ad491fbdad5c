/*
 * Writes blank lines that bypass the suppression of the surrounding NoEmptyLinesWriter. An
 * optional count expression is parsed at build time and kept as the node value. Evaluation turns
 * the writer's suppression off, writes the lines and turns it back on.
 */
package qline.thtml;

import qline.basics.AutFunLong;
import qline.basics.Basic;
import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.io.NoEmptyLinesWriter;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 * THTML tag EMPTYLINE.
 */
public class THTMLTagEMPTYLINE extends THTMLTagObject {
  public THTMLTagEMPTYLINE() {
    super();
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#buildTagTree(qline.thtml.THTMLAnalyser, qline.thtml.THTMLBuilder)
   */
  @Override
  public THTMLTree buildTagTree(THTMLAnalyser analyser, THTMLBuilder builder) {
    Tokenizer leks = analyser.getLeks();
    leks.testIdent();
    AutFunTree expTree = null;
    // The count is optional: with no type 18 token after the tag name the value stays null and one
    // line is written.
    if (leks.getType() == 18) {
      leks.test(18);
      expTree=new AutFunTree(ConfigExpressionTree.buildExpressionTree(analyser.getLeks(), builder));
      leks.test(19);
    }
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
    // The writer handed in must be a NoEmptyLinesWriter, such as the one NOEMPL passes down, or
    // this cast fails.
    NoEmptyLinesWriter nwri=(NoEmptyLinesWriter)wri;
    nwri.disable();
    long l=1;
    AutFunTree lcount=(AutFunTree)tree.getValue();
    if (lcount!=null)
    {
      Object obj=lcount.evalTree(context.getEvaluator());
      if (obj instanceof AutFunLong)
        l=((AutFunLong)obj).longValue();
      else
        Basic.error("Long expected in THTMLTagEMPTYLINE!");
    }
    // A count of 3 writes three lines; zero or a negative count writes none.
    for (int i=0;i<l;i++)
      nwri.writeln();
    nwri.enable();
  }

}

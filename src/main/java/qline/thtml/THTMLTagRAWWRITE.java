package qline.thtml;

import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.io.EmptyLineWriter;
import qline.io.NoEmptyLinesWriter;
import qline.io.NullWriter;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 * RAWWRITE THTML tag class.
 */
public class THTMLTagRAWWRITE extends THTMLTagObject {

  public THTMLTagRAWWRITE() {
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
    // The expression is optional. Without a type 18 token, a bare line break is written.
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
    // Requires a NoEmptyLinesWriter, except under SB or a silent procedure, whose NullWriter
    // discards the output. Whitespace handling is turned off only when that wrapper sits directly
    // on an EmptyLineWriter.
    if (wri instanceof NullWriter)
      return;
    NoEmptyLinesWriter nwri=(NoEmptyLinesWriter)wri;
    if (nwri.getWriter() instanceof EmptyLineWriter)
    {
      EmptyLineWriter ewri=(EmptyLineWriter)nwri.getWriter();
      ewri.setEnableWhiteSpace(false);
    }

    // Disabled so the line is written even when it is empty, then enabled again below.
    nwri.disable();
    AutFunString string = null;
    AutFunTree lTree=(AutFunTree)tree.getValue();
    if (lTree!=null)
    {
      Object obj=lTree.evalTree(context.getEvaluator());
      // Only an AutFunString is written. Any other result reports an error.
      if (obj instanceof AutFunString)
        string=(AutFunString)obj;
      else
        Basic.error("String expected in "+this.getClass());
    }
    if (string!=null)
      nwri.writeln(string.toString());
    else
      nwri.writeln();
    nwri.enable();
  }
}

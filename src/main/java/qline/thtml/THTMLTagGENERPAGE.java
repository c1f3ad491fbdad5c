/*
 * Generates a further page from inside a template. Parsing reads a source expression, a
 * destination expression and any number of variable names into one argument list. Evaluation turns
 * both expressions into strings and copies the named variables' current values from the context
 * into a record. It hands these, with the context's output standard, print parameters and
 * transaction, to a new THTMLPrinter.
 */
package qline.thtml;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 * <code>THTMLTagGENERPAGE</code> class implements the <code>GENERPAGE</code> tag.
 */
public class THTMLTagGENERPAGE extends THTMLTagObject {
  public THTMLTagGENERPAGE() {
    super();
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#buildTagTree(qline.thtml.THTMLAnalyser, qline.thtml.THTMLBuilder)
   */
  @Override
  public THTMLTree buildTagTree(THTMLAnalyser analyser, THTMLBuilder builder) {
    Array args = new Array();

    Tokenizer leks = analyser.getLeks();
    leks.testIdent();

    leks.test(18);
    AutFunTree lt = new AutFunTree(ConfigExpressionTree.buildExpressionTree(leks, builder));
    leks.test(11);
    AutFunTree rt = new AutFunTree(ConfigExpressionTree.buildExpressionTree(leks, builder));

    args.add(lt);
    args.add(rt);

    // Each further name must follow a type 11 token. For source s, destination d and names x and y
    // the list is [s, d, "x", "y"], so names start at index 2.
    while (leks.getType() != 19) {
      leks.test(11);
      args.add(leks.testIdent());
    }
    leks.test(19);
    THTMLTree tree = new THTMLTree(nodeType, args);
    analyser.closeLeks();
    tree.setTagObject(this);
    return tree;
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {
    ReadOnlyArray args = (ReadOnlyArray) tree.getValue();
    AutFunTree lt = (AutFunTree) args.get(0);
    AutFunTree rt = (AutFunTree) args.get(1);

    String src = lt.evalTree(context.getEvaluator()).toString();
    String dst = rt.evalTree(context.getEvaluator()).toString();

    // Only the listed variables reach the generated page, each with the value it holds at this
    // moment.
    Record vars = new Record();
    for (int i = 2; i < args.getSize(); i++) {
      vars.put(args.getString(i), context.getVar(args.getString(i)));
    }

    THTMLPrinter prt = new THTMLPrinter();
    prt.setDstStandard(context.getDstStandard());
    prt.setPrintParams(context.getPrintParams());
    prt.generatePos(src, dst, vars, context.getTransaction(), null);
  }
}

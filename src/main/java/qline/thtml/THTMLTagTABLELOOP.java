/*
 * Iterates over the rows of a table and evaluates the body once per row. The table expression
 * comes from the opening tag and the body runs up to ENDTABLELOOP. An optional LEAVEOPEN after the
 * closing tag is stored beside the expression in a Pair. At evaluation the expression must yield a
 * Pair of a table definition and a Table. Each row gets a fresh child context holding that
 * definition and the current record.
 */
package qline.thtml;

import qline.basics.Basic;
import qline.basics.Pair;
import qline.config.ConfigExpressionTree;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.Table;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 * <code>THTMLTagTABLELOOP</code> class implements table iteration <code>TABLELOOP</code> tag.
 */
public class THTMLTagTABLELOOP extends THTMLTagObject {

  public THTMLTagTABLELOOP() {
    super();
  }

  /**
   * Option code stored when LEAVEOPEN is given; it keeps the table from being disposed.
   */
  public static final int LEAVOPEN_OPTION=45;
  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#buildTagTree(qline.thtml.THTMLAnalyser, qline.thtml.THTMLBuilder)
   */
  @Override
  public THTMLTree buildTagTree(THTMLAnalyser analyser, THTMLBuilder builder) {
    Tokenizer leks = analyser.getLeks();
    leks.testIdent();
    leks.test(18);
    AutFunTree expTree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(analyser.getLeks(), builder));
    leks.test(19);
    analyser.closeLeks();

    THTMLTree tree = new THTMLTree(nodeType);
    THTMLTree left = THTMLTree.buildTreeLine(analyser, builder);

    if (!analyser.isLeksTag("ENDTABLELOOP")) {
      analyser.error("ENDTABLELOOP Expected!");
    }
    // The option is read after the closing tag token, and any identifier other than LEAVEOPEN is
    // reported through Basic.error.
    leks=analyser.getLeks();
    leks.test();
    Integer opt=null;
    if (leks.getType()==8)
    {
      String s=leks.testIdent();
      if (s.equals("LEAVEOPEN"))
        opt=new Integer(LEAVOPEN_OPTION);
      else
        Basic.error("Unknown TABLELOOP OPTION: "+s);
    }
    analyser.closeLeks();

    tree.setValue(new Pair(expTree,opt));
    tree.setLeft(left);
    tree.setTagObject(this);
    return tree;
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {
    Pair pair=(Pair)tree.getValue();
    AutFunTree tabexp = (AutFunTree) pair.getLeft();
    int option=0;
    if (pair.getRight()!=null)
      option=((Integer)pair.getRight()).intValue();
    Pair tpair = (Pair) tabexp.evalTree(context.getEvaluator());
    Table t = (Table) tpair.getRight();
    t.setFirst();
    boolean cont=true;
    // A THTMLBreakException clears cont, so the loop ends without advancing. A
    // THTMLContinueException is swallowed, and the loop moves on to the next row.
    while (t.isCurrent() && cont) {
      THTMLContext childContext = context.createChildContext();
      childContext.setCurrentTabDef((TabDefinitionBlock) tpair.getLeft());
      childContext.setRecord(t.get());
      try {
        tree.getLeft().evalTree(wri, childContext);
      } catch (THTMLBreakException e) {
        cont=false;
      } catch (THTMLContinueException e) {
      } catch (THTMLReturnException e) {
        // A RETURN or a runtime failure leaves the loop early. The table is therefore disposed
        // here, unless LEAVEOPEN was given, before the exception is rethrown.
        if (option!=LEAVOPEN_OPTION)
          t.dispose();
        throw e;
      } catch (RuntimeException | Error e) {
        if (option!=LEAVOPEN_OPTION)
          t.dispose();
        throw e;
      }
      if (cont) t.next();
    }
    if (option!=LEAVOPEN_OPTION)    
      t.dispose();
  }

}

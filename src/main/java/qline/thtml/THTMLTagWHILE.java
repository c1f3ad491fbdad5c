/*
 * Repeats the enclosed lines while a condition holds. Parsing stores the condition as the node
 * value and the lines up to the required ENDWHILE as the left subtree. Evaluation re-evaluates the
 * condition before every pass, in the same context. The body must therefore change something the
 * condition reads, such as a variable set with LET.
 */
package qline.thtml;

import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 * <code>THTMLTagWHILE</code> class implements <code>WHILE</code> tag.
 * 
 */
public class THTMLTagWHILE extends THTMLTagObject {

  public THTMLTagWHILE() {
    super();
  }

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

    THTMLTree tree = new THTMLTree(nodeType, expTree);

    THTMLTree left = THTMLTree.buildTreeLine(analyser, builder);
    tree.setLeft(left);

    if (!analyser.isLeksTag("ENDWHILE")) {
      analyser.error("ENDWHILE Expected!");
    }
    analyser.getLeks().test();
    analyser.closeLeks();

    tree.setTagObject(this);
    return tree;
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {
    AutFunTree cond = (AutFunTree) tree.getValue();
    while (true) {
      Object obj = cond.evalTree(context.getEvaluator());
      if (obj instanceof AutFunBool) {
        boolean b = ((AutFunBool) obj).booleanValue();
        if (b) {
          try {
            // A THTMLBreakException leaves the loop at once. A THTMLContinueException ends only
            // the current pass, after which the condition is checked again.
            tree.getLeft().evalTree(wri, context);
          } catch (THTMLBreakException e) {
            break;
          } catch (THTMLContinueException e) {
          }
        } else {
          break;
        }
      } else {
        // A condition that does not yield an AutFunBool is reported through Basic.error.
        Basic.error("Boolean expected!");
      }
    }
  }

}

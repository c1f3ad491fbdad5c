/*
 * Conditional tag. The condition expression becomes the node value, the lines up to ELSE or ENDIF
 * become the left subtree, and the lines after ELSE, if present, become the right subtree. At
 * evaluation the condition must yield an AutFunBool: true runs the left subtree and false runs the
 * right one when it exists.
 */
package qline.thtml;

import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

/**
 *  <code>THTMLTagIF</code> class implements the <code>IF</code> tag.
 */
public class THTMLTagIF extends THTMLTagObject {
  public THTMLTagIF() {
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

    // The then-branch is parsed first. ELSE is optional, but ENDIF is checked either way and
    // analyser.error is raised when it is missing.
    THTMLTree left = THTMLTree.buildTreeLine(analyser, builder);

    THTMLTree right = null;
    if (analyser.isLeksTag("ELSE")) {
      analyser.getLeks().test();
      analyser.closeLeks();
      right = THTMLTree.buildTreeLine(analyser, builder);
    }

    if (!analyser.isLeksTag("ENDIF")) {
      analyser.error("ENDIF Expected!");
    }
    analyser.getLeks().test();
    analyser.closeLeks();

    tree.setLeft(left);
    tree.setRight(right);
    tree.setTagObject(this);
    return tree;
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {
    AutFunTree cond = (AutFunTree) tree.getValue();
    Object obj = cond.evalTree(context.getEvaluator());
    if (obj instanceof AutFunBool) {
      boolean b = ((AutFunBool) obj).booleanValue();
      if (b) {
        tree.getLeft().evalTree(wri, context);
      } else {
        // Without ELSE the right subtree is null, so a false condition writes nothing.
        if (tree.getRight() != null) {
          tree.getRight().evalTree(wri, context);
        }
      }
    } else {
      Basic.error("Boolean expected!");
    }
  }

}

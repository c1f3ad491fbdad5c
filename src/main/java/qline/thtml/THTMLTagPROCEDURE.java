/*
 * Defines a named procedure at build time instead of running it in place. Parsing reads the name,
 * a parameter list and an optional SILENT option, then parses the body up to ENDPROCEDURE. The
 * builder registers a THTMLProcObject that points back to the procedure's own tree. When the
 * procedure is evaluated through evalProcTree, its body runs until it ends or a RETURN supplies a
 * result.
 */
package qline.thtml;

import qline.basics.Array;
import qline.config.Tokenizer;
import qline.io.NullWriter;
import qline.io.Writer;

/**
 * <code>THTMLTagPROCEDURE</code> class implements the <code>PROCEDURE</code> tag.
 */
public class THTMLTagPROCEDURE extends THTMLTagObject {

  public THTMLTagPROCEDURE() {
    super();
  }

  /**
   * Option codes kept in THTMLProcObject; only the name SILENT selects the silent one.
   */
  public static final int OPTION_NORMAL=13;
  public static final int OPTION_SILENT=23;

  public static final String OPTION_STR_SILENT="SILENT";

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#buildTagTree(qline.thtml.THTMLAnalyser, qline.thtml.THTMLBuilder)
   */
  @Override
  public THTMLTree buildTagTree(THTMLAnalyser analyser, THTMLBuilder builder) {
    Tokenizer leks = analyser.getLeks();
    leks.testIdent();
    String fid = leks.testIdent();
    Array arr = new Array();
    leks.test(18);
    // A type 11 token between parameter names is skipped when present, but it is not required.
    while (leks.getType() != 19) {
      arr.add(leks.testIdent());
      if (leks.getType() == 11) {
        leks.test();
      }
    }
    leks.test();

    int option=OPTION_NORMAL;
    if (leks.getType()==8)
    {
      // Any other option identifier is consumed and leaves the option normal.
      String optstr=leks.testIdent();
      if (optstr.equals(OPTION_STR_SILENT)) option=OPTION_SILENT;
    }


    analyser.closeLeks();

    THTMLTree tree = new THTMLTree(nodeType);
    THTMLTree left = THTMLTree.buildTreeLine(analyser, builder);
    tree.setLeft(left);

    THTMLProcObject procObj = new THTMLProcObject(fid, option, arr, tree);
    tree.setValue(procObj);

    builder.addProcedure(procObj);

    if (!analyser.isLeksTag("ENDPROCEDURE")) {
      analyser.error("ENDPROCEDURE Expected!");
    }
    analyser.getLeks().test();
    analyser.closeLeks();

    tree.setTagObject(this);
    // The template receives a bare type 1 node instead of this tree, so the body does not run
    // where it is declared.
    return new THTMLTree(1);
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {
    evalProcTree(wri,tree,context);
  }

  public Object evalProcTree(Writer wri, THTMLTree tree, THTMLContext context) {
    THTMLProcObject proc = (THTMLProcObject) tree.getValue();
    // A silent procedure writes to NULL_WRITER, which discards its output.
    if (proc.isSilent())
      wri=NullWriter.NULL_WRITER;
    try {
      tree.getLeft().evalTree(wri, context);
      // Reaching the end yields null; a RETURN throws THTMLReturnException, whose result becomes
      // the return value.
      return null;
    } catch (THTMLReturnException e) {
      return e.getResult();
    }
  }

}

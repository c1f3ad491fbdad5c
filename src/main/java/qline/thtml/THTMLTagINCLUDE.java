/*
 * Splices another template file into the current one at build time. The file name is resolved
 * against the analyser's current path and read through a byte-to-char converter. A fresh
 * THTMLAnalyser parses it, and its tree is returned in place of a node for this tag, so evaluation
 * has nothing left to do.
 */
package qline.thtml;

import qline.config.Tokenizer;
import qline.io.BufferedInputStream;
import qline.io.ByteToCharConverter;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.InputStream;
import qline.io.InputStreamReader;
import qline.io.Writer;

/**
 * <code>THTMLTagINCLUDE</code> class is responsible for include page invoking.
 */
public class THTMLTagINCLUDE extends THTMLTagObject {
  public THTMLTagINCLUDE() {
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
    boolean isAbsolute=false;
    // A type 8 token before the name must be ABSOLUTE. It only empties the base path given to the
    // nested analyser; the file itself is still located relative to the current path.
    if (leks.getType()==8)
    {
      isAbsolute=true;
      leks.testIdent("ABSOLUTE");
    }
    String filename = analyser.getLeks().testString();
    // CP1250 is used unless a type 11 token and a converter name follow the file name.
    String converter="CP1250";
    if (leks.getType() == 11) {
      leks.test();
      converter = leks.testIdent();
    }
    leks.test(19);
    analyser.closeLeks();

    String path = analyser.getCurrentPath();
    // A separator is added so that current path pages and file head.thtml give pages/head.thtml.
    // That file's parent directory then becomes the nested analyser's path.
    if (!path.equals("") && path.charAt(path.length() - 1) != '/' && path.charAt(path.length() - 1) != '\\') {
      path = path + '/';
    }

    File f = new File(path + filename);
    File parent = f.getParent();

    if (isAbsolute)
      path="";
    else
      path = parent.getPath();

    ByteToCharConverter b2c=ByteToCharConverter.getInstance(converter);
    InputStream in = new BufferedInputStream(new FileInputStream(f));
    THTMLAnalyser anal = new THTMLAnalyser(new InputStreamReader(in, b2c), path);
    THTMLTree retVal;
    try {
      retVal = THTMLTree.buildTreeLine(anal, builder);
    } finally {
      // The nested analyser is disposed even when parsing fails.
      anal.dispose();
    }
    return retVal;
  }

  /* (non-Javadoc)
   * @see qline.thtml.THTMLTagObject#evalTree(qline.io.Writer, qline.thtml.THTMLTree, qline.thtml.THTMLContext)
   */
  @Override
  public void evalTree(Writer wri, THTMLTree tree, THTMLContext context) {

  }

}

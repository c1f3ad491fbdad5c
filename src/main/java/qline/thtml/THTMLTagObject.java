package qline.thtml;

import qline.io.Writer;

/**
 * <code>THTMLTagObject</code> - this abstract class reperesents a THTML tag object.
 * Implementations of this class represent THTML tags. This class when deriving
 * should override respective methods to support parsing appropriate sequences and 
 * tag specific evaluation.
 * 
 */
public abstract class THTMLTagObject {
  /**
   * Activating tag.
   */
  protected String tag;
  /**
   * THTML node type.
   */
  protected int nodeType;

  /**
   * Tag string representation setter.
   * @param name Tag name.
   * @param nodeType Type code.
   */
  public void setTagName(String name, int nodeType) {
    this.tag = name;
    this.nodeType = nodeType;
  }

  /**
   * Method to build a THTML tree for the current tag insight if current THTML tokenizer.
   * @param analyser THTML analyser context.
   * @param builder THTML builder context.
   * @return Built THTML output tree.
   */
  public abstract THTMLTree buildTagTree(THTMLAnalyser analyser, THTMLBuilder builder);

  /**
   * Tag specific THTML printer. Do what current tag implementation of the code is supposed to do.
   * @param wri Writer where output is to be send.
   * @param tree THTMl tree which represents current tag.
   * @param context Current THTML context.
   */
  public abstract void evalTree(Writer wri, THTMLTree tree, THTMLContext context);
}

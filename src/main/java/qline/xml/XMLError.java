package qline.xml;

/**
 * Thrown by the XML tokenizer on malformed input. Extends Error, so callers need not declare it.
 */
public class XMLError extends Error {
  public XMLError(String descr) {
    super(descr);
  }
}

/*
 * Unchecked exception carrying an optional description of a numbering failure.
 */
package qline.misc;

public class DocNumeratorException extends RuntimeException {
  public DocNumeratorException() {
  }
  public DocNumeratorException(String descr) {
    super(descr);
  }
}

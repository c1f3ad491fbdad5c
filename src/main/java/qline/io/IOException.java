/*
 * Unchecked I/O failure; the java.io.IOException constructor keeps only that exception's string
 * form.
 */
package qline.io;

public class IOException extends RuntimeException {
  public IOException() {
    super();
    }
  public IOException(String s) {
    super(s);
    }
  public IOException(java.io.IOException e) {
    this(e.toString());
    }
  }

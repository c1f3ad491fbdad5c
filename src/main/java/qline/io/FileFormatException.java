/*
 * Unchecked exception for malformed file data, a subtype of IOException.
 */
package qline.io;

public class FileFormatException extends IOException {
  public FileFormatException() {
    super();
    }
  public FileFormatException(String s) {
    super(s);
    }
  }

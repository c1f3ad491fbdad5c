/*
 * Reads bytes in sequence from a BinaryFile, keeping its own position and an optional end limit,
 * and serves them through InputStream's _read hook.
 */
package qline.io;

public class FileInputStream extends InputStream {
  private BinaryFile binary;
  private long pos;
  private long maxLength;
  /**
   * When true, dispose also disposes the BinaryFile; the File and path constructors set it true.
   */
  private boolean disposeAfter;

  public FileInputStream(BinaryFile binary) {
    this(binary, 0);
    }

  public FileInputStream(BinaryFile binary, long pos) {
    this(binary, pos, true);
    }

  public FileInputStream(BinaryFile binary, long pos, boolean disposeAfter) {
    this(binary, pos, Long.MAX_VALUE, disposeAfter);
    }

  public FileInputStream(BinaryFile binary, long pos, long maxLength, boolean disposeAfter) {
    this.binary = binary;
    this.pos = pos;
    // Turns maxLength into an absolute end offset, so pos 100 and length 50 give 150; a sum that
    // overflows, as with the default Long.MAX_VALUE, is clamped to Long.MAX_VALUE.
    maxLength += pos;
    if (maxLength < pos)
      maxLength = Long.MAX_VALUE;
    this.maxLength = maxLength;
    this.disposeAfter = disposeAfter;
    }

  public FileInputStream(File file) {
    this(new BinaryFile(file, 1));
    }

  public FileInputStream(String s) {
    this(new File(s));
    }

  protected int _read(byte[] buf, int off, int max) {
    if (max == 0) return 0;
    // Reads no further than the smaller of the file length and the end offset; once nothing
    // remains, 0 becomes EOF.
    int r = (int) Math.min(max, Math.min(binary.getLength(), maxLength) - pos);
    if (r == 0) return -1;
    binary.read(pos, buf, off, r);
    pos += r;
    return r;
    }

  public void dispose() {
    if (disposeAfter)
      binary.dispose();
    }

  public String toString() {
    return "FileInputStream " + binary;
    }
  }

/*
 * Reader that decodes one byte at a time through a ByteToCharConverter and counts lines for the
 * text toString reports.
 */
package qline.io;

public final class InputStreamReader extends Reader {
  private InputStream in;
  private ByteToCharConverter table;
  /**
   * Starts at 1 and grows on each decoded '\n', so it names the line being read.
   */
  private int lineNumber = 1;

  public InputStreamReader(InputStream in) {
    this(in, ByteToCharConverter.DEFAULT);
    }

  public InputStreamReader(InputStream in, ByteToCharConverter table) {
    this.in = in;
    this.table = table;
    }

  protected int _read() {
    int r = in.read();
    if (r == InputStream.EOF) return InputStream.EOF;
    r = table.getChar(r);
    if (r == '\n') lineNumber++;
    return r;
    }

  public long getBytesRead() {
    return in.getBytesRead();
    }

  public void dispose() {
    in.dispose();
    }

  public String toString() {
    return "InputStreamReader line " + lineNumber + " " + in;
    }
  }

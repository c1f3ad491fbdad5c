/*
 * Writes bytes in sequence into a BinaryFile at a position it advances after each write.
 */
package qline.io;

public class FileOutputStream extends OutputStream {
  private BinaryFile binary;
  private long pos;
  private boolean disposeAfter;


  public FileOutputStream(BinaryFile binary, long pos) {
    this(binary, pos, true);
    }

  public FileOutputStream(BinaryFile binary, long pos, boolean disposeAfter) {
    this.binary = binary;
    this.pos = pos;
    this.disposeAfter = disposeAfter;
    }

  public FileOutputStream(File file, boolean append) {
    // Without append the file is deleted and writing starts at 0; with append it starts at the
    // current length, so new bytes follow the existing ones.
    if (!append) {
      file.delete();
      pos = 0;
      }
    else {
      pos = file.getLength();
      }
    // This constructor owns the BinaryFile, so dispose releases it.
    binary = new BinaryFile(file, 2);
    disposeAfter = true;
    }

  public FileOutputStream(String s, boolean append) {
    this(new File(s), append);
    }

  public void write(byte[] buf, int off, int len) {
    binary.write(pos, buf, off, len);
    pos += len;
    }

  public void flush() {
    binary.flush();
    }

  public void dispose() {
    if (disposeAfter)
      binary.dispose();
    }
  
  public String toString() {
    return "FileOutputStream " + binary;
    }
  }

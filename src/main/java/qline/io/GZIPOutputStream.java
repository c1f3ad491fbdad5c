/*
 * Compresses bytes to gzip format by routing qline writes through java.util.zip.GZIPOutputStream
 * into the given qline OutputStream.
 */
package qline.io;

import qline.io.java.JavaOutputStream;
import qline.io.java.QlineJavaOutputStream;

public class GZIPOutputStream extends OutputStream {
  private OutputStream out;

  public GZIPOutputStream(OutputStream out) {
    try {
      // The Java constructor writes the gzip header at once, and its checked IOException is
      // rethrown unchecked.
      this.out = new JavaOutputStream(new java.util.zip.GZIPOutputStream(new QlineJavaOutputStream(out)));
      }
    catch (java.io.IOException e) {
      throw new IOException(e.toString());
      }
    }

  public void write(byte[] buf, int off, int max) {
    out.write(buf, off, max);
    }

  public void flush() {
    out.flush();
    }


  public void dispose() {
    out.dispose();
    out = null;
    }
  }

/*
 * Decompresses gzip data from a qline InputStream by bridging it to java.util.zip.GZIPInputStream
 * and back to the qline stream interface.
 */
package qline.io;

import qline.io.java.JavaInputStream;
import qline.io.java.QlineJavaInputStream;

public class GZIPInputStream extends InputStream {
  private InputStream in;

  public GZIPInputStream(InputStream in) {
    // Java's stream constructor reads the gzip header, so its checked IOException is rethrown
    // unchecked.
    try {
      this.in = new JavaInputStream(new java.util.zip.GZIPInputStream(new QlineJavaInputStream(in)));
      }
    catch (java.io.IOException e) {
      throw new IOException(e.toString());
      }
    }

  protected int _read(byte[] buf, int off, int max) {
    return in.read(buf, off, max);
    }

  public void dispose() {
    in.dispose();
    in = null;
    }
  }

/*
 * Inflates zlib-deflated data written to it and forwards the inflated bytes to the wrapped
 * OutputStream through a reusable buffer.
 */
package qline.io;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflaterOutputStream extends OutputStream {
  public static final int DEFAULT_BUF_SIZE = 4096;

  private OutputStream out;
  private Inflater inf = new Inflater();
  private byte[] buf;
  
  
  
  public InflaterOutputStream(OutputStream out, int bufSize) {
    this.out = out;
    buf = new byte[bufSize];  
    }
  
  
  
  public InflaterOutputStream(OutputStream out) {
    this(out, DEFAULT_BUF_SIZE);
    }
  
  
  /**
   * Always throws, so each call ends the current operation with an unchecked IOException.
   */
  private void err(String s) {
    throw new IOException("B\u0142\u0105d danych przy dekompresji: " + s);
    }
  
  
  
  public void write(byte[] data, int ofs, int len) {
    inf.setInput(data, ofs, len);
    // Inflates until the inflater needs more input, then returns to wait for the next write, or
    // until the stream ends; output goes on as soon as it appears.
    do {
      int c = 0;
      try {
        c = inf.inflate(buf);
        }
      catch (DataFormatException e) {
        err(e.toString());
        }
      if (c != 0) {
        out.write(buf, 0, c);
        continue;
        }
      if (inf.needsDictionary()) {
        err("Potrzeba s\u0142ownika???");
        continue;
        }
      if (inf.needsInput()) return;
      if (inf.finished()) break;
      err("???");
    
      }
    while (true);
    // Input bytes left after the compressed stream has finished are reported as an error.
    int r = inf.getRemaining();
    if (r != 0) err("Zosta\u0142y niepotrzebne dane: " + r + " bajt\u00f3w!");
    }
  
  
  
  public void flush() {
    // Flushing before the compressed stream has ended is an error.
    if (!inf.finished()) err("Dekompresja nie zako\u0144czona!");
    out.flush();
    }
  
  
  
  public void dispose() {
    inf.end();
    out.dispose();
    }
  }

/*
 * Loads a compiled program from a file and serves its bytecode words, constants and optional debug
 * table to the code that runs it. The stream is read strictly in this order: version, a time
 * value, a further long, the code words, the tagged constants, then a debug flag and the
 * pc-to-source-line pairs. After loading, lookups only index into these arrays. Source line lookup
 * needs the debug table to be present.
 */
package qline.qvl;

import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunString;
import qline.basics.Date;
import qline.basics.IntArray;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyIntArray;
import qline.config.Config;
import qline.io.BufferedInputStream;
import qline.io.CharToByteConverter;
import qline.io.File;
import qline.io.InputStream;
import qline.io.Writer;

/**
 * Class represents compiler program output and is used for QVLBinaryProgramRunner to run
 * 
 */
public class QVLBinaryProgram {
  private int version;
  private int[] codearray; // VM bytecodes
  private Object[] consts; // Constants
  private Pair debug; // debug info

  public QVLBinaryProgram(String filename) {
    File f = new File(filename);
    InputStream in = new BufferedInputStream(f.openInputStream());
    try {
      // The stream is disposed in the finally block even if reading fails partway.
      loadProgram(in);
    } finally {
      in.dispose();
    }
  }

  private void loadProgram(InputStream in) {
    version = in.readInt();
    // The time value and the following long are read only to advance the stream; neither is kept.
    new Date(in.readLong());
    in.readLong();
    int csize = in.readInt();
    codearray = new int[csize];
    for (int i = 0; i < csize; i++)
      codearray[i] = in.readInt();
    csize = in.readInt();
    consts = new Object[csize];
    for (int i = 0; i < csize; i++)
      consts[i] = readObject(in);
    int db = in.readInt();
    debug = null;
    // Only flag value 1 means that pairs of (pc, source line) follow. Any other value leaves
    // `debug` null.
    if (db == 1) {
      // debug
      int size = in.readInt();
      IntArray debug_pc = new IntArray();
      Array debug_lines = new Array();
      for (int i = 0; i < size; i++) {
        debug_pc.add(in.readInt());
        debug_lines.add(new Integer(in.readInt()));
      }
      debug = new Pair(debug_pc, debug_lines);
    }

  }

  private Object readObject(InputStream in) {
    // Each constant starts with an int tag: -1 null, 1 boolean, 2 long, 3 double and 4 string. A
    // string is a char count followed by that many chars.
    int objtype = in.readInt();
    switch (objtype) {
    case -1: // null constant
      return null;
    case 1: // boolean constant
      int v = in.readInt();
      if (v == 0)
        return AutFunBool.FALSE;
      else
        return AutFunBool.TRUE;
    case 3: // double constant
      return new AutFunDouble(Double.longBitsToDouble(in.readLong()));
    case 2: // long constant
      // The long constant takes a single int in the stream, which is widened when wrapped.
      return new AutFunLong(in.readInt());
    case 4: // string constant
      int ss = in.readInt();
      char chartab[] = new char[ss];
      for (int i = 0; i < ss; i++)
        chartab[i] = in.readChar();
      return new AutFunString(new String(chartab));
    default:
      // I can't read it
    }
    // An unknown tag reads nothing further and yields null.
    return null;
  }

  public void disassemble() {
    Writer wr = Config.openWriter("read_asm.txt", CharToByteConverter.DEFAULT);
    QVLCodeWriter.dissassemble(wr, new IntArray(codearray), new Array(consts), debug);
    wr.close();
  }

  int getCommand(int pos) {
    return codearray[pos];
  }

  /**
   * Opcodes and their inline operands share `codearray`, so both getters index the same words.
   */
  int getInt(int pos) {
    return codearray[pos];
  }

  Object getConst(int offset) {
    return consts[offset];
  }

  /**
   * `debug` must be non-null here; `getTextLineNoAsString` checks this first. An exact pc match
   * returns its own line. Otherwise the search index steps back one, but not below zero, so the
   * nearest earlier entry's line is used. An empty table returns -1.
   */
  public int getTextLineNo(int pc_counter) {
    ReadOnlyIntArray debug_pc = (IntArray) debug.getLeft();
    ReadOnlyArray debug_lines = debug.getRightArray();
    int fpc = debug_pc.qsearch(pc_counter);
    if (debug_pc.getSize() == 0)
      return -1;
    if (fpc < debug_pc.getSize() && debug_pc.get(fpc) == pc_counter)
      return debug_lines.getInt(fpc);
    if (fpc > 0)
      fpc--;
    return debug_lines.getInt(fpc);
  }

  public String getTextLineNoAsString(int pc_counter) {
    if (debug == null)
      return "No debug info!";
    int res = getTextLineNo(pc_counter);
    if (res == -1)
      return "entry call";
    return "" + res;
  }

}

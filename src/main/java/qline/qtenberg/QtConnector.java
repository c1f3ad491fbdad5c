/*
 * Compiles and runs QVL code against the engine's buffer tree. compile wraps the main buffer as
 * "mainBuf" in a copy of the engine's parameters record and compiles the code. run then executes
 * with those arguments while the fill machine times the run. compile must be called before run and
 * isEnd.
 */
package qline.qtenberg;

import qline.basics.EmptyProfiler;
import qline.basics.ProcessCommunicator;
import qline.basics.Profiler;
import qline.basics.Record;
import qline.qvl.QVLLauncher;
import qline.qvl.QVMStopException;
import qline.qvl.eo.EO_Buffer;
import qline.tools.BasicLog;

public class QtConnector {
  private QVLLauncher launcher;
  private QtBuffer mainBuf;
  private BasicLog log;  
  private Record args;
  private QtEngine engine;
  
  /**
   * Shared by all instances; it holds the code compiled last and is used by getSourceLine.
   */
  static public String source = "";

  static public String getSourceLine(int line) {
    String s = new String(source);
    for (int i = 0; i < line - 1; i++) {
      int k = s.indexOf("\n");
      if (k != -1) s = s.substring(k + 1);
    }

    int k = s.indexOf("\n");
    if (k != -1) s = s.substring(0, k);

    if (s.length() > 100) s = s.substring(0, 100) + "...";
    return "[" + s + "]";
  }

  public QtConnector(QtEngine engine, QtBuffer mainBuf, BasicLog log) {
    this.mainBuf = mainBuf;
    this.log = log;
    this.engine = engine;
  }

  
  public void compile(String code, ProcessCommunicator pcomm) {
    source = code;

    EO_Buffer eobuf = new EO_Buffer();
    eobuf.init(mainBuf);

    args = new Record(engine.getParametersRecord());
    args.put("mainBuf", eobuf);
    
    Profiler p = new EmptyProfiler();    
    launcher = new QVLLauncher(p, log);
     
    launcher.compile(code, pcomm);
    
  }

  public int run(ProcessCommunicator pcomm) {
    
    engine.getFillMachine().startTimer(QtFillMachine.TIME_RUNNING_QVL);
    int result = launcher.run(args.makeFinal(), pcomm);
    engine.getFillMachine().stopTimer(QtFillMachine.TIME_RUNNING_QVL);
    
    return result;
  }

  public void stop() {
    // Always throws, stopping execution with code 2.
    throw new QVMStopException(2);
  }

  public boolean isEnd() {
    return launcher.isFinished();
  }

}

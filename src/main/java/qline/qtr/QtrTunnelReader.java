package qline.qtr;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.config.Tokenizer;

/**
  It redirects methods to a QtrReader.
  Command builder calls are redirected to the builder set on this reader.
*/
public class QtrTunnelReader extends QtrReader implements QtrCommandBuilder {
  protected QtrReader qtrReader;
  protected QtrCommandBuilder builder;

  /**
   * The wrapped reader's builder calls come back to this object, which forwards them to the
   * builder set on it. Until one is set they return null or -1.
   */
  public QtrTunnelReader(QtrReader r){
    qtrReader = r;
    qtrReader.setQtrCommandBuilder(this);
    
  }
  
  public QtrCommandData getCommand(){
    return qtrReader.getCommand();
  }

  public QtrCommandData nextCommand(){
    return qtrReader.nextCommand();
  }

  public void dispose(){
    qtrReader.dispose();
  }

  /**
   * Stored here only; the wrapped reader keeps pointing at this tunnel.
   */
  public void setQtrCommandBuilder(QtrCommandBuilder builder){
    this.builder = builder;
  }

  public ReadOnlyArray getCommandStack(){
    return qtrReader.getCommandStack();
  }

  public void error(String errmess){
    qtrReader.error(errmess);
  }

  public QtrCommandBindings getCommandBindings(int commandid){
    if (builder!=null) return builder.getCommandBindings(commandid);
    return null;
  }

  public QtrBodyData buildQtrBodyData(int commandid, Tokenizer token, Array stack){
    if (builder!=null) return builder.buildQtrBodyData(commandid, token, stack);
    return null;
  }

  public int getCommandId(String commandstr){
    if (builder!=null) return builder.getCommandId(commandstr);
    return -1;
  }

  /**
    Function returns the id of the start command
    of the given ending command. It is usable
    for matching of start/end commands.
  */
  public int getReducedCommandId(int endcommandid){
    if (builder!=null) return builder.getReducedCommandId(endcommandid);
    return -1;
  }


  public void runFinalization(){
    qtrReader.runFinalization();
  }
}

/*
 * Wraps a reader and renames tables as they are read. When the command is TABLE and its NAME
 * appears in the source list, the name is replaced by the entry at the same position in the
 * destination list. All other commands pass through unchanged.
 */
package qline.qtr;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;

public class SwitchTableQtrReader extends QtrTunnelReader {
  private FinalArray srcArray;
  private FinalArray dstArray;
  
  public SwitchTableQtrReader(QtrReader r, ReadOnlyArray src, ReadOnlyArray dst){
    super(r);
    srcArray = src.makeFinal();
    dstArray = dst.makeFinal();
  }
  
  /**
   * The first match wins. Source and destination names are paired by index, so the destination
   * list must be at least as long as the source list.
   */
  private String getTranslationPair(String orgname){
    for (int i=0; i<srcArray.getSize(); i++){
      if (srcArray.getString(i).equals(orgname)) return dstArray.getString(i);
    }
    return null;
  }
  
  private QtrCommandData switchCommand(QtrCommandData cmm){
    if (cmm.getCommandId()!=QtrReader.COMMAND_TABLE) return cmm;
    String newname = getTranslationPair(cmm.getStringOption(QtrReader.OPTION_CM_TABLE_NAME));
    if (newname==null) return cmm;
    FinalRecord orgOptions = cmm.getOptions();
    Record options = new Record(orgOptions);
    options.put(QtrReader.OPTION_CM_TABLE_NAME,newname);
    return new QtrCommandData(cmm.getCommandBindings(), options.makeFinal(), cmm.getBodyData());    
  }
  
  public QtrCommandData getCommand(){
    return switchCommand(qtrReader.getCommand());
  }

  public QtrCommandData nextCommand(){
    return switchCommand(qtrReader.nextCommand());
  }
}

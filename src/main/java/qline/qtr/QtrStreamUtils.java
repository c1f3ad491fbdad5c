/*
 * Static helpers shared by qtr streams. searchCmd scans a stack of QtrCommandData. checkBindings
 * and reduceCommandStack use it to check where a command may appear, and to cut the stack back
 * when an ending command closes its start command. writeOptions and simpleWriteCommand write a
 * command as its name, a parenthesized option list and its body. The createCommand_ methods build
 * FILE, TABLE, HEAD and REC commands and their end commands, reading field lists and types from
 * the application's table definitions.
 */
package qline.qtr;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.IntArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Time;
import qline.config.Config;
import qline.config.ConfigTableFieldTYPE;
import qline.config.LineBreaker;
import qline.config.TabDefinitionBlock;
import qline.io.Writer;

/**
  Some commonly used functions.
*/
public abstract class QtrStreamUtils {

  /**
    Searches for the command in command stack
    returns offset or -1 if not found.

    offset is offset of the command
  */
  public static final int searchCmd(int cmdid, boolean first, ReadOnlyArray commandstack){
    // When first is true the scan runs from the bottom of the stack upward. Otherwise ofs is
    // mirrored so the topmost match is found; for example, with size 4, i=0 gives ofs 3.
    for (int i=0; i<commandstack.getSize(); i++){
      int ofs=i;
      if (first==false) ofs=commandstack.getSize()-i-1;
      QtrCommandData data = (QtrCommandData)commandstack.get(ofs);
      // Null slots in the stack are skipped.
      if (data!=null && data.getCommandId()==cmdid) return ofs;
    }
    return -1;
  }

  /**
    Checks the bindings of the command ID to the command stack
    returns offset according bind.recurrent
  */
  public static final int checkBindings(QtrCommandBindings bind, QtrStream qtrstream){
    // dep stays -1 when the command has no dependency, so any earlier occurrence of the command
    // counts as being in the current scope.
    int dep=-1;
    int my=-1;

    ReadOnlyArray stack = qtrstream.getCommandStack();
    if (bind.dependency!=-1){
      dep = searchCmd(bind.dependency,false, stack);
      // The enclosing command that this command depends on must be somewhere on the stack.
      if (dep==-1) qtrstream.error("Command not allowed here:!"+bind.commandId);
    }
    my = searchCmd(bind.commandId,false, stack);
    // An occurrence above the latest dependency means the command already appeared in the current
    // scope. For example, with stack FILE, TABLE, X, dep=1 and my=2.
    if (bind.once && my>dep) qtrstream.error("Command repeated twice:!"+bind.commandId);
    // A non-recurrent command that is already in scope gets back its own slot. In every other case
    // the result is the stack size, one past the top.
    if (bind.recurrent==false && my>dep) 
      return my;
    else
      return stack.getSize();
  }


  /**
   * Cuts the stack back to just below the start command matched by endcom. getReducedCommandId
   * turns the ending id into the id of the start command it closes.
   */
  public static void reduceCommandStack(QtrCommandData endcom, Array stack, QtrStream qtrstream){
    int cmdid = endcom.getCommandId();
    int ofs = searchCmd(qtrstream.getReducedCommandId(cmdid),false,stack);
    if (ofs==-1) qtrstream.error("Ending Command with no start:"+cmdid+" name:"+QtrReader.getStringCommandIdentifier(cmdid));
    // Every command stacked above the matched start is discarded, and any of them flagged nodump
    // makes the close an error.
    for (int i=ofs+1; i<stack.getSize(); i++){
      QtrCommandData data = (QtrCommandData)stack.get(i);
      QtrCommandBindings b2 = data.getCommandBindings();
      if (b2.nodump) qtrstream.error("Illegal dump!");
    }
    // setSize(ofs) removes the start command too. For example, with stack FILE, TABLE, HEAD and
    // TABLE at offset 1, only FILE is left.
    stack.setSize(ofs);
  }
  
  /**
   * Options are written as (NAME=value NAME=value), with each value written by Config.writeObject.
   * A command with no options writes nothing, not even empty parentheses.
   */
  public static void writeOptions(QtrCommandData data, Writer wri){
    FinalRecord options = data.getOptions();
    if (options.getFields().getSize()==0) return;
    wri.write('(');
    //we need original order
    FinalArray fields = options.getFields();
    for (int i=0; i<fields.getSize(); i++){
      if (i>0) wri.write(' ');
      wri.writeString(fields.getString(i));
      wri.write('=');
      Config.writeObject(wri,options.get(fields.getString(i)),0,new LineBreaker(" "));
    }
    wri.write(')');
  }

  /**
    Writes a command of some header without attributes.
  */
  public static void simpleWriteCommand(QtrCommandData data, String command, Writer wri, QtrStream qtrstream){
    // One output line holds the command name, its options, and its body written against the
    // current stack, followed by a newline.
    wri.writeString(command);
    writeOptions(data,wri);
    data.getBodyData().write(wri, data, qtrstream.getCommandStack());
    wri.writeln();
  }


  /**
   * Builds a HEAD that lists every field of the named base, each with the type from its TYPE
   * column or that column's default. The command carries no options.
   */
  public static QtrCommandData createCommand_Head(String basename){
    TabDefinitionBlock tabdefblock = Application.app.getBaseTabDefBlock(basename).getTabDefinitionBlock();
    FinalArray fields = tabdefblock.getAllTableFields().makeFinal();
    IntArray types = new IntArray();
    for (int i=0; i<fields.getSize(); i++){
      String fieldid = fields.getString(i);
      ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE)tabdefblock.getTableLine(fieldid).getColumnOrDefault("TYPE");
      types.add(ctft.getType());
    }
    
    HeadQtrBodyData hqd = new HeadQtrBodyData(fields, types);
    return new QtrCommandData(getBasicQtrCommandBindings(QtrReader.COMMAND_HEAD), FinalRecord.ZERO, hqd);
  }

  /**
   * The REC body keeps the HEAD command, whose names and types decide how the record is written.
   */
  public static QtrCommandData createCommand_Rec(FinalRecord rec, QtrCommandData headcommand){
    RecQtrBodyData rqd = new RecQtrBodyData(rec, headcommand);
    return new QtrCommandData(getBasicQtrCommandBindings(QtrReader.COMMAND_REC), FinalRecord.ZERO, rqd);
  }

  /**
   * Checks that the base exists, then builds TABLE with NAME and IMPORTTYPE options and an empty
   * body.
   */
  public static QtrCommandData createCommand_Table(String tablename, String importtype){
    if (Application.app.getBaseTabDefBlock(tablename)==null){
      Basic.error("No base:"+tablename);
    }

    Application.app.getBaseTabDefBlock(tablename).getTabDefinitionBlock();
    Record options = new Record();
    options.put(QtrReader.OPTION_CM_TABLE_NAME,tablename);
    options.put(QtrReader.OPTION_CM_TABLE_IMPORTTYPE,importtype);
    return new QtrCommandData(
      getBasicQtrCommandBindings(QtrReader.COMMAND_TABLE),options.makeFinal(),
        EmptyQtrBodyData.EMPTY_BODY_DATA);
  }

  /**
   * End commands are built from the bare command id rather than from bindings, unlike the start
   * commands.
   */
  public static QtrCommandData createCommand_TableEnd(long reccnt){
    Record options = new Record();
    options.put(QtrReader.OPTION_CM_TABLEEND_RECCOUNT, reccnt);
    return new QtrCommandData(QtrReader.COMMAND_END_TABLE,options.makeFinal(),
      EmptyQtrBodyData.EMPTY_BODY_DATA);
  }

  /**
   * The date and time are stored as their string forms.
   */
  public static QtrCommandData createCommand_File(long version,Date date, Time time){
    Record options = new Record();
    options.put(QtrReader.OPTION_CM_FILE_VERSION, version);
    options.put(QtrReader.OPTION_CM_FILE_DATE, date.toString());
    options.put(QtrReader.OPTION_CM_FILE_TIME, time.toString());
    return new QtrCommandData(getBasicQtrCommandBindings(QtrReader.COMMAND_FILE),options.makeFinal(),
      EmptyQtrBodyData.EMPTY_BODY_DATA);
  }

  public static QtrCommandData createCommand_FileEnd(){
    return new QtrCommandData(QtrReader.COMMAND_END_FILE,FinalRecord.ZERO,
      EmptyQtrBodyData.EMPTY_BODY_DATA);
  }


  /**
    creates basic command bindings for command identified by commandid,
    or null for other commands.
  */
  public static QtrCommandBindings getBasicQtrCommandBindings(int commandid){
    //test if is REC
    if (commandid==QtrReader.COMMAND_REC) return new QtrCommandBindings(commandid, QtrReader.COMMAND_HEAD, false,false,false);
    // Each start command names the command it must sit inside: FUNC and TABLE sit under FILE, HEAD
    // under TABLE and REC under HEAD, while FILE has no dependency.
    if (commandid==QtrReader.COMMAND_FUNC) return new QtrCommandBindings(commandid, QtrReader.COMMAND_FILE, false,false,false);
    if (commandid==QtrReader.COMMAND_FILE) return new QtrCommandBindings(commandid, QtrReader.DEPENDENCY_NONE, true,false,true);
    if (commandid==QtrReader.COMMAND_TABLE) return new QtrCommandBindings(commandid, QtrReader.COMMAND_FILE, true,true,false);
    if (commandid==QtrReader.COMMAND_HEAD) return new QtrCommandBindings(commandid, QtrReader.COMMAND_TABLE,false,false,true);

    // End commands and unknown ids get null bindings.
    return null;
  }

  /**
    Creates a virtual command HEAD according to the given record.
  */
  public static QtrCommandData createVirtualHeadCmm(ReadOnlyRecord rec){
    // Types are inferred from the values. A value of any other class, or a null value, keeps the
    // default of 1; for example, the record {A:"x", B:5L} gives the types 1, 2.
    FinalArray fields = rec.getFields();
    IntArray types = new IntArray();
    for (int i=0; i<fields.getSize(); i++){
      String fieldid = fields.getString(i);
      int type = 1;
      Object obj = rec.get(fieldid);
      //1 = string, 2 = long, 3 = double
      if (obj instanceof String) type= 1;
      if (obj instanceof Double) type= 3;
      if (obj instanceof Long) type= 2;
      if (obj instanceof Integer) type= 2;

      types.add(type);
    }
    
    // The virtual head carries the option CNT_CHECK=NO, whereas createCommand_Head has no options.
    Record options = Record.createOneElementRecord("CNT_CHECK", "NO");
    HeadQtrBodyData hqd = new HeadQtrBodyData(fields, types);
    return new QtrCommandData(getBasicQtrCommandBindings(QtrReader.COMMAND_HEAD), options.makeFinal(), hqd);
  }
}

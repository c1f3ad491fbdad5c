/*
 * Parses a tokenized stream of commands into QtrCommandData objects, one per nextCommand call, and
 * checks their nesting against a stack of open commands. Each command is an identifier, optional
 * options and an optional body. HEAD bodies define column types and names, and REC bodies are read
 * against the nearest HEAD on the stack. Other ids, bodies and bindings come from the optional
 * QtrCommandBuilder, so setQtrCommandBuilder must be called before reading if custom commands are
 * expected. A command with bindings is pushed or replaces an earlier entry, while a command
 * without bindings closes its start command and truncates the stack.
 */
package qline.qtr;

import java.math.BigInteger;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.IntArray;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.Config;
import qline.config.ConfigTableFieldTYPE;
import qline.config.Tokenizer;

public class BasicQtrReader extends QtrReader {

  private Tokenizer leks;
  private Array commandStack;
  private QtrCommandData currentCommand;
  private QtrCommandBuilder builder;

  public BasicQtrReader(Tokenizer leks) {
    this.leks= leks;
    this.currentCommand= null;
    this.commandStack= new Array();
    this.builder= null;
  }

  @Override
  public void setQtrCommandBuilder(QtrCommandBuilder builder) {
    this.builder= builder;

  }

  /**
   * Returns the command produced by the last nextCommand call, or null before the first one.
   */
  @Override
  public QtrCommandData getCommand() {
    return currentCommand;
  }

  @Override
  public QtrCommandData nextCommand() {
    // Once the tokenizer reports type 1, every later call keeps returning QtrCommandData.EOF
    // without reading further.
    if (leks.getType() == 1) {
      currentCommand= QtrCommandData.EOF;
      return currentCommand;
    }
    int cmd= -1;
    FinalRecord options= null;
    QtrBodyData data= null;
    QtrCommandBindings bind= null;
    // unknown commands are skipped together with their bodies
    while (cmd == -1) {
      cmd= readCommandId();
      options= readOptions();
      bind= getCommandBindings(cmd);
      if (cmd == -1) {
        skipCommandBody();
        if (leks.getType() == 1) {
          currentCommand= QtrCommandData.EOF;
          return currentCommand;
        }
      }
    }
    // FILE_STOP and TABLE_STOP have no bindings and are treated as ending commands, so the stack
    // is reduced only after their body has been read.
    if (bind == null) { // no bindings: ending command, reduce the stack
      data= readCommandBody(cmd);
      currentCommand= new QtrCommandData(cmd, options, data);
      reduceCommandStack(currentCommand);
    }
    else {
      // Bindings are checked before the body is read, so an ordering error is reported at the
      // command identifier rather than after its body.
      int cmdoffset= checkBindings(bind);
      data= readCommandBody(cmd);
      currentCommand= new QtrCommandData(bind, options, data);
      if (cmdoffset == commandStack.getSize())
        commandStack.add(currentCommand);
      else
        commandStack.put(cmdoffset, currentCommand);
    }
    return currentCommand;
  }

  @Override
  public void dispose() {
    leks.dispose();
  }

  /**
   * Returns the shared empty body when no type-2 token follows, or when the builder yields null;
   * otherwise the body must end with a type-3 token.
   */
  private QtrBodyData readCommandBody(int cmd) {
    if (leks.getType() != 2)
      return EmptyQtrBodyData.EMPTY_BODY_DATA;
    leks.test();
    QtrBodyData data= null;
    if (cmd == 4)
      data= readCmdRecordBody();
    else if (cmd == 3)
      data= readCmdHeadBody();
    else if (builder != null)
      data= builder.buildQtrBodyData(cmd, leks, commandStack);
    leks.test(3);
    if (data == null)
      return EmptyQtrBodyData.EMPTY_BODY_DATA;
    return data;
  }

  /**
   * Consumes a body of an unrecognised command, counting nested type-2 and type-3 tokens so that
   * inner bodies do not end the skip early.
   */
  private void skipCommandBody() {
    if (leks.getType() != 2)
      return;
    int depth= 0;
    leks.test();
    while (leks.getType() != 3 || depth > 0) {
      if (leks.getType() == 3)
        depth--;
      if (leks.getType() == 2)
        depth++;
      leks.test();
    }
    leks.test();
  }

  /**
   * Reads pairs of type name and column name until the closing token, keeping both lists in the
   * same order so index i describes one column.
   */
  private HeadQtrBodyData readCmdHeadBody() {
    Array names= new Array();
    IntArray types= new IntArray();
    while (leks.getType() != 3) {
      types.add(ConfigTableFieldTYPE.getIntType(leks.testIdent()));
      names.add(leks.testIdent());
    }
    return new HeadQtrBodyData(names.makeFinal(), types);
  }

  /**
   * Needs a HEAD command on the stack; one value is read per column in HEAD order, and the record
   * keeps a link to that HEAD command.
   */
  private RecQtrBodyData readCmdRecordBody() {
    int ofs= searchCmd(COMMAND_HEAD, false);
    QtrCommandData cmmdata= (QtrCommandData) commandStack.get(ofs);
    HeadQtrBodyData headData= (HeadQtrBodyData) cmmdata.getBodyData();
    FinalArray names= headData.getNames();
    IntArray types= headData.getTypes();
    Record r= new Record();
    for (int i= 0; i < names.getSize(); i++) {
      names.getString(i);
      String convName= null;
      r.put(names.getString(i), readFieldValue(types.get(i)));
    }
    return new RecQtrBodyData(r.makeFinal(), cmmdata);
  }

  /* Command order check implementation */

  private int checkBindings(QtrCommandBindings bind) {
    int dep= -1;
    int my= -1;
    if (bind.dependency != -1) {
      dep= searchCmd(bind.dependency, false);
      if (dep == -1)
        error("Command not allowed here:!" + bind.commandId);
    }
    my= searchCmd(bind.commandId, false);
    if (bind.once && my > dep)
      error("Command repeated twice:!" + bind.commandId);
    if (bind.recurrent || my <= dep)
      return commandStack.getSize();
    return my;
  }

  /**
   * Truncates the stack to the start command's index, so the start command is removed too; e.g.
   * TABLE_STOP finds TABLE_START at index 1 and leaves only index 0.
   */
  private void reduceCommandStack(QtrCommandData endCommand) {
    int cmd= endCommand.getCommandId();
    int start= searchCmd(getReducedCommandId(cmd), false);
    if (start == -1)
      error("Ending Command with no start:!" + endCommand);
    for (int i= start + 1; i < commandStack.getSize(); i++) {
      QtrCommandData data= (QtrCommandData) commandStack.get(i);
      if (data.getCommandBindings().nodump)
        error("Illegal dump!");
    }
    commandStack.setSize(start);
  }

  /*
   * ************************* Parse tools
   *
   */
  private FinalRecord readOptions() {
    // Without a type-18 token the shared empty FinalRecord.ZERO is returned; otherwise identifier,
    // type-4 token and Config value are repeated until type 19.
    if (leks.getType() != 18)
      return FinalRecord.ZERO;
    Record r= new Record();
    leks.test();
    while (leks.getType() != 19) {
      String id= leks.testIdent();
      leks.test(4);
      r.put(id, Config.read(leks));
    }
    leks.test(19);
    return r.makeFinal();
  }

  /**
   * A leading type-14 token negates the value; large numbers arrive as BigInteger, others as Long.
   */
  private Number readDecimalField(Tokenizer tokenizer) {
    boolean dominus= tokenizer.getType() == 14;
    Number num;
    if (dominus)
      tokenizer.test(14);
    if (tokenizer.getType() == 35) {
      BigInteger big= (BigInteger) tokenizer.test(35);
      if (dominus)
        big= big.negate();
      num= big;
    }
    else {
      Long l= (Long) tokenizer.test(6);
      if (dominus)
        l= new Long(l.longValue() * -1);
      num= l;
    }
    return num;
  }

  private Object readFieldValue(int type) {
    // A type-15 token yields null for any column type.
    if (leks.getType() == 15) {
      leks.test();
      return null;
    }
    switch (type) {
    case ConfigTableFieldTYPE.TYPE_STRING:
      return leks.testString();
    case ConfigTableFieldTYPE.TYPE_INT:
      return readDecimalField(leks);
    case ConfigTableFieldTYPE.TYPE_DOUBLE:
      if (leks.getType() == 14) {
        leks.test(14);
        return new Double(leks.testPositiveDouble() * -1.0);
      }
      return new Double(leks.testPositiveDouble());
    default:
      leks.syntaxError("Unknown field value!");
    }
    return null;
  }

  /**
   * Built-in bindings take precedence over the builder's, so a builder cannot override them.
   */
  private QtrCommandBindings getCommandBindings(int cmdid) {
    QtrCommandBindings bind= QtrStreamUtils.getBasicQtrCommandBindings(cmdid);
    if (bind != null)
      return bind;
    if (builder != null)
      return builder.getCommandBindings(cmdid);
    return null;
  }

  private int readCommandId() {
    String id= leks.testIdent();
    if (id.equals("REC"))
      return 4;
    if (id.equals("FILE_START"))
      return 1;
    if (id.equals("TABLE_START"))
      return 2;
    if (id.equals("FILE_STOP"))
      return 8;
    if (id.equals("TABLE_STOP"))
      return 9;
    if (id.equals("HEAD"))
      return 3;
    if (id.equals("FUNC"))
      return 7;
    if (builder != null)
      return builder.getCommandId(id);
    return -1;
  }

  /**
   * Maps an ending command id to its start id: 8 to 1 and 9 to 2; other ids are left to the
   * builder, and -1 means no start command is known.
   */
  private int getReducedCommandId(int endcommand) {
    if (endcommand == 8)
      return 1;
    if (endcommand == 9)
      return 2;
    if (builder != null)
      return builder.getReducedCommandId(endcommand);
    return -1;
  }

  @Override
  public void error(String s) {
    leks.syntaxError(s);
  }

  @Override
  public ReadOnlyArray getCommandStack() {
    return commandStack;
  }

  @Override
  public void runFinalization() {
    // nothing to finalize
  }
}

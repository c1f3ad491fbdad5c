/*
 * Reads an export stream (EXPORT, BASE, HEAD, REC, END) one command per nextCommand call, and
 * keeps a stack of open commands. Commands that have bindings are pushed onto the stack, or
 * replace an earlier entry in it. Ending commands, which have none, pop the stack back to the
 * command they close. REC bodies are decoded with the names and types of the HEAD on the stack. An
 * optional QtrCommandBuilder supplies ids, bindings and bodies for identifiers this class does not
 * know.
 */
package qline.qtr;

import java.math.BigInteger;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.IntArray;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.ConfigTableFieldTYPE;
import qline.config.Tokenizer;

public class OldQtrReader extends QtrReader
{
  public static final String STR_OLDCMD_FILE = "EXPORT";
  public static final String STR_OLDCMD_TABLE = "BASE";
  public static final String STR_OLDCMD_HEAD = "HEAD";
  public static final String STR_OLDCMD_REC = "REC";
  public static final String STR_OLDCMD_TABLEEND = "END";

  private Tokenizer leks;

  /**
   * Open commands in nesting order; checkBindings decides where each new command goes, and
   * reduceCommandStack truncates the stack.
   */
  private Array commandStack;
  private QtrCommandData currentCommand;

  private QtrCommandBuilder builder;

  public OldQtrReader(Tokenizer leks)
  {
    this.leks = leks;
    this.currentCommand = null;
    this.commandStack = new Array();
    this.builder = null;
  }
  
  public void setQtrCommandBuilder(QtrCommandBuilder builder)
  {
    this.builder = builder;
  }

  public QtrCommandData getCommand()
  {
    return currentCommand;
  }

  // returns QtrCommandData.EOF after the last command
  public QtrCommandData nextCommand()
  {
    if(leks.getType() == 1)
    {
      currentCommand = QtrCommandData.EOF;
      return currentCommand;
    }
    
    int cmd = -1;
    FinalRecord options = null;
    QtrBodyData data = null;
    QtrCommandBindings bind = null;
    
    // skip unknown commands, if any
    while(cmd == -1) {
      cmd = readCommandId();
      options = readOptions(cmd);
      bind = getCommandBindings(cmd);
    }
    
    if(bind == null)  // ending command without bindings
    {
      data = readCommandBody(cmd);

      currentCommand = new QtrCommandData(
                                          cmd,
                                          options,
                                          data);
      reduceCommandStack(currentCommand);
    }
    else              // command with bindings
    {
      // The slot is chosen before the body is read, so readCmdRecordBody sees the stack as it was
      // before this command.
      int cmdoffset = checkBindings(bind);

      data = readCommandBody(cmd);

      currentCommand = new QtrCommandData(
                                          bind,
                                          options,
                                          data);

      // When the slot equals the stack size the command is pushed; otherwise it overwrites an
      // existing entry of the same id.
      if(cmdoffset == commandStack.getSize())
      {
        commandStack.add(currentCommand);
      }
      else
      {
        commandStack.put(cmdoffset,currentCommand);
      }
    }

    return currentCommand;
  }

  public void dispose()
  {
    leks.dispose();
  }

  private FinalRecord readOptions(int cmd)
  {
    if(cmd == 1)
    {
      leks.testIdent("BEGIN");
      leks.test(23);
      return FinalRecord.ZERO;
    }

    if(cmd == 8)
    {
      leks.testIdent("OK");
      leks.test(23);
      return FinalRecord.ZERO;
    }


    // For command id 2, NAME is the identifier after a type-23 token, and IMPORTTYPE defaults to
    // "MODIFY" unless an OPTION identifier follows. DATE is the string after GENER_DATE and a
    // type-23 token.
    if(cmd == 2)
    {
      Record r = new Record();
      leks.test(23);
      r.put("NAME", leks.testIdent());
      if(leks.getType() == 8 && ((String)leks.getValue()).equals("OPTION"))
      {
        leks.testIdent(); // OPTION
        r.put("IMPORTTYPE", leks.testIdent());
      }
      else
      {
        r.put("IMPORTTYPE", "MODIFY");
      }

      leks.testIdent("GENER_DATE");
      leks.test(23);
      r.put("DATE", leks.testString());
      return r.makeFinal();
    }

    if(cmd == 3)
    {
      return FinalRecord.ZERO;
    }

    if(cmd == 4)
    {
      leks.test(23);
      return FinalRecord.ZERO;
    }

    // For command id 9, RECCOUNT is the long read between two skipped identifiers.
    if(cmd == 9)
    {
      leks.testIdent();
      leks.test(23);
      Record r = new Record();
      r.put("RECCOUNT", leks.testLong());
      leks.testIdent();
      leks.test(12);
      return r.makeFinal();
    }
    
    return FinalRecord.ZERO;
  }

  private QtrBodyData readCommandBody(int cmd)
  {
    QtrBodyData data = EmptyQtrBodyData.EMPTY_BODY_DATA;
    
    // HEAD and REC have dedicated body formats. Other commands have a body only when a type-2
    // token follows; its contents are parsed by the builder and must be closed by a type-3 token.
    if(cmd == 3)
      return readCmdHeadBody();
    if(cmd == 4)
      return readCmdRecordBody();
    if (leks.getType() != 2) {       // empty body
      return EmptyQtrBodyData.EMPTY_BODY_DATA;
    }
    
    leks.test();
    
    if(builder != null) {
      data = builder.buildQtrBodyData(cmd, leks, commandStack);
    }
    
    leks.test(3);

    return data;
  }

  private HeadQtrBodyData readCmdHeadBody()
  {
    Array names = new Array();
    IntArray types = new IntArray();
    
    // The body gives a count, a type-23 token, then that many type/name identifier pairs. For
    // example, a count of 2 reads two pairs and gives two names and two types.
    int size = leks.testInt();
    leks.test(23);
    
    for(int i=0; i<size; i++)
    {
      types.add(ConfigTableFieldTYPE.getIntType(leks.testIdent()));
      names.add(leks.testIdent());
    }
    
    return new HeadQtrBodyData(names.makeFinal(), types);
  }

  private RecQtrBodyData readCmdRecordBody()
  {
    // field names and types are taken from the HEAD command on the stack
    int ofs = searchCmd(COMMAND_HEAD, false);
    QtrCommandData cmmdata = (QtrCommandData)commandStack.get(ofs);
    HeadQtrBodyData headData = (HeadQtrBodyData)cmmdata.getBodyData();

    FinalArray names = headData.getNames();
    IntArray types = headData.getTypes();
    
    Record r = new Record();
    for(int i=0; i<names.getSize(); i++)
    {
      r.put(names.getString(i), readFieldValue(types.get(i)));
    }

    return new RecQtrBodyData(r.makeFinal(), cmmdata);
  }  

  /**
   * Returns the stack slot for the new command. dep is the position of its required dependency,
   * and a missing dependency is an error. Suppose the stack is [FILE(0), TABLE(1), X(2)] and X
   * depends on TABLE, so dep is 1 and my is 2. If X is once-only, this is an error. If it is not
   * recurrent, slot 2 is reused. Otherwise it is appended at slot 3.
   */
  private int checkBindings(QtrCommandBindings bind)
  {
    int dep = -1;
    int my = -1;
    
    if(bind.dependency != -1)
    {
      dep = searchCmd(bind.dependency, false);
      if(dep == -1)
        error("Command not allowed here:!"+bind.commandId);
    }

    my = searchCmd(bind.commandId, false);
    if(bind.once && my > dep)
      error("Command repeated twice:!"+bind.commandId);
    
    if(!bind.recurrent && my > dep)
      return my;
    
    return commandStack.getSize();
  }
  
  /**
   * Finds the start command that this ending closes and fails if none is open or if any command
   * above it is marked nodump. The stack is then cut so that the start command is removed too:
   * [FILE, TABLE, HEAD, REC] closed at TABLE leaves [FILE].
   */
  private void reduceCommandStack(QtrCommandData endCommand)
  {
    int cmd = endCommand.getCommandId();
    
    int start = searchCmd(getReducedCommandId(cmd), false);

    if(start == -1)
      error("Ending Command with no start:!"+endCommand);

    for (int i = start+1; i < commandStack.getSize(); i++) {
      QtrCommandData data = (QtrCommandData) commandStack.get(i);
      if (data.getCommandBindings().nodump)
        error("Illegal dump!");
    }
    
    commandStack.setSize(start);
  }
  
  private Number readDecimalField(Tokenizer tokenizer) {
    // Returns BigInteger or Long
    boolean dominus = tokenizer.getType() == 14;
    if (dominus) tokenizer.test(14);
    Number num;
    if (tokenizer.getType() == 35) {
      BigInteger big = (BigInteger)tokenizer.test(35);
      if(dominus) big = big.negate();
      num = big;
    }
    else {
      Long l = (Long)tokenizer.test(6);
      if (dominus) l = new Long( l.longValue() * -1);
      num = l;
    }
    return num;
  }
  
  
  private Object readFieldValue(int type)
  {
    // A type-15 token is consumed and represents a null field value, whatever the field's type.
    if(leks.getType() == 15)
    {
      leks.test();
      return null;
    }

    // Types TYPE_STRING, TYPE_INT and TYPE_DOUBLE read a string, a decimal and a double; any other type is a syntax error.
    switch(type)
    {
    case ConfigTableFieldTYPE.TYPE_STRING:
      return leks.testString();
    case ConfigTableFieldTYPE.TYPE_INT:
      return readDecimalField(leks);
    case ConfigTableFieldTYPE.TYPE_DOUBLE:
      // A leading type-14 token negates the double that follows, for example 14 followed by 2.5
      // gives -2.5.
      if(leks.getType() == 14)
      {
        leks.test(14);
        return new Double(leks.testPositiveDouble()*-1);
      }
      return new Double(leks.testPositiveDouble());
    }
    
    leks.syntaxError("Unknown field value!");
    return null;
  }

  private QtrCommandBindings getCommandBindings(int cmdid)
  {
    if (cmdid == COMMAND_FILE)
      return new QtrCommandBindings(cmdid, DEPENDENCY_NONE, true, false, true);
    if (cmdid == COMMAND_TABLE)
      return new QtrCommandBindings(cmdid, COMMAND_FILE, true, false, true);
    if (cmdid == COMMAND_HEAD)
      return new QtrCommandBindings(cmdid, COMMAND_TABLE, false, false, true);
    if (cmdid == COMMAND_REC)
      return new QtrCommandBindings(cmdid, COMMAND_HEAD, false, false, false);
		// if command is not known, try builder
		if(builder != null)
			return builder.getCommandBindings(cmdid);

    return null;
  }

  private int readCommandId()
  {
    String id = leks.testIdent();

    if(id.equals(STR_OLDCMD_FILE))
    {
      // Only peeks at the next token's value; readOptions later consumes the BEGIN or OK
      // identifier.
      String s = (String)leks.getValue();
      if(s.equals("BEGIN"))
        return COMMAND_FILE;
      else
        return COMMAND_END_FILE;
    }

    if(id.equals(STR_OLDCMD_TABLE))
			return COMMAND_TABLE;

    if(id.equals(STR_OLDCMD_TABLEEND))
			return COMMAND_END_TABLE;

    if(id.equals(STR_OLDCMD_HEAD))
			return COMMAND_HEAD;

    if(id.equals(STR_OLDCMD_REC))
			return COMMAND_REC;
		// if command is not known, try builder
		if(builder != null)
			return builder.getCommandId(id);

    return -1;
  }
  
  /**
   * Maps an ending id to the id it closes: COMMAND_END_FILE to COMMAND_FILE, COMMAND_END_TABLE to COMMAND_TABLE.
   */
  private int getReducedCommandId(int endcommand)
  {
    if(endcommand == COMMAND_END_FILE)
			return COMMAND_FILE;

    if(endcommand == COMMAND_END_TABLE)
			return COMMAND_TABLE;
		// if command is not known, try builder
		if(builder != null)
			return builder.getReducedCommandId(endcommand);

    return -1;
  }

  public void error(String s)
  {
    leks.syntaxError(s);
  }
  
  public ReadOnlyArray getCommandStack()
  {
    return commandStack;
  }

	public void runFinalization() {
	}
	
}

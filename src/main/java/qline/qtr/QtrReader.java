package qline.qtr;

import qline.basics.ReadOnlyArray;

/**
  Note:dispose() must be called when one has done with the querly.
  Abstract class QtrReader is a base class for all readers.
*/
public abstract class QtrReader {

  /**
   * Command ids. The COMMAND_END_* ids close what COMMAND_FILE and COMMAND_TABLE open. COMMAND_EOF
   * has no keyword, so getStringCommandIdentifier returns null for it.
   */
  public static final int COMMAND_FILE             = 1;
  public static final int COMMAND_TABLE            = 2;
  public static final int COMMAND_HEAD             = 3;
  public static final int COMMAND_REC              = 4;
  public static final int COMMAND_EOF              = 5;
  public static final int COMMAND_CONVERSION       = 6;  
  public static final int COMMAND_FUNC             = 7;

  public static final int COMMAND_END_FILE         = 8;
  public static final int COMMAND_END_TABLE        = 9;

  /**
   * Same -1 that QtrStreamUtils.checkBindings tests to skip the dependency search.
   */
  public static final int DEPENDENCY_NONE         = -1;

  /**
   * Keywords returned by getStringCommandIdentifier for the ids above, used in error messages.
   */
  public static final String STR_CMD_FILE             = "FILE_START";
  public static final String STR_CMD_TABLE            = "TABLE_START";
  public static final String STR_CMD_HEAD             = "HEAD" ;
  public static final String STR_CMD_REC              = "REC";
  public static final String STR_CMD_CONVERSION       = "CONVERSION";
  public static final String STR_CMD_FILE_END         = "FILE_STOP";
  public static final String STR_CMD_TABLE_END        = "TABLE_STOP";
  public static final String STR_CMD_FUNC             = "FUNC";

  //options for table
  public static final String OPTION_CM_TABLE_IMPORTORDER  = "IMPORTORDER";
  public static final String OPTION_CM_TABLE_NARROW       = "NARROW";
  public static final String OPTION_CM_TABLE_AUTOINC      = "AUTOINC";
  public static final String OPTION_CM_TABLE_FORCESPEC    = "FORCESPEC";
  public static final String OPTION_CM_TABLE_AFTER_ADD    = "AFTER_ADD";
  public static final String OPTION_CM_TABLE_AFTER_MODIFY = "AFTER_MODIFY";
  public static final String OPTION_CM_TABLE_MODIFY_FIELDS= "MODIFY_FIELDS";
  public static final String OPTION_CM_TABLE_MODIFY_COND  = "MODIFY_COND";
  public static final String OPTION_CM_TABLE_VALID_COND   = "VALID_COND";
  public static final String OPTION_CM_TABLE_COPY_TO_PARENT_FIELDS   = "COPY_TO_PARENT";


  public static final String OPTION_CM_TABLE_IMPORTTYPE   = "IMPORTTYPE";
  public static final String OPTION_CM_TABLE_IMPORTTYPE_OPT_MODIFY = "MODIFY";
  public static final String OPTION_CM_TABLE_IMPORTTYPE_OPT_DELALL = "DELALL";
  public static final String OPTION_CM_TABLE_IMPORTTYPE_OPT_NEWONLY = "NEWONLY";
  public static final String OPTION_CM_TABLE_IMPORTTYPE_OPT_ALWAYS = "ALWAYS";
  /**
   * Same "NAME" text as OPTION_CM_FUNC_NAME. The two are told apart only by the command carrying
   * them.
   */
  public static final String OPTION_CM_TABLE_NAME = "NAME";

  //options for file
  public static final String OPTION_CM_FILE_QTR_PROCESS = "QTR_PROCESS";
  public static final String OPTION_CM_FILE_VERSION = "VERSION";
  public static final String OPTION_CM_FILE_DATE = "DATE";
  public static final String OPTION_CM_FILE_TIME = "TIME";
  public static final String OPTION_CM_FILE_DESC = "DESC";
  public static final String OPTION_CM_FILE_WARNING = "WARNING";

  public static final String OPTION_CM_FILE_COMPANY = "COMPANY"; //company which use the file
  public static final String OPTION_CM_FILE_PROGRAM = "PROGRAM"; //program which use the file

  public static final String OPTION_CM_FILE_DATA_COMPANY = "DATA_COMPANY"; //company which has produced the data
  public static final String OPTION_CM_FILE_MULTIBASES = "MULTIBASES"; //file contains records for more bases
  public static final String OPTION_CM_FILE_UPDATERS = "UPDATERS"; //names of creators/modifiers
  public static final String OPTION_CM_FILE_CHECKING_FUNC = "CHECKING_FUNC"; //function which can check validity of the data
  
  //options for table end
  public static final String OPTION_CM_TABLEEND_RECCOUNT = "RECCOUNT";

  //options for FUNC
  public static final String OPTION_CM_FUNC_NAME = "NAME";
  public static final String OPTION_CM_FUNC_ARGS = "ARGUMENTS";

  public abstract QtrCommandData getCommand();

  public abstract QtrCommandData nextCommand();

  public abstract void runFinalization();

  public abstract void dispose();

  public abstract ReadOnlyArray getCommandStack();

  /**
    Sets information for resolving some special commands.
  */
  public abstract void setQtrCommandBuilder(QtrCommandBuilder builder);

  public abstract void error(String errmess);

  /**
   * Needs a current command; getCommand() is used without a null check.
   */
  public int getCommandId(){
    return getCommand().getCommandId();
  }

  /**
    Searches for the command in command stack
    return offset or -1 if not found.
  */
  protected int searchCmd(int cmdid, boolean first){
    // With first==true the scan runs from offset 0 up, otherwise from the top down. Null entries
    // are skipped. For stack [FILE, TABLE, HEAD, TABLE] and TABLE, first gives 1 and last gives 3.
    ReadOnlyArray commandstack = getCommandStack();

    for (int i=0; i<commandstack.getSize(); i++){
      int ofs=i;
      if (first==false) ofs=commandstack.getSize()-i-1;
      QtrCommandData data = (QtrCommandData)commandstack.get(ofs);
      if (data!=null && data.getCommandId()==cmdid) return ofs;
    }
    return -1;
  }
  
  public QtrCommandData getStackCommand(int offset){
    return (QtrCommandData)getCommandStack().get(offset);
  }

  /**
    Reads command from the reader and test its
    command id.
  */
  public void testCommand(int cmdid){
    // Advances the reader before checking, so a mismatch is reported against the new command.
    nextCommand();
    testStillCommand(cmdid);
  }

  /**
    Only tests the command id.  
  */
  public void testStillCommand(int cmdid){
    // Unknown ids have no keyword and appear as "null" in the message.
    if (getCommandId()!=cmdid) error("Expected:"+getStringCommandIdentifier(cmdid)+" got:"+getStringCommandIdentifier(getCommandId()));
  }

  /**
    Finds the last command with command id cmdid in the stack.
    Returns null if not found.
  */
  public QtrCommandData getCurrentCommand(int cmdid){
    // Searches from the top, so the innermost open command with this id is returned.
    int ofs = searchCmd(cmdid,false);
    if (ofs==-1) return null;
    return getStackCommand(ofs);
  }  

  /**
   * Returns null for ids with no keyword, including COMMAND_EOF.
   */
  public static final String getStringCommandIdentifier(int cmdid){
    if (cmdid==COMMAND_CONVERSION) return STR_CMD_CONVERSION;
    if (cmdid==COMMAND_END_FILE) return STR_CMD_FILE_END;
    if (cmdid==COMMAND_END_TABLE) return STR_CMD_TABLE_END;
    if (cmdid==COMMAND_FILE) return STR_CMD_FILE;
    if (cmdid==COMMAND_HEAD) return STR_CMD_HEAD;
    if (cmdid==COMMAND_REC) return STR_CMD_REC;
    if (cmdid==COMMAND_TABLE) return STR_CMD_TABLE;
    if (cmdid==COMMAND_FUNC) return STR_CMD_FUNC;
    return null;
  }
}

/*
 * Parses a conversion script into per-table command lists and a list of final functions, then
 * answers lookups by table name. The constructor reads the whole script through the tokenizer.
 * Each TABLE entry becomes a flat array of command code and parameter pairs, built by readCommands
 * and the read*Command helpers. Each FINAL_FUNC entry becomes a QtrFunctionInfo. CHGTAB commands
 * record a rename in tableSwitchesNew, so that getCommandArray can later find a renamed table's
 * commands under its new name.
 */
package qline.qtr;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.Config;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldTYPE;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

public class ConversionQtrBodyData extends QtrBodyData
{
  public static final String STR_CMD_ADD = "ADD";
  public static final String STR_CMD_REMOVE = "REM";
  public static final String STR_CMD_LENGTH = "LEN";
  public static final String STR_CMD_TYPE = "TPE";
  public static final String STR_CMD_LET = "LET";
  public static final String STR_CMD_TEMP = "TMP";
  public static final String STR_CMD_REMTAB = "REMTAB";
  public static final String STR_CMD_CHGTAB = "CHGTAB";
  public static final String STR_CMD_CONVERSION_FUNC = "CONVERSION_FUNC";
  public static final String STR_TABLE = "TABLE";
  public static final String STR_FUNC = "FINAL_FUNC";

  public static final int CMD_LENGTH = 1;
  public static final int CMD_REMOVE = 2;
  public static final int CMD_TYPE = 3;
  public static final int CMD_ADD = 4;
  public static final int CMD_LET = 5;
  public static final int CMD_TEMP = 6;
  public static final int CMD_REMOVETABLE = 7;
  public static final int CMD_CHANGETABLE = 8;
  public static final int CMD_CONVERSION_FUNC = 9;

  static class AddParams { String id; int type; }
  static class RemoveParams { String id; };
  static class LengthParams { String id; int len; }
  static class TypeParams { String id; int type; }
  static class LetParams { String id; AutFunTree tree; }
  static class TempParams { String id; AutFunTree tree; }
  static class ConversionFuncParams { String funcName; FinalArray args; }


  /**
   * Maps each table name to the command Array parsed for it; a second TABLE with the same name is
   * a syntax error.
   */
  private Record configs = new Record();
  private Array finalFunctions = new Array();
  /**
   * Maps a new table name, given by CHGTAB, to the name of the table whose block contained that
   * CHGTAB.
   */
  private Record tableSwitchesNew = new Record();
  private Record tableSwitchesOld;

  public ConversionQtrBodyData(Tokenizer tokenizer)
  {
    readConfig(tokenizer);
  }

  /**
   * Translates a new name back to the configured one. For example, "TABLE A { CHGTAB B; }" stores
   * B to A, so a lookup of B yields A; names without an entry pass through unchanged.
   */
  private String getOldTableName(String tableName)
  {
    String oldname = tableSwitchesNew.getString(tableName);
    if(oldname != null) return oldname;
    return tableName;
  }

  // returns null, if no such table
  public FinalArray getCommandArray(String tableId)
  {
    // The name is translated first, so a lookup by a renamed table's new name returns the commands
    // configured under its old name.
    tableId = getOldTableName(tableId);
    return configs.hasField(tableId) ? configs.getArray(tableId).makeFinal() : null;
  }

  public FinalArray getFinalFunctions()
  {
    return finalFunctions.makeFinal();
  } 

  private void readConfig(Tokenizer tokenizer)
  {
    // Reads entries until the tokenizer reaches token type 3 or 1, which ends the config.
    while(tokenizer.getType() != 3 && tokenizer.getType() != 1)
    {
      String ident = tokenizer.testIdent();

      if(ident.equals(STR_TABLE))
      {
        String tableName = tokenizer.testIdent();
        if(configs.get(tableName) == null)
          configs.put(tableName, readCommands(tokenizer, tableName));
        else
          tokenizer.syntaxError("TABLE "+tableName+" already configured");
      }
      else if(ident.equals(STR_FUNC))
      {
        FinalArray fbases = null;
        String funcName = readClassName(tokenizer);

        Record args = new Record();
        // Arguments are name, type-4 token, Config value triples between a type-18 and a type-19
        // token; repeated names go through Record.put.
        tokenizer.test(18);
        while(tokenizer.getType() != 19)
        {
          String argName = tokenizer.testIdent();
          tokenizer.test(4);
          args.put(argName, Config.read(tokenizer));
        }
        tokenizer.test(19);

        // The FOR_BASES clause is optional; without it fbases stays null in the QtrFunctionInfo.
        if(tokenizer.getType() == 8)
        {
          tokenizer.testIdent("FOR_BASES");
          fbases = Config.readArray(tokenizer);
        }

        tokenizer.test(9);
        finalFunctions.add(new QtrFunctionInfo(funcName, args.makeFinal(), fbases));
      }
      else tokenizer.syntaxError("Unknown identifier "+ident);
    }
  }

  /**
   * Returns a flat array in which every command adds exactly two entries, its code and its
   * parameter object. For example, "ADD X t; REM Y;" gives [CMD_ADD, AddParams, CMD_REMOVE,
   * RemoveParams]. Consumers must step through it two entries at a time.
   */
  private Array readCommands(Tokenizer tokenizer, String tablename)
  {
    Array cmdArray = new Array();

    tokenizer.test(2);

    while(tokenizer.getType() != 3)
    {
      String cmdId = tokenizer.testIdent();

      if(cmdId.equals(STR_CMD_ADD))
      {
        cmdArray.add(CMD_ADD);
        readAddCommand(tokenizer, cmdArray);
      }
      else if(cmdId.equals(STR_CMD_LENGTH))
      {
        cmdArray.add(CMD_LENGTH);
        readLengthCommand(tokenizer, cmdArray);
      }
      else if(cmdId.equals(STR_CMD_LET))
      {
        cmdArray.add(CMD_LET);
        readLetCommand(tokenizer, cmdArray);
      }
      else if(cmdId.equals(STR_CMD_REMOVE))
      {
        cmdArray.add(CMD_REMOVE);
        readRemoveCommand(tokenizer, cmdArray);
      }
      else if(cmdId.equals(STR_CMD_TEMP))
      {
        cmdArray.add(CMD_TEMP);
        readTempCommand(tokenizer, cmdArray);
      }
      else if(cmdId.equals(STR_CMD_TYPE))
      {
        cmdArray.add(CMD_TYPE);
        readTypeCommand(tokenizer, cmdArray);
      }
      else if(cmdId.equals(STR_CMD_REMTAB))
      {
        cmdArray.add(CMD_REMOVETABLE);
        // REMTAB has no parameters, but null is added so that the code-then-params pairing stays
        // aligned.
        cmdArray.add(null);
      }
      else if(cmdId.equals(STR_CMD_CHGTAB))
      {
        cmdArray.add(CMD_CHANGETABLE);
        String newTableName = tokenizer.testIdent();
        // The rename is registered here while parsing, keyed by the new name, and is then used by
        // getOldTableName.
        tableSwitchesNew.put(newTableName, tablename);
        cmdArray.add(newTableName);
      }
      else if(cmdId.equals(STR_CMD_CONVERSION_FUNC))
      {
        cmdArray.add(CMD_CONVERSION_FUNC);
        readConversionFuncCommand(tokenizer, cmdArray);
      }
      else
      {
        tokenizer.syntaxError("Unknown command "+cmdId);
      }

      // Every command, whatever its kind, must end with a type-9 token.
      tokenizer.test(9);
    }

    tokenizer.test(3);
    
    return cmdArray;
  }

  private void readAddCommand(Tokenizer tokenizer, Array cmdArray)
  {
    AddParams addParams = new AddParams();
    addParams.id = tokenizer.testIdent();
    // The type identifier is converted to its int code through ConfigTableFieldTYPE.
    addParams.type = ConfigTableFieldTYPE.getIntType(tokenizer.testIdent());
    cmdArray.add(addParams);
    return;
  }

  private void readLengthCommand(Tokenizer tokenizer, Array cmdArray)
  {
    LengthParams lengthParams = new LengthParams();
    lengthParams.id = tokenizer.testIdent();
    lengthParams.len = tokenizer.testInt();
    cmdArray.add(lengthParams);
    return;
  }

  private void readLetCommand(Tokenizer tokenizer, Array cmdArray)
  {
    LetParams letParams = new LetParams();
    letParams.id = tokenizer.testIdent();
    // LET and TMP share the same syntax: an identifier, a type-23 token and a type-4 token, then
    // an expression built with a QtrConversionTreeBuilder and wrapped in an AutFunTree.
    tokenizer.test(23);
    tokenizer.test(4);
    letParams.tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(tokenizer, new QtrConversionTreeBuilder()));
    cmdArray.add(letParams);
    return;
  }


  /**
   * Joins identifiers separated by type-12 tokens with dots. For example, tokens a, 12, b, 12, C
   * give "a.b.C".
   */
  private String readClassName(Tokenizer tokenizer)
  {
    String funcName = tokenizer.testIdent();
    while (tokenizer.getType() == 12) {
      tokenizer.test();
      funcName += "." + tokenizer.testIdent();
    }
    return funcName;
  }

  private void readConversionFuncCommand(Tokenizer tokenizer, Array cmdArray)
  {
    ConversionFuncParams cfParams = new ConversionFuncParams();
    cfParams.funcName = readClassName(tokenizer);
    Array exprArray = new Array();
    TreeBuilder builder = new QtrConversionTreeBuilder();
    
    tokenizer.test(18);
    boolean skipPar = false;
    // The skipPar flag forces another expression after each type-11 separator even when type 19
    // follows, so a trailing separator reaches buildExpressionTree. A type 19 directly after type
    // 18 gives an empty argument list.
    while (skipPar || tokenizer.getType() != 19) {
      ConfigExpressionTree cet = ConfigExpressionTree.buildExpressionTree(tokenizer, builder);
      exprArray.add(cet);
      skipPar = false;
      
      if (tokenizer.getType() != 19) {
        tokenizer.test(11);
        skipPar = true;
      }
    }
    tokenizer.test(19);
    
    cfParams.args = exprArray.makeFinal();
    cmdArray.add(cfParams);
  }


  private void readRemoveCommand(Tokenizer tokenizer, Array cmdArray)
  {
    RemoveParams removeParams = new RemoveParams();
    removeParams.id = tokenizer.testIdent();
    cmdArray.add(removeParams);
    return;
  }

  private void readTempCommand(Tokenizer tokenizer, Array cmdArray)
  {
    TempParams tempParams = new TempParams();
    tempParams.id = tokenizer.testIdent();
    tokenizer.test(23);
    tokenizer.test(4);
    tempParams.tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(tokenizer, new QtrConversionTreeBuilder()));
    cmdArray.add(tempParams);
  }

  private void readTypeCommand(Tokenizer tokenizer, Array cmdArray)
  {
    TypeParams typeParams = new TypeParams();
    typeParams.id = tokenizer.testIdent();
    typeParams.type = ConfigTableFieldTYPE.getIntType(tokenizer.testIdent());
    cmdArray.add(typeParams);
    return;
  }

  public void write(Writer wri, QtrCommandData command, ReadOnlyArray commandStack)
  {
    wri.write('{');

    wri.write('}');
  }


}

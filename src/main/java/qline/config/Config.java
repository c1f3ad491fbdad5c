/*
 * Reads and writes a small text format of nested values: strings, Long and Double numbers,
 * booleans, null, records, arrays, record tables and included files. It parses by recursive
 * descent over a Tokenizer and prints the same structures back out. The open*Tokenizer methods
 * wrap a file, URL or gzip stream in a BasicTokenizer under a DefineTokenizer. read looks only at
 * the current token type and hands off to a type-specific reader, which fills a mutable Record or
 * Array and freezes it with makeFinal. writeObject mirrors that grammar, recursing through records
 * and arrays with an indent level and a LineBreaker. The remaining static helpers parse macro
 * parameter and expression lists, map type names to codes and back, and check whether an
 * expression type may be passed to a parameter type.
 */
package qline.config;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.CharToByteConverter;
import qline.io.File;
import qline.io.GZIPInputStream;
import qline.io.InputStream;
import qline.io.InputStreamReader;
import qline.io.InputStreamUnicodeReader;
import qline.io.OutputStreamWriter;
import qline.io.Reader;
import qline.io.StringReader;
import qline.io.Writer;
import qline.io.java.JavaInputStream;

public 
class Config
{
  /**
   * Keywords that introduce composite values; readIdent matches them and writeRecord/writeArray
   * emit RECORD and ARRAY, so reading and writing use the same words.
   */
  private static final String RECORD = "record";
  private static final String FILE = "file";
  private static final String ARRAY = "array";
  private static final String RECORDARRAY = "recordarray";
  
  
  /**
   * Block type names that readDefinitionBlock compares against to choose which holder parses the
   * rest of the block.
   */
  static final String DEFBLOCK_BROWSER_SEARCHSET = "BSS";
  static final String DEFBLOCK_RELATION_SEARCHSET = "RSS";
  static final String DEFBLOCK_EDITVOCHIST_SET = "EVH";
  static final String DEFBLOCK_TAB = "TAB";
  static final String DEFBLOCK_MENU = "MENU";
  static final String DEFBLOCK_EXTENTION = "EXT";
  static final String DEFBLOCK_EXPANSION = "EXP";
  
  /**
   * Operator codes named by getOperatorName; codes not listed here are passed on to
   * ConfigExpressionTree.getOperatorName.
   */
  public static final int TREE_OPERATOR_PARAM = 1000;
  public static final int TREE_OPERATOR_PARENT = 1001;
  public static final int TREE_OPERATOR_PARENT_FIELD = 1002;
  public static final int TREE_OPERATOR_CURRENT = 1003;
  public static final int TREE_OPERATOR_VALUE = 1004;
  public static final int TREE_OPERATOR_CAST = 1005;
  public static final int TREE_OPERATOR_CURRENT_DATE = 1006;
  public static final int TREE_OPERATOR_NULL = 1007;
  public static final int TREE_OPERATOR_THISTAB = 1008;
  
  
  
  /**
   * Codes that getIntType returns for node macro types; they lie above the small codes 1 to 4 used
   * for plain value types, so castAllowed can compare both kinds as one int.
   */
  public static final int NODE_TYPE_BASE = 1000;
  public static final int NODE_TYPE_BROWSER = 1001;
  public static final int NODE_TYPE_FIELD_ID = 1002;
  public static final int NODE_TYPE_FIELD_DATA = 1003;
  public static final int NODE_TYPE_RECORD = 1004;
  
  /**
   * Type names accepted in macro parameter declarations, turned into codes by getIntType and back
   * into names by getStringType.
   */
  public static final String MACRO_TYPE_BASE = "Base";
  public static final String MACRO_TYPE_BOOL = "Bool";
  public static final String MACRO_TYPE_BROWSER = "Browser";
  public static final String MACRO_TYPE_FIELD_ID = "FId";
  public static final String MACRO_TYPE_FIELD_DATA = "FData";
  public static final String MACRO_TYPE_RECORD = "Record";
  public static final String MACRO_TYPE_INT = "Int";
  public static final String MACRO_TYPE_STRING = "Str";
  public static final String MACRO_TYPE_DOUBLE = "Double";
  
  /**
   * Names that getOperatorName returns for the matching TREE_OPERATOR codes.
   */
  public static final String MACRO_FUNCTION_VALUE = "value";
  public static final String MACRO_FUNCTION_CAST = "cast";
  public static final String MACRO_FUNCTION_PARENT = "parentRec";
  public static final String MACRO_FUNCTION_CURRENT = "currentRec";
  public static final String MACRO_FUNCTION_CURRENT_DATE = "currentDate";
  public static final String MACRO_FUNCTION_PARENT_FIELD = "parentField";
  public static final String MACRO_FUNCTION_THISTAB = "thisTab";
  
  /**
   * Identifier that readExtentions looks for at the current token to start an inheritance list.
   */
  public static final String EXTENDS_KEY_WORD = "extends";
  
  /**
   * Private constructor: the class holds only static members.
   */
  private Config()
  {
    
  }
  
  /**
   * Same chain as openFileTokenizer but decodes with InputStreamUnicodeReader and builds the
   * DefineTokenizer without an explicit environment.
   */
  public static 
  Tokenizer openUnicodeTokenizer(String fileName)
  {
    File file = new File(fileName);
    if(!file.exists())
      Basic.error("Plik konfiguracyjny nie istnieje! " + file);

    InputStream in = file.openInputStream();
    in = new BufferedInputStream(in);
    Reader reader = new InputStreamUnicodeReader(in);
    Tokenizer tkn = new BasicTokenizer(reader);
    tkn = new DefineTokenizer(tkn);
    return tkn;
  }
  
  /**
   * Each call gets a fresh DefineEnvironment, so definitions are not carried from one file read
   * this way to another.
   */
  public static 
  Tokenizer openFileTokenizer(String fileName)
  {
    return openFileTokenizer(fileName, new DefineEnvironment());
  }
  
  /**
   * The given environment is handed to the DefineTokenizer, so a caller can pass one environment
   * to several files.
   */
  public static 
  Tokenizer openFileTokenizer(String fileName, DefineEnvironment environment)
  {
    File file = new File(fileName);
    if(!file.exists())
      Basic.error("Plik konfiguracyjny nie istnieje! " + file);

    InputStream in = file.openInputStream();
    in = new BufferedInputStream(in);
    Reader reader = new InputStreamReader(in);
    Tokenizer tkn = new BasicTokenizer(reader);
    tkn = new DefineTokenizer(tkn, environment);
    return tkn;
  }

  /**
   * Opening or URL errors are reported through Basic.error; the stream is then buffered and
   * decoded like a plain file.
   */
  public static
  Tokenizer openURLTokenizer(String urlname)
  {
    InputStream in = null;
    try
    {
      URL url = new URL(urlname);
      in = new JavaInputStream(url.openStream(), false);
    }
    catch(MalformedURLException mfue)
    {
      Basic.error("Z\u0142y adres URL! " + urlname + " " + mfue);
    }
    catch(IOException ioe)
    {
      Basic.error("Nie mo\u017cna otworzy\u0107 URL! " + urlname + " " + ioe);
    }
    
    in = new BufferedInputStream(in);
    Reader reader = new InputStreamReader(in);
    return new DefineTokenizer(new BasicTokenizer(reader)); 
  }
  
  
  /**
   * Order matters here: raw bytes are buffered, then gunzipped, and only the decompressed bytes
   * are decoded into characters.
   */
  public static
  Tokenizer openCodedFileTokenizer(String fileName)
  {
    File file = new File(fileName);
    if(!file.exists())
      Basic.error("Plik konfiguracyjny nie istnieje! " + file);

    InputStream in = file.openInputStream();
    
    
    in = new BufferedInputStream(in);
    in = new GZIPInputStream(in);
    
    Reader reader = new InputStreamReader(in);
    
    Tokenizer tkn = new BasicTokenizer(reader);
    
    tkn = new DefineTokenizer(tkn);
    
    return tkn;
  }
  
  /**
   * The tokenizer is disposed in finally, so it is released even when parsing fails.
   */
  public static 
  Object read(String fileName)
  {
    Tokenizer newLeks = openFileTokenizer(fileName);
    try
    {
      return read(newLeks);
    }
    finally
    {
      newLeks.dispose();
    }
  }
  
  /** Metoda czyta obiekt typu String, Double, Long, Boolean, null, Array, Record i zwraca jego wartość.
  **/
  public static 
  Object read(Tokenizer leks)
  {
    // Only the current token type is inspected here; each helper consumes its own tokens. Type 14
    // goes to readNumber together with 5 and 6 because readNumber treats it as a leading minus.
    int type = leks.getType();
    if(type == 14  || type == 5 || type == 6)
      return readNumber(leks);
    else if(type == 7)
      return readString(leks);
    else if(type == 13)
      return readBoolean(leks);
    else if(type == 15)
      return readNull(leks);
    else if(type == 8)
      return readIdent(leks);
    else{
      leks.syntaxError("Z\u0142y token:" + Tokenizer.getLeksType(leks.getType()));
      return null;
    }
  }
  
  private static 
  Object readIdent(Tokenizer leks)
  {
    // The keyword is consumed first and the chosen reader starts at the token after it, e.g. file
    // followed by a string token reads that file.
    String ident = leks.testIdent();
    if(ident.equals(RECORD))
      return readRecord(leks);
    else if(ident.equals(ARRAY))
      return readArray(leks);
    else if(ident.equals(FILE))
      return readFile(leks);
    else if(ident.equals(RECORDARRAY))
      return readRecordArray(leks);
    else
    {
      leks.syntaxError("Z\u0142y identyfikator!");
      return null;
    }
  }
  private static
  Object readNumber(Tokenizer leks)
  {
    // Example: type 14 then a type 6 token holding Long 5 gives Long -5. A type 14 followed by
    // anything other than 5 or 6 is a syntax error.
    boolean minus = false;
    // znak minus przed liczbą
    if(leks.getType() == 14){
      minus = true;
      leks.test();
    }
    if(leks.getType() == 6){
      Long lng = (Long)leks.test();
      if(!minus)
        return lng;
      return new Long(-lng.longValue());
    }else if(leks.getType() == 5)
    {
      Double dbl = (Double)leks.test();
      if(!minus)
        return dbl;
      return new Double(-dbl.doubleValue());
    }else
    {
      leks.syntaxError("Z\u0142a liczba");
      return null;
    }
  }
  
  private static
  Object readBoolean(Tokenizer leks)
  {
    // Returns whatever value test yields for the type 13 token.
    return leks.test(13);
  }
  
  private static
  Object readNull(Tokenizer leks)
  {
    return leks.test(15);
  }
  
  private static
  Object readString(Tokenizer leks)
  {
    // Example: the string tokens "ab", then type 20, then "cd" return "abcd"; any number of type
    // 20 joins can follow.
    String str = leks.testString();
    if(leks.getType() != 20){
      return str;
    }else
    {
      // kolejne napisy połączone separatorem są sklejane w jeden
      StringBuffer sb = new StringBuffer(str);
      while (leks.getType() == 20) {
        leks.test();
        sb.append(leks.testString());
      }
      return sb.toString();
    }
  }
  
  /** Metoda odczytuje obiekt typu Record  z strumienia lekser*/
  public static
  void readRecord(Record record, Tokenizer leks)
  {
    // The body opens with type 2 and closes with type 3. Every entry, including the last, is name,
    // type 4, value, type 9. An empty body is accepted.
    leks.test(2);
    while(leks.getType() != 3)
    {
      String fieldName = leks.testIdent();
      leks.test(4);
      Object value = read(leks);
      leks.test(9);
      record.put(fieldName, value);
    }
    leks.test(3);
  }
  
  /** Metoda odczytuje obiekt typu Record  z strumienia lekser*/
  public static
  FinalRecord readRecord(Tokenizer leks)
  {
    // Fills a mutable record and returns its frozen form from makeFinal.
    Record record = new Record();
    readRecord(record, leks);
    return record.makeFinal();
  }
  
  /** Metoda odczytuje obiekt typu Array  z strumienia lekser*/
  public static
  void readArray(Array array, Tokenizer leks)
  {
    // Same framing as readRecord but entries are bare values, each ending with type 9.
    leks.test(2);
    while(leks.getType() != 3)
    {
      Object value = read(leks);
      array.add(value);
      leks.test(9);
    }
    leks.test(3);
  }
  
  /** Metoda odczytuje obiekt typu Array  z strumienia lekser*/
  public static
  FinalArray readArray(Tokenizer leks)
  {
    Array array = new Array();
    readArray(array, leks);
    return array.makeFinal();
  }
  
  private static
  Object readRecordArray(Tokenizer leks)
  {
    // Expects a header row of field names separated by type 11 and ended by type 9, then one row
    // per record with values in header order. Example with header a, b and the row 1, , x = 2
    // ended by type 9: a gets 1, the empty slot leaves b unset, and x is added as an extra field,
    // giving {a: 1, x: 2}. Without a header, rows can only hold extra fields.
    Array array = new Array();
    Array fields = new Array();
    leks.test(2);
    // pierwszy wiersz to lista nazw pól
    if(leks.getType() != 3)
    {
      // Separator type 11 is required between names but not before the closing type 9.
      while(leks.getType() != 9){
        String field = leks.testIdent();
        fields.add(field);
        if(leks.getType() != 9)
          leks.test(11);
      }
      leks.test(9);
    }
    
    while(leks.getType() != 3)
    {
      Record record = new Record();
      for(int i = 0; i < fields.getSize(); i++){
        // A slot whose first token is already a separator or the row end is empty, and its field
        // is not put into the record.
        if(leks.getType() != 11 && leks.getType() != 9)
        {
          String field = fields.getString(i);
          Object value = read(leks);
          record.put(field, value);
        }
        // No separator is consumed after the last header column, so extra fields below must each
        // begin with their own type 11.
        if(i < fields.getSize() - 1)
          leks.test(11);
      }
      // dodatkowe pola w postaci nazwa = wartość
      while(leks.getType() != 9){
        // Each extra pair is introduced by type 11 and written as name, type 4, value.
        leks.test(11);
        String field = leks.testIdent();
        leks.test(4);
        Object value = read(leks);
        record.put(field, value);
      }
      leks.test(9);
      array.add(record.makeFinal());
    }
    
    leks.test(3);
    return array.makeFinal();
  }
  
  
  private static
  Object readFile(Tokenizer leks)
  {
    // The named file is read as a separate document through read(String), with its own tokenizer
    // and a fresh DefineEnvironment, and its value takes the place of the file entry.
    String fileName = leks.testString();
    return Config.read(fileName);
  }
  
  /** Pobiera wartość parametru objektu danego w obiekcie paramObject
      parametr podany jest za pomocą path :
      .record1.fieldName1.fieldName2.arrayFieldName(3).fieldName3 itd...
  */
  private static Object getParamFromObject(Object params, Tokenizer tokens)
  {
    // Walks the path one step per loop until token type 1. A record step needs type 12 and a field
    // name; an array step needs type 16, an int index and type 17. Example: for a record {a: array
    // [x, y, z]} and a path of the javadoc form a(2), the record step picks a and the array step
    // picks the element at index 2 of a. Reaching anything else, including null from an absent
    // field, while path remains throws IllegalArgumentException.
    while(tokens.getType() != 1)
    {
      if(params instanceof ReadOnlyRecord)
      {
        ReadOnlyRecord r = (ReadOnlyRecord)params;
        tokens.test(12);
        String fieldName = tokens.testIdent();
        params = r.get(fieldName);
      }
      else if(params instanceof ReadOnlyArray)
      {
        ReadOnlyArray arr = (ReadOnlyArray)params;
        tokens.test(16);
        int index = tokens.testInt();
        tokens.test(17);
        params = arr.get(index);
      }else{
        throw new IllegalArgumentException();
      }
    }
    return params;
  }
  
  
  
  public static Object getParamFromObject(Object params, String exp)
  {

    // A leading dot is prepended so the first record step finds the separator it requires and
    // callers write paths without it.
    Tokenizer tokens = new BasicTokenizer(new StringReader("." + exp));
    return getParamFromObject(params, tokens);
  }
  
  public static Writer openWriter(String filename, CharToByteConverter c2b)
  {
    // Any existing file is deleted first; output is buffered and encoded with the given converter.
    File file = new File(filename);
    file.delete();
    return new OutputStreamWriter(new BufferedOutputStream(file.openOutputStream(false)), c2b);
  }
  public static void write(String fileName, Object obj)
  {
    // Uses the default converter and closes the writer after the whole object is written.
    Writer writer = openWriter(fileName,
        CharToByteConverter.DEFAULT);
    writeObject(writer, obj);
    writer.close();
  }
  private static void write(Writer out, String s)
  {
    out.writeString(s);
  }
  public static void writeln(Writer out)
  {
    // Line ends are always written as CR LF.
    write(out, "\r\n");
  }
  public static void writeIndent(Writer out, int indent)
  {
    // Four spaces per level: indent 2 writes 8 spaces.
    for(int i = 0; i < indent * 4; i++)
      out.write(' ');
  }
  private static void writeArray(Writer out,
                                 ReadOnlyArray arr,
                                 int indent, LineBreaker breaker)
  {
    // Layout: keyword, line break, brace at the outer indent, each element one level deeper
    // followed by a semicolon and a break, then the closing brace with no break, left for the
    // caller. Line breaks and indents go through the LineBreaker.
    write(out, ARRAY);
    breaker.writeln(out);
    breaker.writeIndent(out, indent);
    write(out, "{");
    breaker.writeln(out);
    for(int i = 0; i < arr.getSize(); i++)
    {
      breaker.writeIndent(out, indent + 1);
      writeObject(out, arr.get(i), indent + 1, breaker);
      write(out, ";");
      breaker.writeln(out);
    }
    breaker.writeIndent(out, indent);
    write(out, "}");
  }
  
  
  private static void writeRecord(Writer out,
                                 ReadOnlyRecord rec,
                                 int indent, LineBreaker breaker)
  {
    // Fields are written in the order rec.getFields returns them, each as name = value followed by
    // a semicolon.
    write(out, RECORD);
    breaker.writeln(out);
    breaker.writeIndent(out, indent);
    write(out, "{");
    breaker.writeln(out);
    ReadOnlyArray arr = rec.getFields();
    for(int i = 0; i < arr.getSize(); i++)
    {
      breaker.writeIndent(out, indent + 1);
      write(out, (String)arr.get(i));
      write(out, " = ");
      writeObject(out, rec.get(arr.getString(i)), indent + 1, breaker);
      write(out, ";");
      breaker.writeln(out);
    }
    breaker.writeIndent(out, indent);
    write(out, "}");
  }
  
  private static void writeAsString(Writer out, Object obj)
  {
    // String concatenation prints null as "null", booleans as true or false and Long or Integer in
    // decimal.
    write(out, "" + obj);
  }
  private static void writeString(Writer out, String s)
  {
    // Strings are quoted by Tokenizer.toQuotedString so they can be read back as string tokens.
    write(out, Tokenizer.toQuotedString(s));
  }
  
  /** Zamienia zapis liczby z wykładnikiem (E) na zapis dziesiętny */
  public static String removeE(String s)
  {
    // Expects the d.dddEn form that Double.toString uses. A leading minus is stripped and epos
    // moved back by one, then the minus is restored at the end. Example for 1.5E-3: the exponent
    // minus becomes 0, giving "1.5E03", so pow is 3 and epos is unchanged; the digits around the
    // point give "15", three zeros in front give "00015", and a point at index 1 gives "0.0015".
    if(s.indexOf("E") == -1)
      return s;
    String so = s;
    int psign = 1;
    int epos = s.indexOf("E");
    int sign = 1;
    if(s.charAt(0) == '-')
    {
      sign = -1;
      s = s.substring(1);
      epos = epos - 1;
    }
    if(s.charAt(epos + 1) == '-')
    {
      psign = -1;
      s = s.replace('-','0');
    }
    
    int pow = (new Integer(s.substring(epos + 1, s.length()))).intValue();

    s = s.charAt(0) + s.substring(2, epos);
    String zeros = "";
    for(int i = 0; i < Math.abs(pow); i++)
      zeros = zeros + '0';
    
    if(psign < 0)
      s = zeros + s;
    else
      s = s + zeros;
    // For positive exponents the digits are padded with pow zeros, the point goes after pow + 1
    // digits, and trailing zeros are then dropped; negative exponents keep the point after the
    // first digit.
    int periodpos = 1;
    if(psign > 0)
      periodpos = pow + 1;
    
    StringUtil utl = new StringUtil(s);
    utl.insert(periodpos, '.');
    if(psign > 0)
    {
      while(utl.getLength() > 0  && utl.getChar(utl.getLength() - 1) == '0')
        utl.setLength(utl.getLength() - 1);
    }
    if(sign == -1)
      utl.insert(0, '-');
    return utl.toString();
  }
  
  private static void writeDouble(Writer out, Double d)
  {
    // Double.toString uses E notation for very large or very small magnitudes, which removeE
    // rewrites as a plain decimal.
    String s = d.toString();
    if(s.indexOf("E") >= 0)
      s = removeE(s);
    write(out, s);
  }
  
  public static void writeObject(Writer out,
                                 Object obj,
                                 int indent,
                                 LineBreaker breaker)
  {
    // Records and arrays recurse with the current indent. Integer is printed like Long, and any
    // type not listed here is written as for null.
    if(obj instanceof ReadOnlyRecord)
      writeRecord(out,
                  (ReadOnlyRecord)obj,
                  indent,
                  breaker);
    else if(obj instanceof ReadOnlyArray)
      writeArray(out,
                 (ReadOnlyArray)obj,
                 indent,
                 breaker);
    else if(obj instanceof String)
      writeString(out, (String)obj);
    else if(obj instanceof Double)
      writeDouble(out, (Double)obj);
    else if(obj instanceof Long
        || obj instanceof Integer
        || obj instanceof Boolean
        || obj == null)
      writeAsString(out, obj);
    else
      writeAsString(out, null);
  }
  public static void writeObject(Writer out, Object obj)
  {
    // Starts at indent 0 with LineBreaker.INSTANCE controlling line breaks.
    writeObject(out, obj, 0, LineBreaker.INSTANCE);
  }
  
  
  public static
  void readDefinitionBlock(Tokenizer leks,
                           ConfigHolder holder,
                           String module)
  {
    // The block type identifier is consumed here and the matching holder parses the rest; TAB,
    // MENU and EXP holders also receive the module name. An unknown type is a syntax error.
    String blockType = leks.testIdent();
    if(blockType.equals(DEFBLOCK_BROWSER_SEARCHSET))
      holder.getBrowserHolder().readAndLoadDefinitionBlock(leks);
    else if(blockType.equals(DEFBLOCK_RELATION_SEARCHSET))
      holder.getRelationHolder().readAndLoadDefinitionBlock(leks);
    else if(blockType.equals(DEFBLOCK_EDITVOCHIST_SET))
      holder.getEVHHolder().readAndLoadDefinitionBlock(leks);
    else if(blockType.equals(DEFBLOCK_TAB))
      holder.getTabHolder().readAndLoadDefinitionBlock(leks, module);
    else if(blockType.equals(DEFBLOCK_MENU))
      holder.getMenuHolder().readAndLoadDefinitionBlock(leks, module);
    else if(blockType.equals(DEFBLOCK_EXTENTION))
      holder.getExtHolder().readAndLoadDefinitionBlock(leks);
    else if(blockType.equals(DEFBLOCK_EXPANSION))
      holder.getExpHolder().readAndLoadDefinitionBlock(leks, module);
    else
      leks.syntaxError("Z\u0142y typ definicji bloku:" + blockType);
  }
  
  /** Metoda, tworzy tablicę obiektów typu MacroParamObject
  */
  public static 
  Array readMacroParams(Tokenizer leks)
  {
    // The list sits between types 18 and 19, with "Type name" entries separated by type 11.
    // Example: Int count, Str label gives parameters with codes 2 and 4. An unknown type or a name
    // already declared earlier in the list is a syntax error.
    Array parArray = new Array();
    leks.test(18);
    while(leks.getType() != 19)
    {
      String sType = leks.testIdent();

      MacroParamObject mpo = new MacroParamObject(getIntType(sType),
                                                  leks.testIdent());
      if(mpo.getType() == -2)
        leks.syntaxError("Nieznany typ:" + sType);
      for(int i = 0; i < parArray.getSize(); i++)
        if( ((MacroParamObject)parArray.get(i)).isName(mpo.getName()))
          leks.syntaxError("argument:" + mpo.getName() +" ju\u017c istnieje!");
      parArray.add(mpo);
      if(leks.getType() != 19)
        leks.test(11);
    }
    leks.test(19);
    return parArray;
  }
  
  public static 
  Array getExpressionParamArray(Tokenizer leks, BlockBuilder blkbld)
  {
    // Evaluates each expression's type by default.
    return getExpressionParamArray(leks, blkbld, true);
  }
    
  public static 
  Array getExpressionParamArray(Tokenizer leks, BlockBuilder blkbld, boolean withTypeEval)
  {
    // Expressions are built in order between types 18 and 19, separated by type 11. When
    // withTypeEval is true, getTreeType runs on each tree and its return value is not kept here.
    Array exprArray = new Array();
    leks.test(18);
    while(leks.getType() != 19)
    {
      ConfigExpressionTree cet = ConfigExpressionTree.buildExpressionTree(leks, blkbld);
      if(withTypeEval){
        ConfigExpressionTree.getTreeType(cet, blkbld);
      }
      exprArray.add(cet);
      if(leks.getType() != 19){
        leks.test(11);
      }
    }
    leks.test(19);
    return exprArray;
  }

  
  public static String getIdentParam(Tokenizer leks)
  {
    // Accepts exactly one identifier between types 18 and 19.
    leks.test(18);
    String s = leks.testIdent();
    leks.test(19);
    return s;
  }

  
  /**
   * Returns -2 for an unrecognised name. Node types use NODE_TYPE_BASE to NODE_TYPE_RECORD, and plain value types use
   * small codes.
   */
  public static int getIntType(String type)
  {
    // Example: "Base" gives 1000, "Int" 2, "Double" 3 and "Str" 4; matching is case-sensitive.
    if(type.equals(MACRO_TYPE_BASE))
       return NODE_TYPE_BASE;
    else if(type.equals(MACRO_TYPE_BROWSER))
      return NODE_TYPE_BROWSER;
    else if(type.equals(MACRO_TYPE_FIELD_ID))
      return NODE_TYPE_FIELD_ID;
    else if(type.equals(MACRO_TYPE_FIELD_DATA))
      return NODE_TYPE_FIELD_DATA;
    else if(type.equals(MACRO_TYPE_RECORD))
      return NODE_TYPE_RECORD;
    else if(type.equals(MACRO_TYPE_BOOL))
      return 1;
    else if(type.equals(MACRO_TYPE_INT))
      return 2;
    else if(type.equals(MACRO_TYPE_STRING))
      return 4;
    else if(type.equals(MACRO_TYPE_DOUBLE))
      return 3;
    else
      return -2;
  }
  
  public static String getStringType(int type)
  {
    // Node type codes are named here; other codes go to ConfigExpressionTree.getStringType, and
    // "Unknown" is returned when that gives null.
    if(type == NODE_TYPE_BASE)
      return MACRO_TYPE_BASE;
    else if(type == NODE_TYPE_BROWSER)
      return MACRO_TYPE_BROWSER;
    else if(type == NODE_TYPE_FIELD_ID)
      return MACRO_TYPE_FIELD_ID;
    else if(type == NODE_TYPE_FIELD_DATA)
      return MACRO_TYPE_FIELD_DATA;
    else if(type == NODE_TYPE_RECORD)
      return MACRO_TYPE_RECORD;

    String s = ConfigExpressionTree.getStringType(type);

    if(s != null)
      return s;
    s = "Unknown";
    return s;
  }
  
  public static String createUniqueKey(String name, ReadOnlyArray parArr)
  {
    // Example: name sum with two parameters gives "sum 2"; a null array gives the bare name. Names
    // with the same parameter count get the same key.
    if(parArr == null)
      return name;
    return name + " " + parArr.getSize();
  }
  
  public static String
  checkParamExpressionTypes(ReadOnlyArray parArr, ReadOnlyArray exprArr)
  {
    // Returns null when every argument fits and an error message otherwise. A count mismatch is
    // reported first; otherwise the message names the first failing argument by its zero-based
    // position.
    if(parArr.getSize() != exprArr.getSize())
      return "z\u0142a liczba argument\u00f3w!";
    for(int i = 0; i < parArr.getSize(); i++)
    {
      ConfigExpressionTree expCet = (ConfigExpressionTree)exprArr.get(i);
      MacroParamObject mpo = (MacroParamObject)parArr.get(i);
      if(!castAllowed(expCet.getType(), mpo.getType()))
        return "dla argumentu nr " + i +
        " typ wyra\u017cenia:" +
        getStringType(expCet.getType()) +
        " niezgodny z typem argumentu: " +
        getStringType(mpo.getType());
    }
    return null;
  }
  
  public static Array readExtentions(Tokenizer leks)
  {
    // Returns null without consuming anything when the keyword is absent. If present, the
    // identifiers after it are read up to a required type 9, so the keyword followed straight by
    // type 9 gives an empty array.
    if( leks.getType() == 8 && ((String)leks.getValue()).equals(EXTENDS_KEY_WORD))
    {
      leks.test();
      Array arr = readIdentifierList(leks);
      leks.test(9);
      return arr;
    }
    return null;
  }
  
  /** metoda czyta sekwencję nazw identyfikatorów */
  public static Array readIdentifierList(Tokenizer leks)
  {
    // Identifiers are consumed back to back with no separators, stopping at the first token that
    // is not type 8; the result may be empty.
    Array arr = new Array();
    while(leks.getType() == 8)
    {
      arr.add(leks.testIdent());
    }
    return arr;
  }
  
  /** Metoda oblicza wartości wyrażeń umieszczonych w tablicy expArr*/
  public static Array evalParams(ReadOnlyArray expArr, Evaluator eval)
  {
    // Each tree is evaluated with the same Evaluator, and results keep the order of expArr.
    Array result = new Array();
    for(int i = 0; i < expArr.getSize(); i++)
    {
      ConfigExpressionTree cet = (ConfigExpressionTree)expArr.get(i);
      Object obj = cet.evalTree(eval);
      result.add(obj);
    }
    return result;
  }
  
  public static boolean
  castAllowed(int from, int to)
  {
    // Besides an exact match, only code 4, the Str type, may go to Base, FData or FId. Example:
    // castAllowed(4, 1002) is true, castAllowed(2, 4) is false.
    if(from == to)
      return true;
    if(to == NODE_TYPE_BASE && from == 4)
      return true;
    if(to == NODE_TYPE_FIELD_DATA && from == 4)
      return true;
    if(to == NODE_TYPE_FIELD_ID && from == 4)
      return true;
    return false;
  }
  
  public static final String getOperatorName(int oper)
  {
    // Operator codes not matched here are passed on to ConfigExpressionTree.getOperatorName.
    if(oper == TREE_OPERATOR_PARAM)
      return "param";
    else if(oper == TREE_OPERATOR_VALUE)
      return MACRO_FUNCTION_VALUE;
    else if(oper == TREE_OPERATOR_CAST)
      return MACRO_FUNCTION_CAST;
    else if(oper == TREE_OPERATOR_PARENT)
      return MACRO_FUNCTION_PARENT;
    else if(oper == TREE_OPERATOR_PARENT_FIELD)
      return MACRO_FUNCTION_PARENT_FIELD;
    else if(oper == TREE_OPERATOR_PARENT_FIELD)
      return MACRO_FUNCTION_PARENT_FIELD;
    else if(oper == TREE_OPERATOR_CURRENT)
      return MACRO_FUNCTION_CURRENT;
    else if(oper == TREE_OPERATOR_CURRENT_DATE)
      return MACRO_FUNCTION_CURRENT_DATE;
    else if(oper == TREE_OPERATOR_NULL)
      return "NULL";
    else if(oper == TREE_OPERATOR_THISTAB)
      return MACRO_FUNCTION_THISTAB;

    return ConfigExpressionTree.getOperatorName(oper);
  }
}

/*
 * Gives the compiler one place to look up integer codes for variable, type and function names.
 * Each kind has its own name table, so the same string can get different codes in different
 * tables. The class also keeps a one-to-one mapping between Java type names and QTenberg type
 * names, and a table of external objects keyed by type code. External objects are registered first
 * and then bound with `bindExternalTypes`.
 */
package qline.qvl;

import qline.basics.Array;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;

/**
 * This object collects all the variable and name assigments for further usage 
 * it should be invisible for user at first level 
 * functions:
 * - get, allocate a number for a given name or a name for number
 * - learn about function names
 * - make conversions: 
 *  - QTenberg type to Java type
 *  - Java type to QTenberg type
 * 
 */
class QVLBuilderParams {
  
  /**
   * Assigns codes in the order names are first seen: a map from name to code, plus a list from
   * code back to name.
   */
  private class CodedStringsHolder {
    private Record holder;
    private Array  names;
    private QVLExpressionBuilder builder;
    
    public CodedStringsHolder() {
      holder = new Record();
      names  = new Array();
    }
    
    public int getOrCreateStoredCode(String ident) {
      if (ident == null) 
        throw new QVLCompilerException("Attempt to store a null String");
      // -1 marks a name not seen yet; codes themselves start at 0.
      int code = holder.getInt(ident,-1);
      if( code != -1 ) return code;
      // The name is appended to the list, so its code is the new last index. Storing "a" then "b"
      // gives 0 and 1, and asking for "a" again returns 0.
      holder.put(ident, names.add(ident) );
      return names.getSize()-1;
    }
    
    public String getStoredName(int i) {
      // An index outside the list raises a compiler exception rather than returning null.
      if( !names.isIndexCorrect(i) )
        throw new QVLCompilerException("variable index incorrect:" + i +  " array size:" + names.getSize());
      return names.getString( i );
    }
    
  }
  
  private CodedStringsHolder variables;
  private CodedStringsHolder types;
  private CodedStringsHolder funcnames;
  private QVLExpressionBuilder builder;
  private HashTable typeJ2QConversions;
  private HashTable typeQ2JConversions;
  private HashTable externalObjects; 
  
  QVLBuilderParams() {
    variables = new CodedStringsHolder();
    types     = new CodedStringsHolder();
    funcnames = new CodedStringsHolder();
    builder = new QVLExpressionBuilder( this );
    typeJ2QConversions = new HashTable();
    typeQ2JConversions = new HashTable();
    externalObjects    = new HashTable();
  }
  
  int getVariableCode(String varname) {
    return variables.getOrCreateStoredCode(varname);
  }
  
  int getTypeCode(String typename) {
    return types.getOrCreateStoredCode(typename);
  }
  
  String getTypeName(int type_code) {
    return types.getStoredName(type_code);
  }
  
  String getVariableName(int var_code) {
    return variables.getStoredName( var_code );
  }
  
  String createFuncKey( String funcname, int args ) {
    // Keys combine name and argument count, e.g. "max" with 2 gives "max:2". Forms of one function
    // with different argument counts therefore get separate codes.
    return funcname + ":" + args;
  }
  
  String getFuncKey( int func_code ) {
    return funcnames.getStoredName( func_code );
  }
  
  int getFuncCode( String funcname, int argc ) {
    return funcnames.getOrCreateStoredCode(createFuncKey(funcname, argc));
  }
  
  int getFuncCode( String funckey ) {
    return funcnames.getOrCreateStoredCode(funckey);
  }
  
  QVLExpressionBuilder getExpressionBuilder() {
    return builder;
  }
  
  public static String getFuncName(String funcKey) {
    // Returns the text before the first colon, so "max:2" gives "max". A key with no colon is not
    // handled by this method.
    return funcKey.substring(0,funcKey.indexOf(':'));
  }
  
  public static int getFuncCount(String funcKey) {
    // For "max:2", ppos is 3 and cl is 5 - 4 = 1, so substring(4, 5) gives "2". The trimmed text
    // is parsed to an int.
    int ppos = funcKey.indexOf(':');
    int cl = (funcKey.length() - (ppos+1));
    return new Integer( funcKey.substring( ppos+1, ppos+1+cl ).trim() );
  }
  
  /**
   * Each Java type and each QTenberg type may be registered only once
   */
  void addTypeTranslation( String jType, String qType ) {
    // Both directions are checked before either put, so a rejected pair leaves both tables
    // unchanged.
    if( typeQ2JConversions.get( qType ) != null )
      throw new QVLCompilerException("Already have a QTenberg type:" + qType);
    if( typeJ2QConversions.get( jType ) != null )
      throw new QVLCompilerException("Already have a Java type:" + jType);
    typeJ2QConversions.put(jType, qType);
    typeQ2JConversions.put(qType, jType);
  }
  
  String getQtenbergTypeTranslation( String jType ) {
    String name = (String) typeJ2QConversions.get(jType);
    // An unknown Java type is a compile error here. The reverse lookup below returns null instead.
    if( name == null )
      throw new QVLCompilerException("Unknown Java type:" + jType + "\n Check java code for external objects!\n"+
                                     "hint: you should use for example AutFunLong instead of int in qtg_* method declarations!");
    else
      return name;
  }
  
  String getJavaTypeTranslation( String qType ) {
    return (String) typeQ2JConversions.get( qType );   
  }
  
  public void registerExternalObject( 
      String classname, 
      String qname ) {
    QVLExternalObject qeo = new QVLExternalObject( classname, qname );
    // The type pair is registered before the object is stored, so a duplicate name throws and
    // nothing is stored. `getTypeCode` gives `qname` a code if it has none, and the decimal text
    // of that code becomes the key.
    addTypeTranslation( classname, qname );
    externalObjects.put( "" + getTypeCode(qname), qeo );
  }
  
  void bindExternalTypes() {
    // Each registered external object registers its types against these params. Objects registered
    // after this call are not bound by it.
    ReadOnlyArray extobjs = externalObjects.getValues();
    for( int i = 0; i<extobjs.getSize(); i++ ) {
      QVLExternalObject extobj = (QVLExternalObject) extobjs.get(i);
      extobj.registerTypes( this );
    }
  }
  
  QVLExternalObject getExternalObject( int type_code ) {
    // Uses the same decimal-string key as registration; a type code that was never registered
    // finds no entry.
    return (QVLExternalObject)externalObjects.get( ""+type_code );
  }
}

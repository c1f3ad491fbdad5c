/*
 * Translates dotted parameter names to fixed-width codes and back, turning each dot-separated
 * segment into three characters. Numeric segments map arithmetically into the top thousand codes
 * of the range. Other segments get the code of their row ID in the PARAMS_NAMES table. Two static
 * records cache name-to-code and code-to-name pairs for all instances, and each lookup, insert or
 * removal keeps both in step. openTable must run before any call that reaches the table.
 */
package qline.application;

import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;

public class ParamsTranslateEngine
{
private final static int NUMBER_OF_CODE_BYTES=3;
private final static int MAX_ARRAY_INDEX=1000;
/**
 * Base of the code digits; each digit is stored plus CODE_OFFSET.
 */
private final static int CODE_FACTOR=127;
private final static byte CODE_OFFSET=1;

/**
 * Largest value three digits can hold: 127 cubed minus one, which is 2048382, set in the static
 * block.
 */
private static long maxCode;

private static Record names;
private static Record codes;

private Table t;

public ParamsTranslateEngine()
{ t=null;}


private Application app=Application.app;

private String getCode(String name)
{
 // A numeric segment is an array index with no table row; index 5 maps to 2048382-1000+5 =
 // 2047387.
 try  { long index=Long.parseLong(name);
        return makeCode(maxCode-MAX_ARRAY_INDEX+index);
 }     // parametr jest indeksem tablicy
 catch (NumberFormatException e)
 {
  // parametr nie jest indeksem tablicy; próba pobrania kodu z pamieci podrecznej
  String code=names.getString(name);
  if ( code==null )
  // parametr nieobecny w pamieci podrecznej, nalezy poszukac w tablicy PARAMS_NAMES
  {
   t.search(Record.createOneElementRecord("NAME",name));
   // The search result is used only on an exact NAME match, as the current row may hold another
   // name.
   if ( t.isCurrent() && t.get().getString("NAME").equals(name) )
   { // znaleziono parametr
     FinalRecord line=t.get();
     long id=line.getLong("ID");
     code=makeCode(id);
     // wpisanie odszukanej wartosci do pamieci podrecznej
     names.put(name,code);
     codes.put(code,name);
   }
   else code=null;
  }
  return code;
 }
}

public String getName(String code)
{
 String name=codes.getString(code);
 if ( name==null )
 {
  // On a cache miss the code is decoded to its ID and the table is searched by ID; a failed search
  // yields null.
  long id=makeID(code);
  if ( !t.search(Record.createOneElementRecord("ID",new Long(id))) ) name=null;
  else
  {
   FinalRecord line=t.get();
   name=line.getString("NAME");
   // wpisanie odszukanych wartosci do pamieci podrecznej
   names.put(name,code);
   codes.put(code,name);
  }
 }
 return name;
}


/**
 * Joins the codes of the dot-separated segments, so "A.B.3" gives nine characters; any unknown
 * segment makes the whole result null. An empty name gives an empty string, and a trailing dot
 * adds no segment.
 */
public String getParamCode(String name)
{
   if (name==null) return null;
   StringBuffer code=new StringBuffer();
   int len=name.length();
   for (int i=0; i<len; )
   {
      int k=name.indexOf('.',i);
      if (k==-1)  k=len;
      String str=this.getCode(name.substring(i,k));
      if (str==null) return null;
      i=k+1;
      code.append(str);
   }
   return new String(code);
}

public void put(String name)
{
    try
    {
        Long.parseLong(name);
        return;
    }
    catch (NumberFormatException e)
    {
        t.search(Record.createOneElementRecord("NAME",name));
        // A row is added only when no exact match exists, so two puts of one name leave one row.
        if ( !t.isCurrent() || !(t.get().getString("NAME").equals(name))  )
        {
            Record rec=this.t.newRecord();
            rec.put("NAME",name);
            this.t.add(rec);
        }
        FinalRecord line=this.t.get();
        long id=line.getLong("ID");
        String code=makeCode(id);

        // wpisanie do pamieci podrecznej
        names.put(name,code);
        codes.put(code,name);
    }
}


public void remove(String name)
{
    try
    {
        Long.parseLong(name);
        return;
    }
    catch (NumberFormatException e)
    {
        // wyciagniecie kodu (o ile jest w pamieci podrecznej) i usuniecie pola
        String code=names.getString(name);
        names.removeField(name);
        if (code!=null) codes.removeField(code);

        // usuniecie rekordu z tabeli PARAMS_NAMES
        t.search(Record.createOneElementRecord("NAME",name));
        if ( t.isCurrent() && t.get().getString("NAME").equals(name) )
         t.delete();
    }
}

public String getCodeWithPut(String name)
{
 try
 {
  long index=Long.parseLong(name);
  return makeCode(maxCode-MAX_ARRAY_INDEX+index);
 }
 catch (NumberFormatException e)
 {
  String code=names.getString(name);
  FinalRecord line;
  if (code==null)
  {
    t.search(Record.createOneElementRecord("NAME",name));
    if ( !t.isCurrent() || !(t.get().getString("NAME").equals(name))  )
    { // nie znaleziono parametru
     Record rec=t.newRecord();
     rec.put("NAME",name);
     t.add(rec);
     // The ID of a new row is taken from the added record itself.
     line=rec.makeFinal();
    }
    else line=t.get();
    long id=line.getLong("ID");
    code=makeCode(id);
    // wpisanie do pamieci podrecznej
    names.put(name,code);
    codes.put(code,name);
  }
  return code;
 }
}



void openTable(Transaction trans,String order)
{
 // While a table is open, trans and order are ignored.
 if (t!=null) return;
    t=trans.openTable("PARAMS_NAMES",order);
}

void disposeTable()
{
 t.dispose();
 t=null;
}


/**
 * Writes v as three base-127 digits, most significant first, each raised by one. For v=128:
 * 128%127=1 gives last byte 2, then v=1 gives 2, then v=0 gives 1, so the bytes are 1,2,2.
 */
private String makeCode(long v)
{
 byte[] code=new byte[NUMBER_OF_CODE_BYTES];
 for (int i=NUMBER_OF_CODE_BYTES-1; i>=0; i--)
 {
  byte c=(byte)(v%CODE_FACTOR);
  code[i]=(byte)(c+CODE_OFFSET);
  v/=CODE_FACTOR;
 }
 return ByteToCharConverter.ASCII.getString(code);
}



/**
 * Reverses makeCode from the first three bytes: bytes 1,2,2 give (0*127+1)*127+1 = 128.
 */
private long makeID(String code)
{
 long id=0;
 int i=0;
 byte[] arr=new byte[code.length()];
 try  {  CharToByteConverter.ASCII.getBytes(code,arr,0); }
 catch (Exception e) {};
 for ( ; i<NUMBER_OF_CODE_BYTES; i++)
 {
  id*=CODE_FACTOR;
  int tmp=(arr[i]<0) ? 127-arr[i] : (int)arr[i];
  id+=tmp-CODE_OFFSET;
 }
 return id;
}


public String nameParentPath(String name)
// zwraca ścieżkę dla  parametru name
// np. nameParentPath("A.B.C") - > "A.B"
{
 // A dot at position zero is no separator, so ".A" gives an empty path, as does a name without
 // dots.
 int len=name.length();
 for (int i=len-1; i>=0; i--)
 if (name.charAt(i)=='.' && i>0) return name.substring(0,i);
 return "";
}

public String nameLeaf(String name)
// zwraca nazwę liścia parametru name
// np. nameLeaf("A.B.C") - > "C"
{
 int len=name.length();
 for (int i=len-1; i>=0; i--)
 if (name.charAt(i)=='.') return name.substring(i+1,len);
 return name;
}

public String codeLeaf(String code)
{
 int len=code.length();
 // A code shorter than three characters throws StringIndexOutOfBoundsException.
 return code.substring(len-NUMBER_OF_CODE_BYTES,len);
}

/**
 * Keeps all earlier segments and replaces the last with the next ID; bytes 1,1,1 (ID 0) become
 * 1,1,2 (ID 1).
 */
public String nextCode(String code)
{
 int len=code.length();
 String s=code.substring(len-NUMBER_OF_CODE_BYTES,len);
 long id=makeID(s);
 id++;
 s=makeCode(id);
 char[] news=new char[len];
 code.getChars(0,len-NUMBER_OF_CODE_BYTES,news,0);
 for (int i=0; i<NUMBER_OF_CODE_BYTES; i++)
    news[len-NUMBER_OF_CODE_BYTES+i]=s.charAt(i);
 return new String(news);
}

static
{
 clearCache();
 maxCode=1;
 for (int i=0; i<NUMBER_OF_CODE_BYTES; i++) maxCode*=CODE_FACTOR;
 maxCode--;
}

public static void clearCache()
{
 names=new Record();
 codes=new Record();
}

}

package qline.sql.comm;

import java.math.BigInteger;
import java.sql.Types;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.config.BaseTabDefBlock;
import qline.config.BaseTableHolder;
import qline.config.ConfigOrderObject;
import qline.config.OrdersHolder;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.CharToCharConverter;
import qline.sql.SQLException;
import qline.sql.SQLFieldInfo;
import qline.sql.SQLResultInfo;
import qline.sql.statement.SQLComparisonCondition;
import qline.sql.statement.SQLCondition;
import qline.sql.statement.SQLLogicalCondition;
import qline.sql.statement.SQLQuery;
import qline.sql.vendor.SQLParamsHolder;
import qline.sql.vendor.SQLTypeTranslator;
import qline.sql.vendor.SQLValueTranslator;

/**
 * Klasa reprezentująca wspólną funkcjonalność branżową dla wszystkich baz obsługiwanych
 * przez SQL. Nagłówki metod abstrakcyjnych zawierają obietnicę, która musi zostać dotrzymana
 * przez klasy dziedziczące.
 */
public abstract class SQLTable extends Table
{

   /**
     * Nazwa konwertera
     */

   public static final String CONVERTER_NAME = "ASCII";

   /**
    * Konwerter używany przy porównywaniu pól binarnych
    */
   private final static CharToCharConverter CONVERTER_COMPARE =
      CharToCharConverter.HEX_LETTER;

   /**
    * Parametry specyficzne dla danej bazy danych
    */
   protected SQLParamsHolder PARAMS_HOLDER;

   /**
    * Translator typów dla danej bazy danych
    */
   protected SQLTypeTranslator TYPE_TRANSLATOR;

   /**
    * Translator wartości dla danej bazy danych
    */
   protected SQLValueTranslator VALUE_TRANSLATOR;

   /**
    * Informacja o polu identyfikatora ID
    */
   protected final static SQLFieldInfo  FIELD_INFO_ID =
      new SQLFieldInfo (null, "ID", 0, Types.BIGINT);

   /**
    * Flaga trybu debugowania aplikacji
    */
   protected boolean debug;
   
      /**
   * Flaga czy wywolywac stackTreca dla nie unikatowego indeksu 
   */
   protected boolean debugIndexes;

   /**
    * Obiekt z aktualnym zapytaniem do bazy
    */
   protected SQLQuery sqlQuery;

   /**
    * Obecna transakcja
    */
   private SQLTransaction trans;

   /**
    * Obecny stan istnienia BOF
    */
   private boolean isBOF;

   /**
    * Obecny stan istnienia EOF
    */
   private boolean isEOF;

   /**
    * Aktualny rekord
    */
   protected FinalRecord thisRec;

   /**
    * Nazwa aktualnej tablicy
    */
   protected String mainTableName;

   /**
    * Alias aktualnej tablicy
    */
   protected String mainTableAlias;

   /**
    * Tablica ciągów znakowych z nazwami pól sortujących
    */
   private Array orderFields;

   /**
    * Podstawowa informacja o wyniku dla tablicy
    */
   protected SQLResultInfo mainResultInfo;

   /**
    * Informacja o polach porządku dla tablicy
    */
   protected SQLResultInfo orderResultInfo;

   /**
    * Wielkość porządku dla tablicy
    */
   protected int orderSize;

   /**
    * Obecny string zapytania do bazy
    */
   protected String currString;

   /**
    * Tworzy instancję obsługującą operacje tabeli
    * @param trans obiekt transakcji
    * @param sqlQuery obiekt zapytaniem generującym dataset dla tabeli
    */
   public SQLTable (SQLTransaction trans, SQLQuery sqlQuery)
   {
      // Constants must be set first because setQuery reads debugIndexes, which initConstsSecond
      // sets.
      initConsts();
      this.trans = trans;
      setQuery (sqlQuery);
   }

   /**
    * Metoda inicjująca stałe dla danej tabeli
    */
   private void initConsts ()
   {
      // initConstsSecond reads PARAMS_HOLDER, so any override of initConstsFirst must assign it.
      // Both run from the constructor, before any subclass field initialisers.
      initConstsFirst();
      initConstsSecond();
   }

   /**
    * Pierwszy etap inicjacji stałych
    */
   protected void initConstsFirst ()
   {
      this.PARAMS_HOLDER = SQLParamsHolder.INSTANCE;
      this.TYPE_TRANSLATOR = SQLTypeTranslator.INSTANCE;
      this.VALUE_TRANSLATOR = new SQLValueTranslator();
   }

   /**
    * Drugi etap inicjacji stałych
    */
   protected final void initConstsSecond ()
   {
      String name = SQLParamsHolder.RECORD_ROOT;
      this.debug =
         PARAMS_HOLDER.getParamRecord (name).getBoolean ("debug");
      this.debugIndexes =
         PARAMS_HOLDER.getParamRecord (name).getBoolean ("debugIndexes");
   }

   /** @see qline.database.Table#getQuery() */
   public SQLQuery getQuery ()
   {
      return sqlQuery;
   }

   /** @see qline.database.Table#setQuery(qline.sql.statement.SQLQuery) */
   public void setQuery (SQLQuery sqlQuery)
   {
      // This does not rebuild mainResultInfo or orderResultInfo. prepareResultInfos must run
      // before update, insert, delete, lock or move statements are built.
      this.sqlQuery = sqlQuery;
      this.mainTableName = sqlQuery.getMainTableName();
      this.mainTableAlias = sqlQuery.getMainTableAlias();
      orderFields = sqlQuery.getOrder();
      if(debugIndexes)
         isUniqueIndex();
      // A new query invalidates the position: the table returns to BOF with no current record.
      setBof();
   }

   /**
    * Tworzy obiekt z informacją o polu
    * @param btdb obiekt z definicją tabelki
    * @param fieldName string - nazwa pola
    * @return obiekt z informacją o polu
    */
   private SQLFieldInfo createFieldInfo (BaseTabDefBlock btdb, String fieldName)
   {
      SQLFieldInfo fi =
         new SQLFieldInfo
            (
            null,
            fieldName,
            (int) btdb.getFieldLen(fieldName),
            TYPE_TRANSLATOR.getSQLType (btdb, fieldName)
            );
      // Only CHAR fields carry a comparison function. For every other type it stays unset, and
      // toSingleCase leaves those values as they are.
      if (fi.getType() == Types.CHAR)
         fi.setCompFunName (btdb.getFieldCompFun (fieldName));
      return fi;
   }

   /**
    * Tworzy obiekt z informacją o polu z nazwami pól
    * @param btdb obiekt z definicją tabelki
    * @param fields Tablica ze stringami z nazwami pól
    * @return obiekt z informacją o polu z nazwami pól
    */
   private SQLResultInfo createResultInfo (BaseTabDefBlock btdb, ReadOnlyArray fields)
   {
      SQLResultInfo ri = new SQLResultInfo (null, fields.getSize());
      for(int i = 0; i < fields.getSize(); i ++)
         ri.setFieldInfo (i, createFieldInfo(btdb, fields.getString(i)));
      return ri;
   }

   /**
    * Metoda przygotowująca obiekty do akcji branżowych
    */
   protected void prepareResultInfos()
   {
      BaseTabDefBlock btdb = Application.app.getBaseTabDefBlock(mainTableName);
      BaseTableHolder bth =
         Application.app.getConfigHolder().getBaseTableHolder();
      ReadOnlyArray mainTableFields = bth.getFields(mainTableName);
      mainResultInfo = createResultInfo (btdb, mainTableFields);
      orderResultInfo = createResultInfo (btdb, orderFields);
      orderSize = orderResultInfo.getColumnCount();
   }

   /** @see qline.database.Table#invalidate() */
   public void invalidate ()
   {
      // Dropping the transaction and the current record leaves the BOF and EOF flags unchanged.
      trans = null;
      thisRec = null;
   }

   /** @see qline.database.Table#dispose() */
   public void dispose ()
   {
      invalidate();
   }

   /** @see qline.database.Table#isCurrent() */
   public final boolean isCurrent ()
   {
      if (thisRec != null)
         return true;
      else
         return false;
   }

   /**
    * Test, czy jest dostępny aktualny rekord
    */
   protected final void testCurrent ()
   {
      if (!isCurrent())
         throw new IllegalStateException();
   }

   /**
    * Ustawia aktualny rekord
    * @param rec - rekord do ustawienia
    */
   protected final void setThis (FinalRecord rec)
   {
      isBOF = false;
      isEOF = false;
      thisRec = rec;
   }

   /** @see qline.database.Table#isEof() */
   public final boolean isEof ()
   {
      return isEOF;
   }

   /** @see qline.database.Table#setEof() */
   public final void setEof ()
   {
      thisRec = null;
      isEOF = true;
      isBOF = false;
   }

   /** @see qline.database.Table#isBof() */
   public final boolean isBof ()
   {
      return isBOF;
   }

   /** @see qline.database.Table#setBof() */
   public final void setBof ()
   {
      thisRec = null;
      isBOF = true;
      isEOF = false;
   }

   /** @see qline.database.Table#isNull() */
   public boolean isNull ()
   {
      // This table never reports a null state.
      return false;
   }

   /** @see qline.database.Table#get() */
   public final FinalRecord get ()
   {
      testCurrent();
      return thisRec;
   }

   /** @see qline.database.Table#getOrder() */
   public ReadOnlyArray getOrder ()
   {
      return orderFields;
   }

   /** @see qline.database.Table#setOrder(qline.basics.ReadOnlyArray) */
   public void setOrder (ReadOnlyArray fields)
   {
      sqlQuery.setOrder (fields);
      orderFields = sqlQuery.getOrder ();
      if(debugIndexes)
         isUniqueIndex();
      // The result infos are rebuilt so that comparisons and move conditions use the new order
      // fields.
      prepareResultInfos ();
   }

   /**
    * Konwertuje rekord, zmieniając wielkość liter w polach porównywanych przez STRICOMP
    * @param record - konwertowany rekord
    * @param ri - obiekt z informacją o polach
    * @param upper - znacznik, czy zamieniać na wielkie litery (w przeciwnym razie na małe)
    * @return konwertowany rekord
    */
   private ReadOnlyRecord toSingleCase
         (ReadOnlyRecord record, SQLResultInfo ri, boolean upper)
   {
      Record newRec = new Record();
      int count = ri.getColumnCount();
      for (int i = 0; i < count; i ++)
      {
         SQLFieldInfo fi = ri.getFieldInfo (i);
         String name = fi.getName();
         String comp = fi.getCompFunName();
         Object val = record.get (name);
         // Only non-null values of fields compared by STRICOMP change case. Every other value is
         // copied unchanged, and the new record has one entry per column of ri.
         if ((val != null) && (comp != null))
            if (comp.equalsIgnoreCase ("STRICOMP"))
                val = upper ? ((String) val).toUpperCase() : 
                   ((String) val).toLowerCase();
         newRec.put (name, val);
      }
      return newRec.makeFinal();
   }

   /**
    * Metoda przerzucająca dane z rekordu do tablicy
    * @param fields referencja do rekordu
    * @param fieldnames nazwy kolumn
    * @return referencja do tablicy z rekordami przekazanymi w postaci tablicy
    */
   private Array record2Array (ReadOnlyRecord fields, SQLResultInfo fieldnames)
   {
      Array arr = new Array();
      // Values follow the column order of fieldnames, so index i lines up with
      // fieldnames.getFieldInfo(i) in createFieldCondition.
      for(int i = 0; i < fieldnames.getColumnCount(); i ++)
      {
         String fldname = fieldnames.getFieldInfo(i).getName();
         arr.add (fields.get (fldname));
      }
      return arr;
   }
   
   /**
    * metoda pomocnicza do value2String
    * @param value - podawana wartość
    * @param fi - obiekt z informacją o polu
    * @return wartość w postaci literału SQL
    */
   protected String _value2String (Object value, SQLFieldInfo fi)
   {
      return VALUE_TRANSLATOR.getSQLString (value, fi);
   }

   /**
    * Zamienia podaną wartość na typ Stringu i dopasowuje odpowiednio tak, aby obsłużyć
    * SQL'em
    * @param value - podawana wartość
    * @param fi - obiekt z informacją o polu
    * @return zwracana wartość
    */
   protected String value2String(Object value, SQLFieldInfo fi)
   {
      return _value2String (value, fi);
   }

   /**
    * Tworzenie warunku do pola
    * @param left - lewa strona warunku
    * @param right - prawa strona warunku
    * @return wygenerowany warunek
    */
   private String createFieldCondition (String left, String right)
   {
      return left + " " + right;
   }

   /**
    * Tworzenie warunku do pola
    * @param fi - pole informacji
    * @param symbol - string z symbolem operacji
    * @param value - wartość w formacie stringu
    * @return utworzony warunek
    */
   private String createFieldCondition
      (SQLFieldInfo fi, String symbol, String value)
   {
      // Example: alias T, field NAME, symbol "=" and value literal 'x' give T."NAME" = 'x'.
      // createStringUpdateWhere later strips the alias prefix from this form.
      String left = mainTableAlias + ".\"" + fi.getName() + "\"";
      String right = symbol + " " + value;
      return createFieldCondition (left, right);
   }

   /**
    * Tworzenie warunku dla podanego pola
    * @param fieldNo - numer pola dla generowanego warunku
    * @param symbol - symbol operacji
    * @param flds - tablica z polami
    * @param ord - obiekt z informacją o wyniku
    * @return utworzony warunek
    */
   private final String createFieldCondition
         (int fieldNo, String symbol, ReadOnlyArray flds, SQLResultInfo ord)
   {
      SQLFieldInfo fi = ord.getFieldInfo (fieldNo);
      Object val = flds.get (fieldNo, null);
      return createFieldCondition (fi, symbol, value2String(val, fi));
   }

   /**
    * Wyciągnięcie warunków równości dla wszystkich pól porządku
    * @param rec - rekord z kluczami
    * @param ord - obiekt z porządkiem klucza
    * @return wyciągnięte warunki
    */
   private String getExactWhere (ReadOnlyRecord rec, SQLResultInfo ord)
   {
      int ordSize = ord.getColumnCount ();
      return getExactWhere (rec, ord, ordSize);
   }

   /**
    * Wyciągnięcie warunków dla kluczy do rekordu
    * @param rec - rekord z kluczami
    * @param ord - obiekt z porządkiem klucza
    * @param ordSize - wielkość użytego porządku
    * @return wyciągnięte warunki
    */
   private String getExactWhere (ReadOnlyRecord rec, SQLResultInfo ord, int ordSize)
   {
      ReadOnlyArray flds = record2Array (rec, ord);
      String s = "";
      // Only the first ordSize order fields are used, joined with AND. Zero fields give an empty
      // string.
      for (int i = 0; i < ordSize; i ++)
      {
         if (i > 0)
            s += " AND ";
         s += createFieldCondition(i, "=", flds, ord);
      }
      return s;
   }

   /**
    * Generuje warunek porównania rekordu według pól porządku
    * @param record - rekord do porównania
    * @param ord - obiekt z informacją do porównania
    * @param greatMark - symbol porównania
    * @param ordSize - wielkość porządku
    * @return wygenerowany warunek
    */
   private String getWhereCompare
         (ReadOnlyRecord record, SQLResultInfo ord, String greatMark, int ordSize)
   {
      // With no order fields there is nothing to compare, and the caller gets an empty condition.
      if(ordSize == 0)
         return "";
      ReadOnlyArray flds = record2Array (record, ord);
      SQLCondition rootCond = null;
      rootCond = new SQLComparisonCondition
         (createFieldCondition(ordSize - 1, greatMark, flds, ord));
      // The earlier fields always use the strict and the soft form of the bare direction, so only
      // the last field carries the "=" from greatMark. With ">=" the record itself matches; with
      // ">" it does not.
      String sharpMark = greatMark.substring (0, 1);
      String softMark = sharpMark + "=";
      // Builds a lexicographic "row after (or before) the record" test, working from the last
      // order field outwards. For order (A,B), record A=1, B=5 and ">", the result is A >= 1 AND
      // (A > 1 OR B > 5). A third field C=7 nests as A >= 1 AND (A > 1 OR (B >= 5 AND (B > 5 OR C
      // > 7))).
      for(int i = ordSize - 2; i >= 0; i --)
      {
         rootCond = new SQLLogicalCondition
            (
            new SQLComparisonCondition
               (createFieldCondition(i, sharpMark, flds, ord)),
            "OR",
            rootCond
            );
         rootCond = new SQLLogicalCondition
            (
            new SQLComparisonCondition
               (createFieldCondition(i, softMark, flds, ord)),
            "AND",
            rootCond
            );
      }
      return rootCond.getString();
   }

   /**
    * Przeciążenie metody getWhereCompare ale bez podania ilości porządków
    * @param record - rekord
    * @param ord - obiekt z informacjami o rekordzie
    * @param greatMark - symbol używany do porównań
    * @return utworzony warunek
    */
   private String getWhereCompare
      (ReadOnlyRecord record, SQLResultInfo ord, String greatMark)
   {
      int ordSize = ord.getColumnCount();
      return getWhereCompare(record, ord, greatMark, ordSize);
   }

   /**
    * Wewnętrzna klasa do porównywania rekordów
    */
   private class RecordCompare extends Compare
   {

      /**
       * liczba porównywanych pól porządku
       */
      private int complen;

      /** @see qline.basics.Compare#compare(java.lang.Object, java.lang.Object) */
      public int compare (Object l, Object r)
      {
         ReadOnlyRecord lr = (ReadOnlyRecord) l;
         ReadOnlyRecord rr = (ReadOnlyRecord) r;
         int res = 0;
         for (int i = 0; i < complen; i++)
         {
            // Field infos are read from orderResultInfo at call time. A comparator created before
            // setOrder therefore uses the new order's fields but keeps its old complen.
            SQLFieldInfo fi = orderResultInfo.getFieldInfo (i);
            Object lo = lr.get (fi.getName());
            Object ro = rr.get (fi.getName());
            // A null sorts after any non-null value, and two nulls compare equal (see nullComp).
            if ((ro != null) && (lo != null))
               switch (fi.getType())
               {
                  case Types.BIGINT:
                     res =
                        Compare.compLong (((Number)lo).longValue(), ((Number)ro).longValue());
                     break;
                  case Types.CHAR:
                     // Double quotes are stripped and case is ignored, so the values "Ab" and ab
                     // compare equal.
                     String zupaA = new StringUtil((String)lo).stringReplace("\"", "");
                     String zupaB = new StringUtil((String)ro).stringReplace("\"", "");
                     res =
                        zupaA.compareToIgnoreCase(zupaB);
                     break;
                  case Types.NUMERIC:
                     res = ((BigInteger) lo).compareTo ((BigInteger) ro);
                     break;
                  case Types.BINARY:
                     // Binary values are compared as text after conversion with CONVERTER_COMPARE,
                     // and this comparison is case-sensitive.
                     String textL = CONVERTER_COMPARE.bin2Text ((String) lo);
                     String textR = CONVERTER_COMPARE.bin2Text ((String) ro);
                     res = textL.compareTo (textR);
                    break;
                  case Types.DOUBLE:
                     res = Compare.compDouble ((Double) lo, (Double) ro);
                     break;
                  default:
                     // Only the five types above can be compared. Two non-null values of any other
                     // type raise SQLException, even if they are equal.
                     throw new SQLException ("Unknown type: " + fi.getType());
               }
            else
               res = nullComp (lo, ro);
            // The first differing field decides, and the result is reduced to -1 or 1. If all
            // complen fields are equal the result is 0.
            if (res != 0)
               return (res > 0 ? 1 : -1);
         }
         return (0);
      }

      /**
       * Porównuje wartości, z których przynajmniej jedna jest pusta (null jest większy)
       * @param lo lewa wartość
       * @param ro prawa wartość
       * @return wynik porównania
       */
      private int nullComp (Object lo, Object ro)
        {
          if (lo == ro) return (0);
            else if (lo == null) return (1);
            else if (ro == null) return (-1);
            else return (0);
        }

      /**
       * Ustawia liczbę porównywanych pól
       * @param len - nowa liczba porównywanych pól
       */
      public void setComplen (int len)
      {
         complen = len;
      }
   }

   /** @see qline.database.Table#compare(qline.basics.ReadOnlyRecord, qline.basics.ReadOnlyRecord, int) */
   public int compare (ReadOnlyRecord l, ReadOnlyRecord r, int length)
   {
      RecordCompare objCompare = new RecordCompare();
      // Only the first length order fields are compared.
      objCompare.setComplen(length);
      return objCompare.compare(l,r);
   }

   /** @see qline.database.Table#getRecordCompare() */
   public Compare getRecordCompare ()
   {
      RecordCompare objCompare = new RecordCompare ();
      // The comparator covers all current order fields.
      objCompare.setComplen (orderFields.getSize());
      return objCompare;
   }

   /** @see qline.database.Table#getTransaction() */
   public Transaction getTransaction ()
   {
      return trans;
   }

   /**
    * Metoda do utworzenia stringa do zapytania SQL'a
    * @param tableName - nazwa tabeli
    * @return wygenerowany String
    */
   protected String createStringTruncate (String tableName)
   {
      return
         "TRUNCATE TABLE " + tableName;
   }

   /**
    * Usuwa prefiksy aliasu głównej tablicy poza literałami w apostrofach
    * @param cond - warunek
    * @return warunek bez prefiksów aliasu
    */
   private String stripAlias (String cond)
   {
      String prefix = mainTableAlias + ".";
      StringBuffer sb = new StringBuffer();
      boolean inLiteral = false;
      int i = 0;
      while (i < cond.length())
      {
         char c = cond.charAt (i);
         if (!inLiteral && cond.startsWith (prefix, i))
         {
            i += prefix.length();
            continue;
         }
         if (inLiteral && c == '\\' && i + 1 < cond.length())
         {
            sb.append (c).append (cond.charAt (i + 1));
            i += 2;
            continue;
         }
         if (c == '\'')
            inLiteral = !inLiteral;
         sb.append (c);
         i ++;
      }
      return sb.toString();
   }

   /**
    * Tworzenie warunku WHERE dla rekordu
    * @param r - rekord
    * @param searchLength - liczba pól porządku użytych w warunku lub -1 dla całego rekordu
    * @return wygenerowany String z warunkiem
    */
   protected final String createStringUpdateWhere (ReadOnlyRecord r, int searchLength)
   {
      String cond;
      // -1 selects the whole row. It matches by ID when the table has an ID column, and otherwise
      // by equality on every main column.
      if (searchLength == -1)
      {
         if (useId())
            cond = createFieldCondition
               (
               "\"ID\"",
               "= " + value2String (r.get ("ID"), FIELD_INFO_ID)
               );
         else
            cond = getExactWhere (r, mainResultInfo);
      } else
      {
         cond = getExactWhere (r, orderResultInfo, searchLength);
      }
      // The query's own WHERE is merged in, so the statement touches only rows visible through
      // this query.
      cond = sqlQuery.addWhere (cond).getWhereString();
      // UPDATE, DELETE and the lock statement name the table without its alias, so every "alias."
      // prefix outside quoted literals is removed from the condition.
      cond = stripAlias (cond);
      return cond;
   }

   /**
    * Tworzenie stringa z zapytaniem SQL'a
    * @param r - rekord
    * @param searchLength - liczba pól porządku użytych w warunku lub -1 dla całego rekordu
    * @return utworzony String
    */
   protected final String createStringUpdate (ReadOnlyRecord r, int searchLength)
   {
      String q = "";
      int count = mainResultInfo.getColumnCount();
      for(int i = 0; i < count; i ++)
      {
         SQLFieldInfo fi = mainResultInfo.getFieldInfo (i);
         String fldname = fi.getName();
         Object fldval = r.get (fldname, null);
         if (!q.equals(""))
            q += ", ";
         String fldstr = value2String(fldval, fi);
         q += "\"" + fldname + "\" = " + fldstr;
      }
      // An empty main field list yields null instead of a statement. Otherwise every main column
      // is written, and an absent field is passed to value2String as null.
      if (q.equals(""))
            return null;
         else
            return "UPDATE " + mainTableName + " SET " + q + " WHERE" +
               createStringUpdateWhere(r, searchLength);
   }

   /**
    * Metoda tworząca zapytanie typu INSERT
    * @param r - rekord
    * @return wygenerowany String
    */
   protected final String createStringInsert (ReadOnlyRecord r)
   {
      String flds = "";
      String vals = "";
      int count = mainResultInfo.getColumnCount();
      for(int i = 0; i < count; i ++)
      {
         SQLFieldInfo fi = mainResultInfo.getFieldInfo(i);
         String fldname = fi.getName();
         Object fldval = r.get(fldname, null);
         if(!flds.equals(""))
         {
            flds += ", ";
            vals += ", ";
         }
         flds += "\"" + fldname + "\"";
         vals += value2String(fldval, fi);
      }
      // As in createStringUpdate: every main column is listed, and an empty field list yields
      // null.
      return flds.equals("") ? null :
         "INSERT INTO " + mainTableName + "(" + flds + ") VALUES(" + vals + ")";
   }

   /**
    * Metoda tworząca stringa na potrzeby zapytań typu DELETE 
    * @param r - rekord
    * @param searchLength - liczba pól porządku użytych w warunku lub -1 dla całego rekordu
    * @return wygenerowany String
    */
   protected final String createStringDelete (ReadOnlyRecord r, int searchLength)
   {
      return "DELETE FROM " + mainTableName + " WHERE" +
         createStringUpdateWhere(r, searchLength);
   }

   /**
    * Tworzy takiego stringa na potrzeby zapytań typu LOCK
    * @param r - rekord
    * @param searchLength - liczba pól porządku użytych w warunku lub -1 dla całego rekordu
    * @return wygenerowany String
    */
   protected final String createStringLock (ReadOnlyRecord r, int searchLength)
   {
      // FOR UPDATE NOWAIT locks the matching rows and fails at once, instead of waiting, when
      // another transaction holds them.
      return "SELECT 0 FROM " + mainTableName + " WHERE" +
         createStringUpdateWhere(r, searchLength) + " FOR UPDATE NOWAIT";
   }

   /**
    * Sprawdza, czy tabela zawiera pole ID
    * @return true, jeśli pole ID istnieje
    */
   protected final boolean useId()
   {
      if (mainResultInfo.getFieldInfo("ID") != null)
         return true;
      return false;
   }

   /**
    * Tworzy generycznego stringa na potrzeby zapytań typu UPDATE
    * @param r - rekord
    * @return utworzony String
    */
   protected final String createStringUpdate (ReadOnlyRecord r)
   {
       return createStringUpdate (r, -1);
   }

   /**
    * Metoda generująca żądanie na usunięcie danego rekordu
    * @param r - rekord
    * @return wygenerowany String
    */
   protected final String createStringDelete (ReadOnlyRecord r)
   {
      return createStringDelete (r, -1);
   }

   /**
    * Tworzy stringa dla zapytań typu Lock
    * @param r - rekord
    * @return wygenerowany String
    */
   protected final String createStringLock (ReadOnlyRecord r)
   {
      return createStringLock (r, -1);
   }

   /**
    * Tworzenie stringa do zapytania NextVal
    * @param name - nazwa sekwencji
    * @return utworzony String
    */
   protected String createStringNextVal (String name)
   {
      // The sequence name is the given name with "_SEQUENCE" appended; for example, ORDERS gives
      // ORDERS_SEQUENCE.
      return "SELECT NEXTVAL('" + name + "_SEQUENCE')";
   }

   /**
    * Tworzenie stringa do zapytania SetVal
    * @param name - nazwa sekwencji
    * @param value - nowa wartość
    * @return utworzony String
    */
   protected final String createStringSetVal (String name, long value)
   {
      // A value of -1 leaves a "?" placeholder instead of a number.
      return "SELECT SETVAL('" + name + "_SEQUENCE', " +
         (value == -1L ? "?" : String.valueOf(value)) + ")";
   }

   /**
    * Tworzy String z zapytaniem o liczbę rekordów
    * @return String zapytaniem COUNT
    */
   protected final String createStringCount ()
   {
      String query;
      String groupby = sqlQuery.getGroupByString();
      // Without GROUP BY, the select list is replaced by COUNT(*). Ordering is dropped because it
      // cannot change a count.
      if(groupby.equals(""))
         query = sqlQuery
            .changeSelect ("COUNT(*) AS CNT")
            .changeOrder ("")
            .getQuery();
      else
      {
         // With GROUP BY, the grouped query becomes a derived table, so groups are counted rather
         // than base rows. WHERE and GROUP BY are cleared because they already apply inside it.
         String last = sqlQuery.getQuery();
         query = sqlQuery
            .changeFrom ("(" + last + ")")
            .changeSelect ("COUNT(*) AS CNT")
            .changeOrder ("")
            .changeWhere ("")
            .changeGroup ("")
            .getQuery();
         // The derived table is given the alias OUT.
         query += " AS OUT";
      }
      return query;
   }

   /**
    * Tworzenie obiektu z zapytaniem SQL!
    * @param count - limit zapytania
    * @param backward - znaczenie czy do wstecz
    * @param record - rekord do zapytania
    * @param orderSize - liczba pól porządku użytych w warunku
    * @param equals - czy zapytanie ma zawierać '='
    * @return utworzony obiekt zapytania
    */
   protected SQLQuery createQueryMove
      (int count, boolean backward, ReadOnlyRecord record, int orderSize, boolean equals)
   {
      SQLQuery q = sqlQuery;
      if(record != null)
      {
         String greatMark = backward ? "<" : ">";
         if (equals)
            greatMark += "=";
         q = q.addWhere (getWhereCompare (record, orderResultInfo, greatMark, orderSize));
      }
      // Reversing the direction makes LIMIT take the rows closest to the record on its lower side
      // rather than the lowest rows of the table.
      if (backward)
         q = q.changeDirection();
      // A count of -1 leaves a "?" placeholder for the limit, to be bound later.
      String limit = count == -1 ? "?" : String.valueOf (count);
      q = q.changeLimit (limit);
      return q;
   }

   /**
    * Tworzenie stringa z zapytaniem SQL'a
    * @param count - limit zapytania
    * @param backward - znaczenie czy do wstecz
    * @param record - rekord do zapytania
    * @param orderSize - liczba pól porządku użytych w warunku
    * @param equals - czy zapytanie ma zawierać '='
    * @return utworzony String
    */
   protected final String createStringMove
            (int count, boolean backward, ReadOnlyRecord record, int orderSize, boolean equals)
   {
      return createQueryMove(count, backward, record, orderSize, equals).getQuery();
   }

   /**
    * Tworzenie Stringa z zapytaniem DELETE lub SELECT dla bloku
    * @param delete - czy tworzyć zapytanie DELETE
    * @param q - obiekt typu SQLQuery
    * @return wygenerowany String
    */
   protected final String createStringBlock (boolean delete, SQLQuery q)
   {
      String s;
      if (delete)
      {
         s = "DELETE FROM " + mainTableName;
         // Without a WHERE, the DELETE covers the whole table.
         if(!q.getWhereString().equals(""))
         {
            s += "\n    WHERE" + q.getWhereString();
            s = stripAlias (s);
         }
      } else
         s = q.getQuery();
      return s;
   }

   /**
    * Tworzenie stringa dla bloku o podanym prefiksie
    * @param delete - czy tworzyć zapytanie DELETE
    * @param prefix - prefiks zapytania
    * @param searchLength - liczba pól porządku użytych w warunku
    * @return wygenerowany string z zapytaniem
    */
   protected final String createStringBlock (boolean delete, ReadOnlyRecord prefix, int searchLength)
   {
      String cond = getExactWhere(prefix, orderResultInfo, searchLength);
      SQLQuery q = sqlQuery.addWhere (cond);
      return createStringBlock (delete, q);
   }

   /**
    * Tworzenie stringa dla bloku rekordów od from do to włącznie
    * @param delete - czy tworzyć zapytanie DELETE
    * @param from - rekord początkowy
    * @param to - rekord końcowy
    * @param searchLength - liczba pól porządku użytych w warunku
    * @return wygenerowany string z zapytaniem
    */
   protected final String createStringBlock
         (boolean delete, ReadOnlyRecord from, ReadOnlyRecord to, int searchLength)
   {
      // Both bounds are inclusive: rows from "from" up to "to", compared on the first searchLength
      // order fields.
      String cond =
         getWhereCompare(from, orderResultInfo, ">=", searchLength) +
         "\n      AND" + getWhereCompare(to, orderResultInfo, "<=", searchLength);
      SQLQuery q = sqlQuery.addWhere (cond);
      return createStringBlock (delete, q);
   }

   /**
    * Zamienia znaki nowej linii na "\r\n"
    * @param sqlString - zapytanie sql
    * @return zmienione zapytanie
    */
   protected final String polish(String sqlString)
   {
      // Every prepared statement passes through here, so all newlines reach the database as \r\n.
      return new StringUtil(sqlString).stringReplace("\n", "\r\n");
   }

   /**
    * Konwersja Stringa dla zapytania
    * @param sql - zapytanie sql
    */
   protected void prepareString (String sql)
   {
      currString = polish(sql);
   }

   /**
    * Przygotowanie Stringa dla zapytania - update
    * @param r - rekord wejsciowy
    */
   protected void prepareUpdateUpdate (ReadOnlyRecord r)
   {
      prepareString(createStringUpdate(r));
   }

   /**
    * Konwersja Stringa dla zapytania INSERT
    * @param r - rekord wejsciowy
    */
   protected void prepareUpdateInsert (ReadOnlyRecord r)
   {
      prepareString(createStringInsert(r));
   }

   /**
    * Konwersja Stringa dla zapytania DELETE
    * @param r - rekord wejsciowy
    */
   protected void prepareUpdateDelete (ReadOnlyRecord r)
   {
      prepareString(createStringDelete(r));
   }

   /**
    * Konwersja Stringa dla zapytania Lock
    * @param r - rekord wejsciowy
    */
   protected void prepareUpdateLock (ReadOnlyRecord r)
   {
      prepareString(createStringLock(r));
   }

   /**
    * Konwersja Stringa dla zapytania Unlock
    * @param r - rekord wejsciowy
    */
   protected void prepareUpdateUnlock (ReadOnlyRecord r)
   {
      // No statement is built for unlocking. currString is null, so log prints nothing for it.
      currString = null;
   };

   /**
    * Konwersja Stringa dla zapytania NextVal
    * @param name - nazwa wejsciowa
    */
   protected void prepareQueryNextVal (String name)
   {
      prepareString(createStringNextVal(name));
   }

   /**
    * Konwersja Stringa dla zapytania SetVal
    * @param name - nazwa wejsciowa
    * @param value - wartosc wejsciowa
    */
   protected void prepareQuerySetVal (String name, long value)
   {
      prepareString(createStringSetVal(name, value));
   }

   /**
    * Konwersja Stringa dla zapytania NextVal dla głównej tablicy
    */
   protected void prepareQueryNextVal ()
   {
      prepareQueryNextVal (mainTableName);
   }

   /**
    * Konwersja Stringa dla zapytania SetVal dla głównej tablicy
    * @param value - wartosc wejsciowa
    */
   protected void prepareQuerySetVal (long value)
   {
      prepareQuerySetVal (mainTableName, value);
   }

   /**
    * Konwersja Stringa dla zapytania Count
    */
   protected void prepareQueryCount ()
   {
      prepareString(createStringCount());
   }

   /**
    * Konwersja Stringa dla zapytania Move
    * @param count - parametr count
    * @param backward - parametr boolowski
    * @param record - rekord wejsciowy
    * @param searchLength - liczba pól porządku użytych w warunku
    * @param equals - czy ma byc rownosc
    */
   protected void prepareQueryMove
      (int count, boolean backward, ReadOnlyRecord record, int searchLength, boolean equals)
   {
      prepareString(createStringMove(count, backward, record, searchLength,  equals));
   }

   /**
    * Konwersja Stringa dla zapytan Move
    * @param count - parametr count
    * @param backward - parametr boolowski
    * @param record - rekord wejsciowy
    */
   private void prepareQueryMove (int count, boolean backward, ReadOnlyRecord record)
   {
      // Moves from a record always use the full order and include the record itself.
      prepareQueryMove (count, backward, record, orderSize, true);
   }

   /**
    * Konwersja Stringa dla zapytan Move od aktualnego rekordu
    * @param count - parametr count
    * @param backward - parametr boolowski
    */
   private void prepareQueryMove (int count, boolean backward)
   {
      prepareQueryMove (count, backward, thisRec);
   }

   /**
    * Konwersja Stringa dla zapytan Block
    * @param delete - czy tworzyć zapytanie DELETE
    * @param prefix - prefiks zapytania
    * @param searchLength - liczba pól porządku użytych w warunku
    */
   protected void prepareQueryBlock
         (boolean delete, ReadOnlyRecord prefix, int searchLength)
   {
      prepareString (createStringBlock(delete, prefix, searchLength));
   }

   /**
    * Konwersja Stringa dla zapytan
    * @param delete - czy tworzyć zapytanie DELETE
    * @param from - rekord początkowy
    * @param to - rekord końcowy
    * @param searchLength - liczba pól porządku użytych w warunku
    */
   protected void prepareQueryBlock
      (boolean delete, ReadOnlyRecord from, ReadOnlyRecord to, int searchLength)
   {
      prepareString (createStringBlock(delete, from, to, searchLength));
   }

   /**
    * Metoda wykonująca zapytanie typu Update
    * @param sql - zapytanie
    */
   protected abstract void executeUpdate(String sql);

   /**
    * Metoda wykonująca zapytanie typu Query
    * @param sql - zapytanie
    * @param id - identyfikator
    * @return utworzone id typu long
    */
   protected abstract long executeQueryLong(String sql, String id);

   /**
    * Metoda wykonująca zapytanie typu Query ale dane zwraca w Array
    * @param sql - zapytanie
    * @return zwrócona referencja do tablicy z danymi
    */
   protected abstract Array executeQueryArray(String sql);

   /**
    * Wykonywanie Zapytania z Blokiem
    * @param sql - zapytanie
    * @param count - liczba
    * @param backward - czy ruch ma sie odbywac do tylu
    * @return Tablica z danymi
    */
   protected abstract Array executeQueryArray
      (String sql, int count, boolean backward);

   /**
    * Wykonywanie Zapytania typu Move
    * @param sql - zapytanie SQL'owe
    * @param count - ilość zapytań
    * @param backward - czy ma zapytanie byc do tylu
    * @return zwraca ilości zapytań
    */
   protected abstract int executeQueryMove
       (String sql, int count, boolean backward);

   /**
    * metoda _ wykonujaca zapytanie update dla currString - zwykle po prepare_
    */
   protected void _executeUpdate()
   {
      executeUpdate (currString);
   }

   /**
    * metoda _ wykonujaca zapytanie zwracajace long dla currString - zwykle po prepare_
    * @param id - identyfikator kolumny wyniku
    * @return wartość z wyniku zapytania
    */
   protected long _executeQueryLong(String id)
   {
      return executeQueryLong (currString, id);
   }

   /**
    * metoda _ wykonujaca zapytanie zwracajace tablice dla currString - zwykle po prepare_
    * @return tablica z danymi
    */
   protected Array _executeQueryArray()
   {
      return executeQueryArray (currString);
   }

   /**
    * metoda _ wykonujaca zapytanie zwracajace blok dla currString - zwykle po prepare_
    * @param count - liczba rekordów
    * @param backward - czy do tylu
    * @return tablica z danymi
    */
   protected Array _executeQueryArray(int count, boolean backward)
   {
      return executeQueryArray (currString, count, backward);
   }

   /**
    * metoda _ wykonujaca zapytanie move dla currString - zwykle po prepare_
    * @param count - liczba rekordów
    * @param backward - czy do tylu
    * @return liczba przesunięć
    */
   protected int _executeQueryMove(int count, boolean backward)
   {
      return executeQueryMove (currString, count, backward);
   }

   /**
    * metoda logująca debug na standardowe wyjście
    */
   protected void log ()
   {
      // Statements are printed only in debug mode, each followed by ";" and a blank line.
      if (debug && (currString != null))
      {
         System.out.println (currString + ";");
         System.out.println ();
      }
   }

   /**
    * metoda do executowania
    */
   protected final void executeUpdate()
   {
      log();
      _executeUpdate();
   }

   /**
    * metoda do executowania
    * @param id - identyfikator kolumny wyniku
    * @return wartość z wyniku zapytania
    */
   protected final long executeQueryLong(String id)
   {
      log();
      return _executeQueryLong(id);
   }

   /**
    * metoda do executowania
    * @return tablica z danymi
    */
   protected final Array executeQueryArray()
   {
      log();
      return _executeQueryArray();
   }

   /**
    * metoda do executowania
    * @param count - liczba rekordów
    * @param backward - czy do tylu
    * @return tablica z danymi
    */
   protected final Array executeQueryArray(int count, boolean backward)
   {
      log();
      return _executeQueryArray(count, backward);
   }

   /**
    * metoda do executowania
    * @param count - liczba rekordów
    * @param backward - czy do tylu
    * @return liczba przesunięć
    */
   protected final int executeQueryMove(int count, boolean backward)
   {
      log();
      return _executeQueryMove(count, backward);
   }

   /**
    * Blokowanie aktualnego rekordu
    */
   protected void _lockCurrent()
   {
      prepareUpdateLock (thisRec);
      executeUpdate();
   }

   /**
    * Odblokowanie aktualnego rekordu
    */
   private void _unlockCurrent ()
   {
      prepareUpdateUnlock(thisRec);
      executeUpdate();
   }

   /**
    * Modyfikacja
    * @param r - rekord z nowymi wartościami
    */
   private void _modify (ReadOnlyRecord r)
   {
      prepareUpdateUpdate (r);
      executeUpdate();
   }

   /**
    * Metoda dodająca rekord
    * @param r - rekord do dodania
    */
   protected void _add (ReadOnlyRecord r)
   {
      prepareUpdateInsert (r);
      executeUpdate();
   }

   /**
    * Metoda usuwająca aktualny rekord
    */
   private void _delete ()
   {
      prepareUpdateDelete (thisRec);
      executeUpdate();
   }

   /**
    * Pobiera następną wartość sekwencji
    * @param name - nazwa sekwencji
    * @return następna wartość sekwencji
    */
   protected long _nextVal (String name)
   {
      prepareQueryNextVal (name);
      // The column names NEXTVAL, SETVAL and CNT must match the result columns of the prepared
      // statements. CNT is the alias set in createStringCount.
      return executeQueryLong ("NEXTVAL");
   }

   /**
    * Ustawia wartość sekwencji
    * @param name - nazwa sekwencji
    * @param value - nowa wartość
    * @return executeQueryLong ("SETVAL")
    */
   protected long _setVal (String name, long value)
   {
      prepareQuerySetVal (name, value);
      return executeQueryLong ("SETVAL");
   }

   /**
    * Pobiera następną wartość sekwencji głównej tablicy
    * @return executeQueryLong ("NEXTVAL")
    */
   protected long _nextVal ()
   {
      prepareQueryNextVal();
      return executeQueryLong ("NEXTVAL");
   }

   /**
    * Ustawia wartość sekwencji głównej tablicy
    * @param value - nowa wartość
    * @return executeQueryLong ("SETVAL")
    */
   private long _setVal (long value)
   {
      prepareQuerySetVal (value);
      return executeQueryLong ("SETVAL");
   }

   /**
    * Pobiera liczbę rekordów
    * @return executeQueryLong ("CNT")
    */
   private long _getRecordCount ()
   {
      prepareQueryCount();
      return executeQueryLong ("CNT");
   }

   /**
    * Metoda generyczna dla wyszukiwania rekordu
    * @param record - rekord
    * @param length - liczba pól porządku użytych w wyszukiwaniu
    * @param first - czy szukać w przód
    * @param equals - czy dopuszczać równość
    */
   private void _search (ReadOnlyRecord record, int length, boolean first, boolean equals)
   {
      // Fetches at most one row. first = false searches backwards from the record.
      prepareQueryMove (1, !first, record, length, equals);
      executeQueryMove (1, !first);
   }

   /**
    * Metoda wykonująca przesunięcie o podaną liczbę rekordów
    * @param count - ilość operacji
    * @param backward - czy zmiany mogą działać wstecz
    * @param wasCurrent - czy był aktualny rekord
    * @return liczba przesunięć
    */
   private int _moveBy(int count, boolean backward, boolean wasCurrent)
   {
      if (wasCurrent)
         prepareQueryMove(count, backward, thisRec);
      else
         prepareQueryMove(count, backward);
      return executeQueryMove(count, backward);
   }

   /**
    * Prosta metoda służąca wyciąganie Array z blokiem
    * @param count - ilość operacji
    * @param backward - czy można iść do wstecz
    * @return wyciągnietą Array z danymi
    */
   private Array _getBlock (int count, boolean backward)
   {
      prepareQueryMove (count, backward, thisRec);
      return executeQueryArray(count, backward);
   }

   /**
    * Prosta metoda służaca do wczytywania danych
    * @param prefix - prefiks
    * @param searchLength - długość wyszukiwanych danych
    * @return referencje do tablicy z danymi
    */
   private ReadOnlyArray _getPrefix (ReadOnlyRecord prefix, int searchLength)
   {
      prepareQueryBlock(false, prefix, searchLength);
      return executeQueryArray().makeFinal();
   }

   /**
    * Usuwa blok danych
    * @param prefix - prefiks
    * @param searchLength - długość wyszukiwanych danych
    */
   private void _deletePrefix (ReadOnlyRecord prefix, int searchLength)
   {
      prepareQueryBlock (true, prefix, searchLength);
      executeUpdate();
   }

   /**
    * Metoda wyciąga blok danych
    * @param from - z jakiego miejsca
    * @param to - do jakiego miejsca
    * @param searchLength - rozmiar zapytania
    * @return tablica z danymi
    */
   private ReadOnlyArray _getBlock
         (ReadOnlyRecord from, ReadOnlyRecord to, int searchLength)
   {
      prepareQueryBlock(false, from, to, searchLength);
      return executeQueryArray().makeFinal();
   }

   /**
    * Metoda służaca do usuwania bloku danych
    * @param from - od jakiego miejsca usuwać
    * @param to - do jakiego miejsca
    * @param searchLength - rozmiar zapytania
    */
   private void _deleteBlock (ReadOnlyRecord from, ReadOnlyRecord to, int searchLength)
   {
      prepareQueryBlock(true, from, to, searchLength);
      executeUpdate();
   }

   /**
    * Blokowanie aktualnego rekordu (tu tylko sprawdza, czy rekord jest dostępny)
    */
   protected void lockCurrent ()
   {
      // Locking here only requires a current record; _lockCurrent is what issues the row lock.
      testCurrent();
   }

   /**
    * Odblokowanie aktualnego rekordu
    */
   protected void unlockCurrent ()
   {
   }

   /** @see qline.database.Table#modify(qline.basics.ReadOnlyRecord) */
   public void modify (ReadOnlyRecord r)
   {
      lockCurrent();
      _modify (r);
      unlockCurrent();
      // The new values become the current record without being re-read from the database.
      setThis (r.makeFinal ());
   }

   /** @see qline.database.Table#add(qline.basics.ReadOnlyRecord) */
   public void add (ReadOnlyRecord r)
   {
      _add (r);
      setThis (r.makeFinal());
   }

   /** @see qline.database.Table#delete() */
   public void delete ()
   {
      lockCurrent();
      _delete();
      unlockCurrent();
      // thisRec still holds the deleted row at this point, so the search repositions using its
      // key.
      search (thisRec);
   }

   /**
    * Metoda do dawania następnego elementu
    * @param name - nazwa elementu @see _nextVal ()
    * @return wartość elementu
    */
   protected long nextVal (String name)
   {
      // The main table name goes through the no-argument path. That path builds the same statement
      // unless prepareQueryNextVal() is overridden.
      if (name.equals(mainTableName))
         return _nextVal();
      else
         return _nextVal(name);
   }

   /**
    * Metoda do ustawiania wartości elementu
    * @param name - nazwa elementu
    * @param value - wartośc do ustawienia
    * @return wartość ustawionego elementu
    */
   protected long setVal (String name, long value)
   {
      // The main table name goes through the one-argument path, the same way as in nextVal.
      if (name.equals(mainTableName))
         return _setVal(value);
      else
         return _setVal(name, value);
   }

   /** @see qline.database.Table#newRecord() */
   public Record newRecord()
   {
      Record rec = new Record();
      // Each call takes a new value from the main table's sequence, even if the record is never
      // added.
      rec.put ("ID", _nextVal());
      return rec;
   }

   /** @see qline.database.Table#getRecordCount() */
   public long getRecordCount ()
   {
      return _getRecordCount ();
   }

   /** 
    * @see qline.database.Table#search(qline.basics.ReadOnlyRecord, int, boolean) */
   public void search (ReadOnlyRecord record, int length, boolean first)
   {
      // A null record leaves the position unchanged.
      if (record == null)
         return;
      _search(record, length, first, true);
   }

   /** @see qline.database.Table#moveBy(int) */
   public int moveBy (int count)
   {
      if(count == 0)
         return 0;
      boolean wasCurrent = isCurrent();
      boolean backward = (count < 0);
      // Without a current record, a forward move can start only from BOF and a backward move only
      // from EOF. Any other combination moves nothing.
      if (!wasCurrent && (backward ? isBof() : isEof()))
         return 0;
      if(backward)
         count = -count;
      // With a current record the move query includes that record, because equals is true. So one
      // extra row is requested here and subtracted below. moveBy(3) from a current row asks for 4
      // rows; if 4 come back the result is 3, and moveBy(-3) gives -3.
      if(wasCurrent)
         count ++;
      // A failure of the move propagates to the caller.
      int retVal = _moveBy(count, backward, wasCurrent);
      if(wasCurrent)
         retVal --;
      if(backward)
         retVal = -retVal;
      return retVal;
   }

   /**
    * Prosta metoda do wyciągania bloku od aktualnego rekordu
    * @param count - ilość odpowiednich operacji
    * @param backward - czy można iść do wstecz
    * @return Array z danymi wyciagnietymi przez metode _getBlock (count + 1, backward)
    */
   private Array getBlock (int count, boolean backward)
   {
      testCurrent();
      try
      {
         // The block query starts at the current record inclusive, so count + 1 rows are fetched
         // to get count rows beyond it. A failure propagates to the caller, as in moveBy.
         return _getBlock (count + 1, backward);
      } catch (Throwable e)
      {
         throw e;
      }
   }

   /** @see qline.database.Table#getUpBlock(int) */
   public Array getUpBlock (int count)
   {
      return getBlock (count, true);
   }

   /** @see qline.database.Table#getDownBlock(int) */
   public Array getDownBlock (int count)
   {
      return getBlock (count, false);
   }

   /** @see qline.database.Table#getPrefix(qline.basics.ReadOnlyRecord, int) */
   public ReadOnlyArray getPrefix (ReadOnlyRecord prefix, int searchLength)
   {
      ReadOnlyArray arr = _getPrefix (prefix, searchLength);
      // equals is false, so the position moves to the first row after the prefix block.
      _search (prefix, searchLength, true, false);
      return arr;
   }

   /** @see qline.database.Table#deletePrefix(qline.basics.ReadOnlyRecord, int) */
   public void deletePrefix  (ReadOnlyRecord prefix, int searchLength)
   {
      _deletePrefix(prefix, searchLength);
      // equals is false, so the position moves to the first row after the deleted prefix.
      _search(prefix, searchLength, true, false);
   }

   /** @see qline.database.Table#getBlock(qline.basics.ReadOnlyRecord, qline.basics.ReadOnlyRecord, int) */
   public ReadOnlyArray getBlock
         (ReadOnlyRecord from, ReadOnlyRecord to, int searchLength)
   {
      ReadOnlyArray arr = _getBlock (from, to, searchLength);
      // After reading, the position moves to the first row after "to".
      _search (to, searchLength, true, false);
      return arr;
   }

   /** @see qline.database.Table#deleteBlock(qline.basics.ReadOnlyRecord, qline.basics.ReadOnlyRecord, int) */
   public void deleteBlock (ReadOnlyRecord from, ReadOnlyRecord to, int searchLength)
   {
      _deleteBlock(from, to, searchLength);
      // After deleting, the position moves to the first row after "to".
      _search(to, searchLength, true, false);
   }
   
   /**
    * Sprawdza, czy aktualny porządek zawiera wszystkie pola któregoś z unikalnych
    * indeksów tabeli; jeśli nie, wypisuje diagnostykę i stos wywołań
    */
   protected void isUniqueIndex() {
       OrdersHolder ordHold = Application.app.getConfigHolder().getOrdersHolder();
       ReadOnlyArray orders = ordHold.getTableOrders(mainTableName);
       for(int qconIndx = 0; qconIndx < orders.getSize(); qconIndx ++) {
           ConfigOrderObject coo = (ConfigOrderObject) orders.get(qconIndx);
           // An order counts as unique when it contains every field of some unique index, in any
           // order and ignoring case. Extra order fields are allowed: unique index (A,B) is
           // covered by order (B,A,C) but not by (A).
           if(coo.isUnique()){
               FinalArray ord = coo.getFields();
               boolean subUnique = true;
               for(int m = 0; m < ord.getSize(); m ++) {
                   boolean subsubUnique = false;
                   for(int actIndx = 0; actIndx < orderFields.getSize(); actIndx ++) {
                       if(ord.getString(m).equalsIgnoreCase(orderFields.getString(actIndx))) {
                           subsubUnique = true;
                           break;
                       }
                   }
                   if(!subsubUnique)
                       subUnique = false;
               }
               if(subUnique)
                   return;
           }
       }
       // Reached only when no unique index is covered, including when the table has no orders at
       // all.
       System.out.print("!!!INDEX:");
       for(int n = 0; n < orderFields.getSize(); n ++) {
           System.out.print(orderFields.getString(n));
           if((n+1)!=orderFields.getSize())
               System.out.print(",");
       }
       System.out.println(" DLA TABLELI:" + mainTableName + " JEST NIEUNIKALNY\nIndeksy z qconow:");
       for(int n = 0; n < orders.getSize(); n ++) {
           ConfigOrderObject coo = (ConfigOrderObject) orders.get(n);
           System.out.println(n + ":" + coo.getFields() + " Unique="+coo.isUnique());
       }
       Basic.printStackTrace("NIEUNIKALNY INDEKS WYWOLANO Z:");
   }
}

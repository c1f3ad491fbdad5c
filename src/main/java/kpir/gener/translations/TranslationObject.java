package kpir.gener.translations;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Record;

/** TranslationObject reprezentuje pojedynczy rekord tłumaczenia i zawiera informacje na temat zmienianej wartości.
  Określa element wyrażenia, który tłumaczymy, oraz zawartość pozostałych pól tabeli.
 *
 */
public class TranslationObject
{
  // formula and other fields
  private FinalRecord r;
  private FinalRecord other;
  private String formula; // FUNCTION field
  private String srcCode; // SRCCODE field
  private String dstCode; // DSTCODE field
  
  /**
   * Konstruktor na podstawie rekordu tłumaczenia
   * @param r - rekord przetłumaczenia
   */
  public TranslationObject(FinalRecord r)
  {
    this.r=r;
    // Missing FUNCTION, SRCCODE or DSTCODE fields become empty strings, so the getters never
    // return null.
    formula=r.getString("FUNCTION", "");  // formula
    srcCode=r.getString("SRCCODE", "");
    dstCode=r.getString("DSTCODE", "");
    createOtherRecord();
  }
  

  /**
   * Tworzy rekord pozostałych, zmienianych informacji - rekord other zawiera te wartości, dla których pole CHG_<nazwa> ma wartość 1
   */
  private void createOtherRecord()
  {
    FinalArray fields=r.getFields();
    Record otherRecord=new Record();
    for (int i=0; i<fields.getSize(); i++)
    {
      String fieldId=fields.getString(i);
      // A flag counts only when it equals exactly 1, and a missing flag reads as 0. For CHG_PRICE
      // the key in other is PRICE, holding the value of field PRICE.
      if (fieldId.startsWith("CHG_") && r.getInt(fieldId, 0)==1)
      {
        // key
        String source=fieldId.substring(4);
        // value
        otherRecord.put(source, r.get(source));
      }
    }
    // other is built once here, so getOtherFields returns the same record on every call.
    other=otherRecord.makeFinal();
  }
  

  /** Jeżeli s = "" zwraca null*/
  private String convertToNull(String s)
  {
    if (s.equals(""))
      return (null);
    else return (s);
  }
  
  // getters
  
  /**
   * Zwraca specyfikujące tłumaczenie wyrażenie
   */
  public String getFormula()
  {
    return (formula);
  }
  
  /**
   * Zwraca kod przepływu do tłumaczenia
   */
  public String getSrcCode()
  {
    return (srcCode);
  }
  
  /**
   * Zwraca kod tłumaczenia
   */
  public String getDstCode()
  {
    return (dstCode);
  }
    
  /**
   * Zwraca rekord zawierający pozostałe, różne od FUNCTION, SRCCODE, DSTCODE zmieniane wartości
   */
  public FinalRecord getOtherFields()
  {
    return (other);
  }

  /**
   * Informacje do debugowania
   */
  public String toString()
  {
    return ("" + srcCode+" -> "+dstCode);
  }
}

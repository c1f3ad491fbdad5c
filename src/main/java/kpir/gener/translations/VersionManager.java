package kpir.gener.translations;

import kpir.gener.PrintPeriod;
import kpir.gener.PrintVersionObject;

import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;

public class VersionManager
{
  private String pcode;
  private Transaction tr; 
  
  public VersionManager(Transaction tr, String pcode)
  {
    this.pcode=pcode;
    this.tr=tr;
  }
  
  /**
   * Wyszukuje obiekt PrintVersionObject pasujący do daty początkowej zadanego obiektu PrintPeriod
   * @param pp - obiekt PrintPeriod
   */
  public void getPrintVersionObject(PrintPeriod pp)
  {
    PrintVersionObject.getMatchingPrintVersion(pp.getPeriod().getDateFrom(), pcode, tr);
  }
  
  /**
   * Zwraca odpowiedni kod dla obiektu PrintVersionObject, dla daty d oraz kodu code, tj. jeżeli data wersji obiektu jest taka jak d, sprawdza czy istnieje wpis w tabeli 
   * ACC_GEN_TRANSLATIONS z kodem DSTCODE równym code, jeżeli tak zwraca jego kod SRCCODE
   * @param pvo - obiekt PrintVersionObject
   * @param d - data
   * @param code - kod do przetłumaczenia
   * @return - kod po tłumaczeniu
   */
  public String getPreviousCode(PrintVersionObject pvo, Date d, String code)
  {
    Date vd=pvo.getVersionDate();
    // Translation applies only when the version date equals d exactly. Any other date returns code
    // unchanged.
    if (vd.equals(d)==false)
      return code;
    else
    {
      String newcode=code;
      // open table and translate
      Table t=tr.openTable("ACC_GEN_TRANSLATIONS", pvo.getSearchOrder().append("DSTCODE").append("ID"));
      t=new NarrowTable(t, pvo.getSearchRec(), pvo.getSearchOrder().getSize());
      if (t.search(code)==true)
      {
        FinalRecord r=t.get();
        // A matching entry without SRCCODE yields an empty string, not the input code.
        newcode=r.getString("SRCCODE", "");
      }
      // The table is released on both the found and the not-found path.
      t.dispose();
      return (newcode);
    }
  }
}

/*
 * Computes VAT-7 declaration positions one at a time into a Record keyed by position code. For
 * each code, switchPosition builds the position description and a book cache and runs the action
 * selected by the position's operation number; addToRecord then stores the rounded value. The
 * value comes from the book unless the action already computed it from other positions or the
 * previous period. Positions derived from others read what is already stored, so their inputs must
 * be computed first, and absent inputs count as zero.
 */
package kpir.gener;

import java.util.ArrayList;

import qline.basics.Date;
import qline.basics.Money;
import qline.basics.Record;
import qline.database.Transaction;

public class ReportVat7Instance implements ReportInstance {
  public Record positions;
  public Money value;
  private SimplePosition spos;
  private BookCache book;
  private GPPeriodData gpperiod;
  private String pcode;
  private String ccode;
  /**
   * Set by actions 3, 8 and 9 so addToRecord keeps the computed value instead of reading the book;
   * reset on every position switch.
   */
  private boolean ifGetFromOtherPos = false;
  /**
   * Starts true and is changed only by action 8, which reports whether the previous declaration
   * was found.
   */
  private boolean lastDeclarationFound = true;

  public void init(GPPeriodData gpperiod, String pcode) {
    this.gpperiod = gpperiod;
    this.pcode = pcode;
    positions = new Record();
    value = Money.ZERO;
  }

  /**
   * Needs init first, because the book cache is built from the period stored there.
   */
  public void switchPosition(String ccode, Transaction tr) {
    this.ccode = ccode;
    ifGetFromOtherPos = false;
    spos = new SimplePosition(ccode);
    book = new BookCache(tr, gpperiod, ccode, spos.getTaxCode());
    chooseAction(spos.getPositionOperation(), spos.getContractorCountryType());
  }

  public void getMoneyValueFromBook() {
    if (!ifGetFromOtherPos) {
      value = book.getAmount();
    }
  }

  /**
   * Resets the value to zero after storing it, so the next position starts from nothing.
   */
  public void addToRecord() {
    getMoneyValueFromBook();
    positions.put(ccode, value.doRound(-1));
    value = Money.ZERO;
  }

  public void setRecordPosition(String code, double amount) {
    positions.put(code, new Money(amount));
  }

  /**
   * The correction number does not affect the result.
   */
  public Record getRecords(int corectionNo) {
    return positions;
  }

  public boolean checkLastDeclaration() {
    return lastDeclarationFound;
  }

  /**
   * Pads the month to two digits: a period ending in month 3 gives "03", month 11 gives "11". A
   * nonzero correction number marks the correction box, otherwise the plain filing box; POZ8 equal
   * to 1 marks the private box. The record must already carry DATE as a day number.
   */
  public Record addExtraData(Record rec, int correctionNo) {
    String month;
    if (gpperiod.getDateTo().getMonth() < 10) month = "0" + gpperiod.getDateTo().getMonth();
    else month = "" + gpperiod.getDateTo().getMonth();
    rec.put("MONTH", month);
    rec.put("YEAR", gpperiod.getDateTo().getYear());
    if (correctionNo != 0) {
      rec.put("CORRECT_DEC", "X");
    }
    else {
      rec.put("PUT_DEC", "X");
    }
    if (rec.getInt("POZ8") == 1) {
      rec.put("PRIVATE", "X");
    }
    else {
      rec.put("NOT_PRIVATE", "X");
    }
    Date now = new Date(rec.getInt("DATE"));
    rec.put("FORM_DATE", now.getDayMonthYear());
    return rec;
  }

  /**
   * Disposes only the book cache of the most recent position.
   */
  public void dispose() {
    book.dispose();
  }

  /**
   * Operations 1, 2, 4 and 5 search the book for income or expense entries, without or with VAT; 4
   * and 5 also set the article kind, and 6 and 7 repeat the income searches with the receiver
   * marked as payer. Unknown numbers do nothing here.
   */
  private void chooseAction(int action, int countryType) {
    switch (action) {
    case 0:  //pominięcie
      value = Money.ZERO;
      break;
    case 1:  //przychody bez vat
      book.setKindOfAction(spos.switchKindOfAction());
      book.searchBookRecord(KpirConsts.IN, countryType, false);
      break;
    case 2:  //przychody z vat
      book.setKindOfAction(spos.switchKindOfAction());
      book.searchBookRecord(KpirConsts.IN, countryType, true);
      break;
    case 3:  //wartość z innych pozycji
      setPositionValue(spos.getFunctionForPosition());
      ifGetFromOtherPos = true;
      break;
    case 4:  //rozchody bez vat
      book.setKindOfAction(spos.switchKindOfAction());
      book.setIsPermanentArticle(spos.switchKindOfArticle());
      book.searchBookRecord(KpirConsts.OUT, countryType, false);
      break;
    case 5:  //rozchody z vat
      book.setKindOfAction(spos.switchKindOfAction());
      book.setIsPermanentArticle(spos.switchKindOfArticle());
      book.searchBookRecord(KpirConsts.OUT, countryType, true);
      break;
    case 6:
      book.setReciverToPay();
      book.searchBookRecord(KpirConsts.IN, countryType, false);
      break;
    case 7:
      book.setReciverToPay();
      book.searchBookRecord(KpirConsts.IN, countryType, true);
      break;
    case 8:  //nadwyżka z poprzedniego okresu
      lastDeclarationFound = book.getSurplusFromLastPeriod(pcode);
      value = book.getAmount();
      ifGetFromOtherPos = true;
      break;
    case 9:  //wartość warunkowa, ujemna zerowana
      checkPosCondition();
      ifGetFromOtherPos = true;
      break;
    default:
      break;
    }
  }

  /**
   * Negative sums are zeroed: an input of -5.00 stores 0.00.
   */
  private void checkPosCondition() {
    setPositionValue(spos.getConditionForPosition());
    if (value.toDouble() < 0.00) {
      value = Money.ZERO;
    }
  }

  /**
   * A list such as P10, P11, -, P12 gives P10 + P11 - P12; a "-" consumes the next entry as the
   * one subtracted.
   */
  private void setPositionValue(ArrayList posList) {
    //pozycje z formularza na postac x + x + x ... możliwa obecność "-" oznaczajacego minus
    value = Money.ZERO;
    for (int i = 0; i < posList.size(); i++) {
      String posName = (String) posList.get(i);
      if (posName.equals("-")) {
        value = value.sub((Money) positions.get((String) posList.get(++i), Money.ZERO));
      }
      else {
        value = value.addTo((Money) positions.get(posName, Money.ZERO));
      }
    }
  }
}

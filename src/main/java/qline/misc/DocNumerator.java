/*
 * Builds document numbers from masks stored per document type, and keeps a counter for each period
 * in a separate numerator table. The key mask is evaluated first to get the period key (for
 * example type plus year). The counter row for that key is then read and advanced. Last, the
 * number mask is evaluated using the fetched counter. Masks mix quoted text with @-commands whose
 * arguments come from the tokenizer. Each public call opens the two tables and disposes them in a
 * finally block; the transaction is accepted or refused here only when this object created it,
 * except in setNextNumber, which always ends it.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.config.BasicTokenizer;
import qline.config.SyntaxErrorException;
import qline.config.Tokenizer;
import qline.database.BaseAbortException;
import qline.database.Table;
import qline.database.Transaction;
import qline.scm.ModalParent;

/**
 * generator numerów dokumentów.<br>
 * Odbywa się za pomoca opisów method COMMAND_XXX.<br>
 * Generacja numerów dokonuje się na podstawie wskazanego typu dokumentu.
 */
public class DocNumerator {

  /**
   * With the default masks, type FV and counter 7, the key is FV/ followed by the four-digit year,
   * and the number is FV/0007/ followed by the year.
   */
  public static final String DEFAULT_KEY_MASK="@type()\"/\"@year(4)",DEFAULT_MASK="@type()\"/\"@number(4)\"/\"@year(4)";//maska domyślna
  /**
   * Command names follow '@' in a mask; anything else not quoted is consumed and ignored by
   * numeratorMask2String.
   */
  public static final String
      COMMAND_YEAR = "year",//year
      COMMAND_MONTH = "month",//MM
      COMMAND_DAY = "day",//DD
      COMMAND_TYPE = "type",//nazwa typu okresu
      COMMAND_NUMBER = "number",//pole_numeracji
      COMMAND_VALUE = "value",
      //wartos pola rownoleglego obiektu documentowego Recorda
      COMMAND_USER="user";

    public static final String
      DEFAULT_BASE_NUMERATOR_TYPE = "QSYS_NUMERATOR_TYPE",DEFAULT_BASE_NUMERATOR="QSYS_NUMERATOR";

  public static final String
      FLD_NUMERATOR_TYPE_TYPE = "TYPE",
      FLD_NUMERATOR_TYPE_NAME = "NAME",
      FLD_NUMERATOR_TYPE_KEY_DEF = "KEY_DEF",
      FLD_NUMERATOR_TYPE_MASK_DEF = "MASK_DEF",
      FLD_NUMERATOR_TYPE_START_NUM = "START_NUM",
      FLD_NUMERATOR_TYPE_CHRON = "CHRON";
      //czy numerowane dokumenty sa chronologicznie.
      //Jak nie, to nie blokuje sie numeracji w tym typie gdy sie nadaje

  public static final String
      FLD_NUMERATOR_KEY = "KEY",
      FLD_NUMERATOR_NEXT = "NEXT",
      FLD_NUMERATOR_DATE = "DATE";

  private String numeratorBase;
  private String numeratorTypeBase;

  private ModalParent mp;//nie uzywane !
  private Transaction trans; //wykorzystana baza
  private String numberType;//typ liczonej wartosci
  private Date date;//data documentu podana jest z zewnatrz. Moze to byc documentu, a moze takze data systemowa
  /**
   * -1 doubles as the failure marker: _getNextDocNumber returns null whenever next() leaves it at
   * -1.
   */
  private int next=-1;//numer następny, obliczony, do pobrania -1 jako initialization

  /**
   * Used only when getNumeratorRecord has to create a missing type record.
   */
  private String default_key_mask=DEFAULT_KEY_MASK;
    //zawiera domyslna definicje numeratora
  private String default_mask=DEFAULT_MASK;

  /**
   * Opened and disposed inside each public call, so they are only valid while one of those calls
   * runs.
   */
  private Table
      numeratorTypeTable=null,//deskryptor
      numeratorTable=null;//stanowa kontaktu
  private Messager messager;
  /**
   * Once set, numeratorMask2String returns null; no shown method clears these flags, so they stay
   * set for the object's life.
   */
  private boolean syntaxErrorOccured=false;
  private boolean chronologiErrorOccured=false;

  private ReadOnlyRecord rec=null; //do odczytu
  /**
   * Holds the default mask text until a key mask has been evaluated.
   */
  private String actualPeriodKey=DEFAULT_KEY_MASK;//aktualnie obrabiany klucz

  /**
   * Decides whether getNextDocNumber accepts or refuses the transaction and disposes it, or leaves
   * that to the caller.
   */
  private boolean ownTrans; //czy transakcja zostala utworzona przez ten obiekt

  private String numberOverride=null;

    public DocNumerator(Messager messager,Transaction tr, String numberType, //string ma numery
	  Date date,String numeratorBase,String numeratorTypeBase) {
    this.numeratorBase=numeratorBase;
    this.numeratorTypeBase=numeratorTypeBase;
    if (tr!=null) {
      trans=tr;
      ownTrans=false;
    }
    else {
        // No transaction was given, so one is created on the base node of the numerator table's
        // definition block and owned by this object.
        trans = Application.app.getBaseTabDefBlock(numeratorBase).getBaseNode().createTransaction();
      ownTrans=true;
    }
    this.numberType = numberType;
    this.date=date;
    this.messager=messager;
  }
  
  public DocNumerator(Messager messager,Transaction tr, String numberType, //string ma numery
	  Date date) {
    this(messager,tr,numberType,date,DEFAULT_BASE_NUMERATOR,DEFAULT_BASE_NUMERATOR_TYPE);
  }

    public DocNumerator(Messager messager,String numberType, //string ma numery
        Date date) {
      this(messager, null, numberType, date, DEFAULT_BASE_NUMERATOR, DEFAULT_BASE_NUMERATOR_TYPE);
    }

  public DocNumerator(Messager messager,Transaction tr, String numberType, //string ma numery
	  Date date,ReadOnlyRecord rec, String default_key_mask,
	  String default_mask) {
    // Goes through the four-argument constructor, so the default numerator table names are used.
    this(messager,tr,numberType,date);
    this.rec=rec;
    this.default_key_mask=default_key_mask;
    this.default_mask=default_mask;
  }

  public DocNumerator(Messager messager,String numberType, //string ma numery
          Date date,ReadOnlyRecord rec, String default_key_mask,
          String default_mask,
          String numeratorBase,String numeratorTypeBase) {
        this(messager,null,numberType,date,numeratorBase,numeratorTypeBase);
        this.rec=rec;
        this.default_key_mask=default_key_mask;
        this.default_mask=default_mask;
      }

  public DocNumerator(Messager messager,Transaction tr, String numberType, //string ma numery
      Date date,ReadOnlyRecord rec, String default_key_mask,
      String default_mask,
      String numeratorBase,String numeratorTypeBase) {
    this(messager,tr,numberType,date,numeratorBase,numeratorTypeBase);
    this.rec=rec;
    this.default_key_mask=default_key_mask;
    this.default_mask=default_mask;
  }

    public DocNumerator(Messager messager,String numberType, //typ string ma numery
        Date date,ReadOnlyRecord rec, String default_key_mask,
        String default_mask) {
      // Chains to the constructor that takes a record, which uses the default table names and a
      // new owned transaction.
      this(messager,null,numberType,date,rec);
      this.default_key_mask=default_key_mask;
      this.default_mask=default_mask;
    }

  public DocNumerator(Messager messager,Transaction tr, String numberType, //string ma numery
	  Date date,ReadOnlyRecord rec) {
    this(messager,tr,numberType,date);
    this.rec=rec;
  }

    public DocNumerator(Messager messager,String numberType, //string ma numery
        Date date,ReadOnlyRecord rec) {
      this(messager,null,numberType,date);
      this.rec=rec;
    }

  private ReadOnlyRecord getNumeratorRecord() { //null nie bedzie, chyba ze error
    Record r;

    // search also checks that the found row's TYPE really equals numberType; if not, a default
    // type record is built.
    if (numeratorTypeTable.search(numberType)) r=new Record(numeratorTypeTable.get());
    else r=numeratorTypeTable.newRecord();

    // The missing type is created with START_NUM 1, chronology on, and this object's default
    // masks, then added through the current transaction.
    if (!r.getString(FLD_NUMERATOR_TYPE_TYPE, "").equals(numberType)) { //nie ma takiego obiektu: wrzuc go
      messager.infoMessage("Brak odpowiedniego opisu numeracji. Zostanie utworzony domyślny.");
      r=numeratorTypeTable.newRecord();
      r.put(FLD_NUMERATOR_TYPE_TYPE, numberType);
      r.put(FLD_NUMERATOR_TYPE_KEY_DEF, default_key_mask);
      r.put(FLD_NUMERATOR_TYPE_MASK_DEF, default_mask);
      r.put(FLD_NUMERATOR_TYPE_NAME, numberType);
      r.put(FLD_NUMERATOR_TYPE_START_NUM, 1);
      r.put(FLD_NUMERATOR_TYPE_CHRON, 1);
      numeratorTypeTable.add(r);
    }

    return r;
  }

  /**
   * Returns the text for one command, the string "null" when the date or record it needs is
   * absent, or null on an unknown command or a year width outside 1-4. The caller treats null as a
   * syntax error.
   */
  private String evaluateCommand(String commandIdent,Tokenizer tokenizer) {
    String r=null;
    tokenizer.test(18); //nawias otwierajacy
    try {

      if (r==null) {
    if (commandIdent.equals(COMMAND_YEAR)) {
      int i=tokenizer.testInt();
      if (i>4 || i<1) messager.message("BŁĄD FORMUŁY MASKI OKRESU LUB MASKI NUMERU. /n Parametr polecenia 'year' musi być w zakresie 1-4 w definicji numeracji.");
      else if (date==null) {
          r="null";
        messager.message("BŁĄD FORMUŁY MASKI OKRESU LUB MASKI NUMERU. /n niezdefiniowana data dokumentu.");
      }
      else {
        r = date.toString("YYYY");
        // Keeps the last i digits of the four-digit year: width 2 keeps the final two characters.
        r=r.substring(4-i);
      }
    }
    else if (commandIdent.equals(COMMAND_MONTH)) {
      if (date==null) {
          r="null";
        messager.message("BŁĄD FORMUŁY MASKI OKRESU LUB MASKI NUMERU. /n niezdefiniowana data dokumentu.");
      }
      else {
        r = date.toString("MM");
      }
    }
    else if (commandIdent.equals(COMMAND_DAY)) {
      if (date==null) {
          r="null";
        messager.message("BŁĄD FORMUŁY MASKI OKRESU LUB MASKI NUMERU. /n niezdefiniowana data dokumentu.");
      }
      else {
        r = date.toString("DD");
      }
    }
    else if (commandIdent.equals(COMMAND_TYPE)){
      r = numberType;
      // Optional width argument: the type name is justified to that length.
      if (tokenizer.getType()==6) { //opcjonalna dlugosc
        StringUtil su = new StringUtil(r);
        r = su.justifyLeftToLength(tokenizer.testInt());
      }
    }
    else if (commandIdent.equals(COMMAND_NUMBER)) {
      int i=tokenizer.testInt();
      r = Integer.toString(next);
      // Right-justified to width i, and the padding spaces are swapped to '0', so 7 with width 4
      // gives 0007.
      if (r.length()<i){
        StringUtil su=new StringUtil(r);
        r=su.justifyRightToLength(i);
        r=(new StringUtil(r)).swapChar(' ','0');
      }
      if (numberOverride!=null) r=numberOverride;
    }
    else if (commandIdent.equals(COMMAND_USER)) {
      r=Application.app.getUserName();
    } //user
    else if (commandIdent.equals(COMMAND_VALUE)) {
      String ident=tokenizer.testIdent();
      if (rec==null) {
          r="null";
        messager.message("BŁĄD FORMUŁY MASKI OKRESU LUB MASKI NUMERU. /n niezdefiniowany record.");
      }
      else {
        Object v=rec.get(ident);
        if (v==null) messager.runThrow("Nie znany identyfikator pola:"+ident+" w rec:"+ rec);
        r=v.toString();
        // Optional width after the field name: the field value is justified to that length.
        if (tokenizer.getType()==11) { //opcjonalna dlugosc po separatorze
          tokenizer.test(11);
          StringUtil su=new StringUtil(r);
          r=su.justifyLeftToLength(tokenizer.testInt());
        }
      }
    }
    else {
        r=null;
        messager.message("BŁĄD FORMUŁY MASKI OKRESU LUB MASKI NUMERU. /n Nie rozpoznany identyfikator komendy: '" + commandIdent +
			 "' w definicji numeracji.");
    }
      }

    tokenizer.test(19); //nawias zamykajacy

    }
    catch (SyntaxErrorException e) {
      messager.message("BŁĄD FORMUŁY MASKI OKRESU LUB MASKI NUMERU. /n "+ e.getMessage());
      syntaxErrorOccured=true;
    }
    return r;
  }

  /**
   * Evaluates the period key mask (KEY_DEF), not the number mask, and does not touch the counter.
   * A missing type record is still created.
   */
  public String getMask() {
    String r;
    numeratorTypeTable=trans.openTable(numeratorTypeBase,FLD_NUMERATOR_TYPE_TYPE);
    numeratorTable=trans.openTable(numeratorBase,FLD_NUMERATOR_KEY);

    try {
    ReadOnlyRecord  typRec=getNumeratorRecord();
    r=numeratorMask2String(typRec.getString(FLD_NUMERATOR_TYPE_KEY_DEF));
    }
    finally {
    numeratorTable.dispose();
    numeratorTypeTable.dispose();
    }

    return r;
  }
  
  /**
   * Walks the mask token by token until the end-of-mask token. Commands and quoted text are
   * appended; other tokens are skipped. Returns null on any syntax error.
   */
  private String numeratorMask2String(String mask) {
    String number = "";
    Tokenizer tokenizer=new BasicTokenizer(mask);
    int tType=1;
    try {
      do {
    tType = tokenizer.getType();
    if (tType == 32) { //poczatek komendy
      tokenizer.test(32);
      String ident = tokenizer.testIdent();
      String eval=evaluateCommand(ident,tokenizer);
      if (eval==null) {
        syntaxErrorOccured=true;
        return null;
      }
      number += eval;
    }
    else if (tType==7) { //stala tekstowa
      number+=tokenizer.testString();
    }
    else tokenizer.test();
    // Also catches a flag already set by evaluateCommand through a caught SyntaxErrorException,
    // which returns a non-null partial result.
    if (syntaxErrorOccured) {
      number=null;
      return number;
    }
      } while (tType!=1); //koniec maski
    }
    catch (SyntaxErrorException e) {
      messager.message("BŁĄD FORMUŁY MASKI OKRESU LUB MASKI NUMERU. /n "+ e.getMessage());
      number=null;
      syntaxErrorOccured=true;
    }
        return number;
  }

  /**
   * Sets next to the value handed out and stores next+1 for the period. A new period starts at
   * start_num, so with start_num 1 the first call yields 1 and stores 2.
   */
  private void next(String key_def,boolean chron, int start_num) {
    Record rec;

    actualPeriodKey=numeratorMask2String(key_def);
    if (actualPeriodKey==null) {
      next=-1;
      return;
    }
    if (numeratorTable.search(actualPeriodKey)) {
      rec = new Record(numeratorTable.get());
      next=rec.getInt(FLD_NUMERATOR_NEXT, start_num);
      // A stored date later than the document's date means an earlier-numbered document would
      // carry a later date. When the type is chronological, nothing is written and next becomes
      // -1.
      if (date != null && rec.getInt(FLD_NUMERATOR_DATE, 0)>date.getDayNumber() && chron) {
        messager.message("BŁĄD CHRONOLOGII"); // to close, error -1
        next = -1;
        chronologiErrorOccured = true;

      }
      else { //date ok.
        rec.put(FLD_NUMERATOR_NEXT,next+1);
        if (date!=null) {
          // Stores the latest document date so the chronology check of the next call can compare
          // against it.
          rec.put(FLD_NUMERATOR_DATE,date.getDayNumber());
        }
        numeratorTable.modify(rec);
      }
    }
    else { //this period still not present
    rec=numeratorTable.newRecord();
    next=start_num;
    rec.put(FLD_NUMERATOR_KEY, actualPeriodKey);
    rec.put(FLD_NUMERATOR_NEXT, next + 1);
    if (date != null) {
      rec.put(FLD_NUMERATOR_DATE, date.getDayNumber());
    }
    numeratorTable.add(rec);
  }
  }

  public String getNextDocNumber(){
    // An owned transaction is disposed and set to null after each call, so a repeated call creates
    // a fresh one.
    if (trans==null) trans = Application.app.getBaseTabDefBlock(numeratorBase).getBaseNode().createTransaction();
    numeratorTypeTable=trans.openTable(numeratorTypeBase,FLD_NUMERATOR_TYPE_TYPE);
    numeratorTable=trans.openTable(numeratorBase,FLD_NUMERATOR_KEY);
    String ret=null;
    try {
      ret= _getNextDocNumber();
    }
    finally {

      numeratorTypeTable.dispose();
      numeratorTable.dispose();
      if (ownTrans) {
        // Only an owned transaction is ended here; with a caller's transaction, committing the
        // counter change is left to the caller.
        if (ret !=null) trans.acceptTransaction();
        else trans.refuseTransaction();
        trans.dispose();
        trans=null;
      }

    }
    return ret;
  }

  private String _getNextDocNumber() {
    ReadOnlyRecord  typRec=getNumeratorRecord();
    // The chron flag is true when CHRON is nonzero or absent, and only then is the date order enforced.
    next(typRec.getString(FLD_NUMERATOR_TYPE_KEY_DEF), typRec.getInt(FLD_NUMERATOR_TYPE_CHRON,1)!=0,
         typRec.getInt(FLD_NUMERATOR_TYPE_START_NUM,1));
    // Stops before the number mask, so a failed key or a chronology error yields null instead of a
    // number.
    if (next==-1) return null;
    return numeratorMask2String(typRec.getString(FLD_NUMERATOR_TYPE_MASK_DEF));
  }

  public String getPeriodKey() {
    return actualPeriodKey;
  }

  public int getNumberAlone() {
    return next;
  }

  /**
   * Retries up to 50 times per round, pausing after each BaseAbortException. Syntax and chronology
   * errors stop at once. Otherwise the user is asked whether to start another round. Returns null
   * if all attempts fail.
   */
  public String getNextDocNumberWithTrying(){
    String number=null;
    boolean d=true;
    while (d) {
      for (int i=0;number==null && i<50;i++) {
        try {
          number = getNextDocNumber();
        }
        catch (BaseAbortException e) {
          number=null;
          Basic.sleep(100);
        }
        if (syntaxErrorOccured) {
          messager.message("Nieudana próba nadania numeru z powodu błędu składni maski okresu lub numeru.");
          d = false;
          break;
        }
        if (chronologiErrorOccured) {
          messager.message("Nieudana próba nadania numeru z powodu naruszenia zasady chronologii.");
          d = false;
          break;
        }
      }
      if (number==null && !syntaxErrorOccured && !chronologiErrorOccured) d=messager.ask("Nieudana próba nadania numeru. Czy próbować jeszcze raz ?",true);
      else d=false;
    }

    return number;
  }

  public boolean isSyntaxErrorOccured() {
    return syntaxErrorOccured;
  }

  public boolean isChronologiErrorOccured() {
    return chronologiErrorOccured;
  }

  /**
   * Overwrites NEXT for the current period, but only if that period row already exists; it returns
   * true only then. The transaction is accepted or refused and disposed whatever ownTrans says.
   */
  public boolean setNextNumber(int iNumer) {
    boolean lOk = false;

    numeratorTypeTable=trans.openTable(numeratorTypeBase,FLD_NUMERATOR_TYPE_TYPE);
    numeratorTable=trans.openTable(numeratorBase,FLD_NUMERATOR_KEY);

    try {
    ReadOnlyRecord typRec = getNumeratorRecord();
    actualPeriodKey = numeratorMask2String(typRec.getString(FLD_NUMERATOR_TYPE_KEY_DEF));
    if (actualPeriodKey == null) {
      lOk = false;
    }

    if (numeratorTable.search(actualPeriodKey)) {
      Record rec = new Record(numeratorTable.get());
      rec.put(FLD_NUMERATOR_NEXT, iNumer);
      if (date != null) {
        rec.put(FLD_NUMERATOR_DATE, date.getDayNumber());
      }
      numeratorTable.modify(rec);
      lOk = true;
    }
    }
    finally {
    numeratorTypeTable.dispose();
    numeratorTable.dispose();

    if (lOk) trans.acceptTransaction();
    else trans.refuseTransaction();
    trans.dispose();
    }

    return lOk;
  }

  /**
   * Pass null to go back to formatting the counter value.
   */
  public void setNumberOverride(String override) {
    numberOverride=override;
  }

}

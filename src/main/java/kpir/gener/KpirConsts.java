/*
 * Holds the table names, field names, configuration and report folder paths, VAT rate codes and
 * book entry kinds that the generator classes look up by name. It also owns a single PeriodManager
 * created when the class loads, and its static accessors are the route through which other classes
 * read or change the current period. The three lookup methods fetch the owner record and the
 * position record from the application's params engine, and read the general configuration file,
 * each time they are called.
 */
package kpir.gener;

import kpir.Period;
import kpir.PeriodManager;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.config.Config;

/**
 * Every member is static and the class has no instances; the shared period manager is its only
 * mutable state.
 */
public class KpirConsts {
  // Tabele
  public static final String TAB_OWNER = "SYSED_MOJE_DANE";
  /**
   * The declaration table and its editing counterpart; the two names differ only by the suffix.
   */
  public static final String TAB_VAT7 = "VAT7_10";
  public static final String TAB_VAT7_EDIT = "VAT7_10_EDIT";
  // Podstawy danych
  public static final String GENERAL_CFG = "qcon/kpir.cfg";
  /**
   * Holds the same string as TAB_VOC_PERIOD, so both constants name one table; changing one
   * without the other makes them point at different tables.
   */
  public static final String BASE_PERIOD = "VOC_PERIOD";    // okresy w bazie globalnej
  public static final String TAB_PERIOD = "VOC_PERIOD_EDIT";    // definicja okresów na oddz.
  /**
   * Opened by PrintVersionObject in PCODE then VERSIONDATE order; each print code can have several
   * rows, one per version date.
   */
  public static final String BASE_ACC_GEN_SCHEME = "ACC_GEN_SCHEME";    // rejestr wydruków
  public static final String BASE_ACC_GEN_SCHEME_POS = "ACC_GEN_SCHEME_POS";    // rejestr pozycji wydruku
  public static final String BASE_ACC_GEN_SCHEME_POS_HIS = "ACC_GEN_SCHEME_POS_HIS";
  public static final String BASE_ACC_GEN_BUF_POS_HIS = "ACC_GEN_BUF_POS_HIS";
  /**
   * Field names for this buffer table are the FLD_GEN_POSBUF_* constants below.
   */
  public static final String BASE_ACC_GEN_POSBUF = "ACC_GEN_BUF_POS";
  public static final String BASE_ACC_GEN_ARCH = "ACC_GEN_ARCH";    // archiwum wygenerowanych deklaracji
  public static final String BASE_ACC_GEN_ARCH_POS = "ACC_GEN_ARCH_POS";    //dane do deklaracji
  public static final String BASE_ACC_GEN_TRANSLATIONS = "ACC_GEN_TRANSLATIONS";
  public static final String BASE_ACC_GEN_POS_CACHE = "ACC_GEN_POS_CACHE";
  public static final String BASE_TAB_BOOK = "BOOK";
  public static final String TAB_BOOK_EDIT = "BOOK_EDIT";
  public static final String TAB_BOOK_EDIT_CACHE = "ACC_BOOK_EDIT_CACHE";
  /**
   * The FLD_TAB_BOOK_* values are column names in the book tables and must match the stored schema
   * exactly.
   */
  public static final String FLD_TAB_BOOK_DATE = "DATE"; // data ksiegowania
  /**
   * Same column name as the literal "ID" that PrintVersionObject.openPositionTable adds to its
   * key.
   */
  public static final String FLD_TAB_BOOK_ID = "ID"; // id
  public static final String FLD_TAB_BOOK_TYPE = "TYPE";
  public static final String FLD_TAB_BOOK_DOC_TYPE = "DOC_TYPE"; // rodzaj ksiegowania
  public static final String FLD_TAB_BOOK_CODE = "CODE"; // kod pozycji dla KPiR
  public static final String FLD_TAB_BOOK_ENTRY_NO = "ENTRY_NO"; // nr wpisu
  public static final String FLD_TAB_BOOK_FLG_POD = "FLG_POD";
  public static final String FLD_TAB_BOOK_FLG_GD = "FLG_GD";
  public static final String FLD_TAB_BOOK_FLG_TU = "FLG_TU";
  public static final String FLD_TAB_BOOK_FLG_ST = "FLG_ST";
  public static final String FLD_TAB_BOOK_MONTH = "MONTH"; // miesiac rozliczenia
  public static final String FLD_TAB_BOOK_MONTH_DATE = "MONTH_DATE";
  /**
   * The only CTYPE constant here; it is grouped with the book fields but carries a clients prefix.
   */
  public static final String FLD_TAB_CLIENTS_CTYPE = "CTYPE";
  //Tabele dla rejestru VAT
  public static final String TAB_VAT_REG_SALE = "VAT_REG_SALE";
  public static final String TAB_VAT_REG_BUY = "VAT_REG_BUY";
  /**
   * Same column name as FLD_TAB_BOOK_ENTRY_NO, so both register tables and the book share it.
   */
  public static final String FLD_TAB_VAT_REG_ENTRY_NO = "ENTRY_NO"; // nr wpisu
  public static final String FLD_TAB_VAT_REG_EN = "EN";
  public static final String FLD_TAB_VAT_REG_CODE = "CODE"; // kod vat'u
  public static final String FLD_TAB_VAT_REG_VNETTO = "VNETTO"; // kwota netto vat'u
  public static final String FLD_TAB_VAT_REG_VVAT = "VVAT"; // kwota vat'u
  public static final String BASE_ACC_GEN_SCHEME_FIELD = "ACC_GEN_SCHEME_FIELD";
  //Pola
  public static final String FLD_GEN_SCHEME_FIELD_CODE = "CODE";
  //Tablice
  public static final String TAB_VOC_PERIOD = "VOC_PERIOD";
  public static final String TAB_PAR_ENTRY_PERIOD = "PAR_ENTRY_PERIOD";
  public static final String TAB_ACC_GP_PAR_TEMPLATE = "ACC_GP_PAR_TEMPLATE";
  //Multibases fields
  public static final String FLD_MULTIBASES_FIELD = "FIRM";
  public static final String FLD_FIRM_CODE = "KOD";
  /**
   * Several groups below map to the same column name (for example PCODE and CODE) in different
   * tables; each group is used only with its own table.
   */
  public static final String FLD_GEN_POS_CACHE_PCODE = "PCODE";
  public static final String FLD_GEN_POS_CACHE_CODE = "CODE";
  public static final String FLD_GEN_POS_CACHE_YEAR = "YEAR";
  public static final String FLD_GEN_POS_CACHE_PERIODID = "PERIODID";
  public static final String FLD_GEN_POS_CACHE_NAME = "NAME";
  public static final String FLD_GEN_POS_CACHE_AMOUNT = "AMOUNT";
  public static final String FLD_GEN_ARCH_POS_PCODE = "PCODE";
  public static final String FLD_GEN_ARCH_POS_CODE = "CODE";
  public static final String FLD_GEN_ARCH_POS_YEAR = "YEAR";
  public static final String FLD_GEN_ARCH_POS_PERIOD_KEY = "PERIOD";
  public static final String FLD_GEN_ARCH_POS_AMOUNT = "AMOUNT";
  public static final String FLD_GEN_ARCH_POS_LINK = "LINK";
  public static final String FLD_GEN_ARCH_YEAR = "YEAR";
  public static final String FLD_GEN_ARCH_PCODE = "PCODE";
  public static final String FLD_GEN_ARCH_PERIOD_KEY = "PERIOD";
  public static final String FLD_GEN_ARCH_PERIODID = "PERIODID";
  public static final String FLD_GEN_ARCH_DATE_FROM = "DATE_FROM";
  public static final String FLD_GEN_ARCH_DATE_TO = "DATE_TO";
  public static final String FLD_GEN_ARCH_PRINTFILE = "PRINTFILE";
  /**
   * PCODE and VERSIONDATE together form the key PrintVersionObject searches by, in that order.
   */
  public static final String FLD_GEN_SCHEME_PCODE = "PCODE";
  public static final String FLD_GEN_SCHEME_CODE = "CODE";
  public static final String FLD_GEN_SCHEME_VERSIONDATE = "VERSIONDATE";
  public static final String FLD_GEN_SCHEME_TYPE = "TYPE";
  public static final String FLD_GEN_SCHEME_RANGE = "RANGE";
  public static final String FLD_GEN_SCHEME_NAME = "NAME";
  public static final String FLD_GEN_SCHEME_PRINTFILE = "PRINTFILE";
  public static final String FLD_GEN_SCHEME_PRINTFILE_TEXT = "PRINTFILE_TEXT";
  /**
   * CODE is the third key field that PrintVersionObject.openPositionTable appends when ordering
   * position tables.
   */
  public static final String FLD_GEN_SCHEME_POS_PCODE = "PCODE";
  public static final String FLD_GEN_SCHEME_POS_CODE = "CODE";
  public static final String FLD_GEN_SCHEME_POS_PERIODID = "PERIODID";
  public static final String FLD_GEN_SCHEME_POS_YEAR = "YEAR";
  public static final String FLD_GEN_SCHEME_POS_TYPE = "TYPE";
  public static final String FLD_GEN_SCHEME_POS_NAME = "NAME";
  public static final String FLD_GEN_SCHEME_POS_FUNCTION = "FUNCTION";
  public static final String FLD_GEN_SCHEME_POS_HIDDEN = "HIDDEN";
  public static final String FLD_GEN_SCHEME_POS_REPLICATOR = "REPLICATOR";
  public static final String FLD_GEN_SCHEME_POS_ROUND = "ROUND";
  public static final String FLD_GEN_SCHEME_POS_CACHEABLE = "CACHEABLE";
  /**
   * Column names of the position history table; each history row is tied to a position through
   * LINKID.
   */
  public static final String FLD_GEN_SCHEME_POSHIS_LINKID = "LINKID";
  public static final String FLD_GEN_SCHEME_POSHIS_SIDE = "SIDE";
  public static final String FLD_GEN_SCHEME_POSHIS_TYPE = "TYPE";
  public static final String FLD_GEN_SCHEME_POSHIS_PERC = "PERC";
  public static final String FLD_GEN_SCHEME_POSHIS_DIR = "DIR";
  public static final String FLD_GEN_SCHEME_POSHIS_ACCOUNT = "ACCOUNT";
  public static final String FLD_GEN_SCHEME_POSHIS_ELEMENT = "ELEMENT";
  public static final String FLD_GEN_SCHEME_POSHIS_REGTYPE = "REGTYPE";
  public static final String FLD_GEN_SCHEME_POSHIS_VATELEM = "VATELEM";
  public static final String FLD_GEN_SCHEME_POSHIS_VATCODE = "VATCODE";
  public static final String FLD_GEN_SCHEME_POSHIS_DOCTYPE = "DOCTYPE";
  public static final String FLD_GEN_TRANSL_POS_SRC_CODE = "SRCCODE";
  public static final String FLD_GEN_TRANSL_POS_DST_CODE = "DSTCODE";
  /**
   * Amount column of the position buffer, keyed with PCODE, CODE, PERIOD and YEAR.
   */
  public static final String FLD_GEN_POSBUF_AMOUNT = "AMOUNT";
  public static final String FLD_GEN_POSBUF_PCODE = "PCODE";
  public static final String FLD_GEN_POSBUF_CODE = "CODE";
  public static final String FLD_GEN_POSBUF_PERIOD_KEY = "PERIOD";
  public static final String FLD_GEN_POSBUF_YEAR = "YEAR";
  public static final String FLD_GEN_POSBUF_FULLACC = "FULLACC";
  /**
   * Correction number of an archived declaration; ReportVat7Instance treats a nonzero number as a
   * correction.
   */
  public static final String FLD_GEN_ARCH_CORRECTIONNO = "CORRECTIONNO";
  /**
   * Column names for analytic account settings: account, depth, side and element.
   */
  public static final String FLD_GEN_ANAL_ACC = "ANAL_ACC";
  public static final String FLD_GEN_ANAL_DEPTH = "ANAL_DEPTH";
  public static final String FLD_GEN_ANAL_SIDE = "ANAL_SIDE";
  public static final String FLD_GEN_ANAL_ELEMENT = "ANAL_ELEMENT";
  //Wartosci
  public static final String VAT_STAKE_FREE = "ZW";
  public static final String VAT_STAKE_COUNTRY_0 = "0KRAJ";
  public static final String VAT_STAKE_COUNTRY_3 = "3KRAJ";
  public static final String VAT_STAKE_COUNTRY_7 = "7KRAJ";
  public static final String VAT_STAKE_COUNTRY_22 = "22KRAJ";
  //Rodzaje zapisow w ksiedze
  public static final String IN = "PRZYCHÓD";
  public static final String OUT = "ROZCHÓD";
  //Nazwa pliku konfiguracyjnego utworzonego na potrzeby raportu
  public static final String ACROBAT_CFG = "kpir.cfg\\acrobat.cfg";
  //Kod raportu VAT-7
  public static final String REPORT_VAT_7 = "VAT-7";
  //Katalog z plikami konfiguracyjnymi wydruków
  public static final String REPORT_CFG_FOLDER = "kpir.cfg\\forms\\config\\";
  /**
   * Katalog z formatkami (.pdf) wydruków
   */
  public static final String REPORT_PDF_FORM_FOLDER = "kpir.cfg\\forms\\pdf\\";
  /**
   * Relative folder with backslash separators and a trailing separator, so a file name can be
   * appended directly.
   */
  public static final String REPORT_PDF_FOLDER = "pdf\\reports\\";
  /**
   * Katalog z dokumentami pdf
   */
  public static final String REPORT_PDF_DOCUMENTS = "\\pdf\\documents\\";
  /**
   * Table name for file choosing; nothing else in this class reads it.
   */
  public static final String TAB_CHOOSE_FILE = "CHOOSE_FILE";
  /**
   * Created once when the class loads and never replaced, so every caller in the process shares
   * one current period.
   */
  private static PeriodManager periodManager = new PeriodManager();

  /**
   * Always returns the same instance; there is no setter, so the manager cannot be swapped.
   */
  public static PeriodManager getPeriodManager() {
    return periodManager;
  }

  /**
   * PrintVersionObject.getCurrentPrintVersion relies on this to choose the print version valid on
   * the period's start date.
   */
  public static Period getCurrentPeriod() {
    return getPeriodManager().getCurrentPeriod();
  }

  /**
   * Changes the current period for every class that reads it through this holder, not just for the
   * caller.
   */
  public static void setCurrentPeriod(Period period) {
    getPeriodManager().setCurrentPeriod(period);
  }

  /**
   * Delegates to the shared manager without extra checks.
   */
  public static void dumpCurrentPeriod() {
    getPeriodManager().dumpCurrentPeriod();
  }

  /**
   * Looks up the TAB_OWNER system record; RunGenerRaport copies this record into the declaration
   * data before display.
   */
  public static ReadOnlyRecord getOwnerParams() {
    return Application.app.getParamsEngine().getSystemRecord(TAB_OWNER, false);
  }

  /**
   * Uses the literal name "POSITIONS" rather than any table constant above.
   */
  public static ReadOnlyRecord getVAT7Params() {
    return Application.app.getParamsEngine().getSystemRecord("POSITIONS", false);
  }

  /**
   * Rereads the file on each call; the cast throws ClassCastException if Config.read returns
   * something other than a FinalRecord.
   */
  public static FinalRecord getGeneralConfig() {
    return (FinalRecord) Config.read(GENERAL_CFG);
  }
}

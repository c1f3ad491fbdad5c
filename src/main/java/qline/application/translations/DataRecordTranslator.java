package qline.application.translations;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.database.Table;

/**
 * Produces translated copies of data records; call dispose when finished so the translation table
 * is released.
 */
public class DataRecordTranslator {
  /** language in which data are translated */
  private String language;

  /**translation base on filename convention */
  private String basename;
    
  /** which ids are to be translated */
  private FinalArray translatedFields;

  /** a table for translation */
  private Table translationTable;

  /** creates a translator for the given language and translation base name */
  public DataRecordTranslator(String language, String basename) {
    this.language=language;
    this.basename=basename;
    translatedFields = FinalArray.ZERO;
  }

  private String translateField(String field, FinalRecord rec) {
    long id = rec.getLong("ID");
    Record searchRec = new Record();
    searchRec.put("RECID",id);
    return null;
  }

  /**
   * Returns a new final record and leaves rec unchanged; each field listed in translatedFields is
   * overwritten. With no translated fields the copy equals the input.
   */
  public FinalRecord translateRecord(FinalRecord rec) {
    Record newRec = new Record(rec);
    for (int i=0;i<translatedFields.getSize();i++) {
      String fieldId = translatedFields.getString(i);
      String translation = translateField(fieldId,rec);
      newRec.put(fieldId,translation);
    }
    return newRec.makeFinal();
  }

  public FinalRecord translateLookupRecord(FinalRecord rec) {
    return null;
  }
  
  /**
   * The reference is cleared, so a second call does nothing.
   */
  private void disposeTranslationTable() {
    if (translationTable != null)
      translationTable.dispose();
    translationTable = null;
  }
  
  /** wywołać koniecznie! */
  public void dispose() {
    disposeTranslationTable();
  }
}

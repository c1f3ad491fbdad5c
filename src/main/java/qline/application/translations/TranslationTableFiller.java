/*
 * Copies translation entries into a database table, one row per entry with its dotted address,
 * key, value and language, optionally keeping only addresses with a given prefix.
 */
package qline.application.translations;

import qline.basics.FinalArray;
import qline.basics.Record;
import qline.database.Table;
import qline.recordedit.AutFunManager;

public class TranslationTableFiller implements TranslationEntryProcessor {
  public static final String TRANSLATION_BASE="TRANSLATIONS";
  public static final String TRANSLATION_EDIT="TRANSLATIONS_EDIT";
  public static final String FLD_TRANSLATION_MODULE="MODULE";
  public static final String FLD_TRANSLATION_ADRESS="ADRESS";
  public static final String FLD_TRANSLATION_KEY="KEY";
  public static final String FLD_TRANSLATION_VALUE="VALUE";
  public static final String FLD_TRANSLATION_LANG="LANG";
 
  
  private Table t;
  private String module;
  private String language;
  private String adrprefix;
  
  private AutFunManager autmgr;
  
  public TranslationTableFiller(Table t, String language, String adrprefix) {
    this.t=t;
    this.language=language;
    //TODO Tu trzeba jakos sprawdzic prefix itp
    this.adrprefix=adrprefix;
    autmgr=new AutFunManager(TRANSLATION_EDIT);
    // The table is cleared as soon as the filler is built, so it must be created just before the
    // entries are processed.
    t.deleteTable();    
  }
  
  /**
   * Joins block names with dots: ["menu","file"] gives "menu.file" and the top level gives an
   * empty string.
   */
  private String getStringAdress(FinalArray adress) {
    String s="";
    for (int i=0;i<adress.getSize();i++) {
      if (i>0) s+=".";
      s+=adress.getString(i);
    }
    return s;
  }
  
  public void process(FinalArray adress, String key, String value) {
    if (adrprefix!=null) { 
       String adr = getStringAdress(adress);
       if (!adr.startsWith(adrprefix)) return;
    }
    Record r = t.newRecord();
    r.put(FLD_TRANSLATION_ADRESS,getStringAdress(adress));
    r.put(FLD_TRANSLATION_KEY,key);
    r.put(FLD_TRANSLATION_VALUE,value);
    r.put(FLD_TRANSLATION_LANG,language);
    // Each row goes through the AutFunManager for TRANSLATION_EDIT before being added.
    t.add(autmgr.evalRecord(r.makeFinal()));
  }
}

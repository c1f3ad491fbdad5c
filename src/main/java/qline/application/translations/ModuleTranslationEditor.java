/*
 * Lets a user edit one language's translations through database tables: module names and
 * translation entries are copied into tables, a record edit window is shown, and the edited values
 * are then copied back into each ModuleObject. Both run methods follow the same order: fill the
 * table, edit, writeTable, then have the application write translation files and reread its
 * parameters, so files are written only after the table has been read back.
 */
package qline.application.translations;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.config.BasicTokenizer;
import qline.config.Tokenizer;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class ModuleTranslationEditor {
  public static final String TRANSLATION_DESKTOP_EDIT="TRANSLATION_DESKTOP_EDIT";
  public static final String TRANSLATION_DESKTOP_ADR_EDIT="TRANSLATION_DESKTOP_ADR_EDIT";
  public static final String MODULES_BASE="MODULES";
  public static final String FLD_MODULE_CODE="CODE";
  
  private ModulesManager mm;
  private String language;
  public ModuleTranslationEditor(ModulesManager mm, String language) {
    this.mm=mm;
    this.language = language;
  }
  
  /**
   * Opens the translation table with index fields module, address, key and ID, narrows it by the
   * module name, and lets a TranslationTableFiller clear it and add the module's entries; a
   * non-null adress keeps only entries whose dotted address starts with it.
   */
  private void loadTable(Transaction tr, ModuleObject mo, String adress) {
    BaseTabDefBlock btdb = Application.app.getBaseTabDefBlock(TranslationTableFiller.TRANSLATION_BASE);
    Table t = tr.openTable(btdb.getTableId(),
        Array.createArray(TranslationTableFiller.FLD_TRANSLATION_MODULE,
        TranslationTableFiller.FLD_TRANSLATION_ADRESS,
        TranslationTableFiller.FLD_TRANSLATION_KEY,"ID"));
    t = new NarrowTable(t,mo.getName());
    mo.processTranslation(new TranslationTableFiller(t,language,adress),language);
    t.dispose();
}
  
  /**
   * Fills everything inside one transaction, accepted only after the module list and every
   * module's entries are in place.
   */
  private void loadTable() {
    BaseTabDefBlock btdb = Application.app.getBaseTabDefBlock(TranslationTableFiller.TRANSLATION_BASE);
    Transaction tr = btdb.getBaseNode().createTransaction();
    loadModules(tr);
    FinalArray modules = mm.getModuleNames();
    for (int i=0;i<modules.getSize();i++) {
      ModuleObject mo = mm.getModuleObject(modules.getString(i));
      loadTable(tr,mo,null);
    }
    tr.acceptTransaction();
  }

  /**
   * Turns a stored address string back into block names with the same reader the translation files
   * use.
   */
  private FinalArray getAdress(String s) {
    Tokenizer tok = new BasicTokenizer(s);
    if (tok.getType()==1) { tok.dispose(); return FinalArray.ZERO; } //na wszelki wypadek!
    FinalArray arr = ModuleObject.readBlockName(tok);
    tok.dispose();
    return arr;
  }
  
  private void loadModules(Transaction tr) {
    BaseTabDefBlock btdb = Application.app.getBaseTabDefBlock(MODULES_BASE);
    Table t = tr.openTable(btdb.getTableId(),Array.createArray(FLD_MODULE_CODE));
    // The modules table is emptied first so it ends up holding exactly one row per current module
    // name.
    t.deleteTable();
    FinalArray modules = mm.getModuleNames();
    for (int i=0;i<modules.getSize();i++) {
      Record r = t.newRecord();
      r.put(FLD_MODULE_CODE,modules.getString(i));
      t.add(r.makeFinal());
    }
    t.dispose();
  }

  private void loadAdress(String module, String adress) {
    BaseTabDefBlock btdb = Application.app.getBaseTabDefBlock(TranslationTableFiller.TRANSLATION_BASE);
    Transaction tr = btdb.getBaseNode().createTransaction();
    ModuleObject mo = mm.getModuleObject(module);
    loadTable(tr,mo,adress);
    tr.acceptTransaction();
  }

  private void writeTable() {
    BaseTabDefBlock btdb = Application.app.getBaseTabDefBlock(TranslationTableFiller.TRANSLATION_BASE);
    Transaction tr = btdb.getBaseNode().createTransaction();
    FinalArray modules = mm.getModuleNames();
    for (int i=0;i<modules.getSize();i++) {
      ModuleObject mo = mm.getModuleObject(modules.getString(i));
      Table t = tr.openTable(btdb.getTableId(),
          Array.createArray(TranslationTableFiller.FLD_TRANSLATION_MODULE,
              TranslationTableFiller.FLD_TRANSLATION_ADRESS,
              TranslationTableFiller.FLD_TRANSLATION_KEY,"ID"));
      t = new NarrowTable(t,mo.getName());
      t.setFirst();
      while (t.isCurrent()) {
        FinalRecord r = t.get();
        String key = r.getString(TranslationTableFiller.FLD_TRANSLATION_KEY,"");
        String value = r.getString(TranslationTableFiller.FLD_TRANSLATION_VALUE);
        String sadr = r.getString(TranslationTableFiller.FLD_TRANSLATION_ADRESS,"");
        // Rows with no value are skipped, so clearing a value in the editor leaves the module's
        // existing translation in place.
        if (value != null)
          mo.putTranslation(language,getAdress(sadr),key,value);
        t.next();
      }
      t.dispose();
    }
    // Once every module is copied back, all rows of the translation table are deleted before the
    // transaction is accepted.
    Table t = tr.openTable(btdb.getTableId(),"ID");
    t.deleteTable();
    t.dispose();
    tr.acceptTransaction();
  }
  
  public void run(ModalParent mp) {
    loadTable();
    RecordEditWindow.runRecordEdit(null,mp,TRANSLATION_DESKTOP_EDIT,FinalRecord.ZERO,RecordEditWindow.EDIT_STATUS_MODIFY);
     writeTable();    
     Application.app.writeTranslations();
     Application.app.readParams();
  }
  
  /**
   * Edits one module's entries under a single address prefix; the edit window opens with a record
   * holding only that module name.
   */
  public void run(ModalParent mp, String module, String adress) {
    loadAdress(module,adress);
    Record rec = Record.createOneElementRecord(TranslationTableFiller.FLD_TRANSLATION_MODULE,module);
    RecordEditWindow.runRecordEdit(null,mp,TRANSLATION_DESKTOP_ADR_EDIT,rec.makeFinal(),RecordEditWindow.EDIT_STATUS_MODIFY);
     writeTable();    
     Application.app.writeTranslations();
     Application.app.readParams();
  }
}

/*
 * Holds one module's qcon file list, trigger-set names and, per language, a lazily loaded tree of
 * translations. Each tree is a Record whose "Strings" sub-record maps keys to text and whose
 * "Blocks" sub-record maps block names to nested trees of the same shape; an address is the list
 * of block names walked from the root. load reads a language's file on first use, translateTree
 * and putTranslation read and change the tree, and processBody walks it so write and
 * processTranslation can hand every entry to a TranslationEntryProcessor.
 */
package qline.application.translations;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.Config;
import qline.config.Tokenizer;
import qline.io.CharToByteConverter;
import qline.io.Writer;

public class ModuleObject {
  private String name;
  private Array qcons;
  private String translation_filename;
  private Array trigger_sets;

  public ModuleObject(String name) {
    this.name = name;
    this.translation_filename = getTranslationFileName("nolang");
    qcons = new Array();
    trigger_sets = new Array();
  }

  public String getName() {
    return name;
  }

  public FinalArray getqcons() {
    return qcons.makeFinal();
  }

  public FinalArray getTriggerSets() {
    return trigger_sets.makeFinal();
  }

  public void addTriggerSet(String trigger) {
    trigger_sets.add(trigger);
  }

  public void addqcon(String qcon) {
    qcons.add(qcon);
  }

  public void setTranslationFileName(String filename) {
    if (Basic.equals(filename, translation_filename))
      return;
    translation_filename = filename;
  }

  /**
   * Returns the sub-record under recfield, creating and attaching an empty one if absent, so a
   * lookup through it also grows the tree.
   */
  private Record getOrCreateRecord(Record r, String recfield) {
    Record nr = (Record) r.getRecord(recfield);
    if (nr != null)
      return nr;
    nr = new Record();
    r.put(recfield, nr);
    return nr;
  }

  /**
   * Maps a language code to that language's root tree; an entry exists once load has run for the
   * language, even if reading its file failed.
   */
  private Record translations = new Record();

  public String translate(String language, String key) {
    return translateTree(FinalArray.ZERO,language,key);
  }
  
  /**
   * Walks the blocks named in tree, then looks the key up in the target Strings record, falling
   * back to the key itself. With writeMode on, language "eng" and no entry for "Save", it stores
   * and returns "eng***Save"; for "pol" nothing is stored and "Save" comes back.
   */
  public String translateTree(ReadOnlyArray tree, String language, String key) {
    boolean translate = !(language.equals("pol"));
    load(language);
    Record r = (Record) translations.getRecord(language);
    if (r == null) return key;
    for (int i=0;i<tree.getSize();i++) {
      r = getOrCreateRecord(r,"Blocks");
      r = getOrCreateRecord(r,tree.getString(i));
    }
    r = getOrCreateRecord(r, "Strings");
    String newkey = r.getString(key);
    if ((ModulesManager.writeMode) && (newkey == null) && (translate)) {
      // missing translations are stored with a language marker so they can be found later
      if (key.trim().equals(""))
        newkey = key;
      else
        newkey = language+"***"+key;
      r.put(key,newkey);
    }
    if (newkey == null)
      newkey = key;
    return newkey;
  }

  private boolean loaded(String language) {
    if (translations.getRecord(language) != null)
      return true;
    return false;
  }

  private String getTranslationFileName(String language) {
    // For language "eng" and module "SALES" this gives "translation/eng/SALES.eng".
    return "translation/" + language + "/" + name + "." + language; 
  }
  
  /**
   * Reads an identifier and keeps reading one more after each separator token, returning the
   * identifiers in order as a block address.
   */
  public static FinalArray readBlockName(Tokenizer tmptok) {
    Array arr = new Array();
    arr.add(tmptok.testIdent());
    // token type 12 separates the parts of a block name
    while (tmptok.getType() == 12) {
      tmptok.test();
      arr.add(tmptok.testIdent());
    }
    return arr.makeFinal(); 
  }

  private Record getAdressedStringsRecord(Record mainr, FinalArray adress) { 
    Record r = mainr;
    for (int i=0;i<adress.getSize();i++) {
      r = getOrCreateRecord(r,"Blocks");
      r = getOrCreateRecord(r,adress.getString(i));
    }
    r = getOrCreateRecord(r, "Strings");
    return r;
  }
  
  public void putTranslation(String language, FinalArray adress, String key, String value) {
    load(language);
    Record r = (Record) translations.getRecord(language);
    if (r == null)
      return;
    putValue(r,adress,key,value);
  }
  
  private void putValue(Record mainr, FinalArray adress, String key, String value) {
    Record r = getAdressedStringsRecord(mainr, adress);
    r.put(key, value);
  }
  
  private String getValue(Record mainr, FinalArray adress, String key) {
    Record r = getAdressedStringsRecord(mainr,adress);
    return r.getString(key);
  }

  private void loadBlock(Tokenizer tmptok,Record mainr) {
    FinalArray adr = readBlockName(tmptok);
    loadString(tmptok, adr,mainr);
  }
  
  /**
   * An entry is a string key, one further token and a string value, stored under the given
   * address.
   */
  private void loadString(Tokenizer tmptok, FinalArray adr, Record mainr) {
    String key = tmptok.testString();
    tmptok.test(4);
    String val = tmptok.testString();
    putValue(mainr,adr,key,val);
  }

  // type 7 starts a plain string entry, type 8 a block-addressed entry
  private void loadBody(Tokenizer tmptok, Record r) {
    while ((tmptok.getType() == 7) || (tmptok.getType() == 8)) {
      if (tmptok.getType() == 7)
        loadString(tmptok,FinalArray.ZERO,r);
      if (tmptok.getType() == 8)
        loadBlock(tmptok,r);
    } 
  }

  /**
   * The record is stored even when opening or parsing fails, keeping any entries read before the
   * failure, so the language is not loaded again.
   */
  private void load(String language) {
    if (loaded(language))
      return;
    Record r = new Record();
    Tokenizer tmptok = null;
    try {
      tmptok = Config.openFileTokenizer(getTranslationFileName(language));
      loadBody(tmptok, r);
      // Anything left after the recognised entries is checked by stillTest before the tokenizer is
      // released.
      tmptok.stillTest(1);
      tmptok.dispose();
    } catch (Throwable e) {
      if (tmptok != null) {
        tmptok.syntaxError("Error!:" + e);
        tmptok.dispose();
      }
    }
    translations.put(language, r);
  }

  private void processBlocks(TranslationEntryProcessor processor,FinalArray address, ReadOnlyRecord r) {
    r = r.getRecord("Blocks");
    if (r==null) return;
    FinalArray keys = r.getFields();
    if (keys.getSize()==0) return;
    for (int i=0;i<keys.getSize();i++) {
      String key = keys.getString(i);
      ReadOnlyRecord sr = r.getRecord(key);
      // Child addresses extend the parent's with the block name, so a string under
      // Blocks.menu.Blocks.file reaches the processor with address ["menu","file"].
      processBody(processor, address.append(key),sr);
    }   
  }
  
  private void processStrings(TranslationEntryProcessor processor, FinalArray adress, ReadOnlyRecord r) {
    r = r.getRecord("Strings");
    if (r==null) return;
    FinalArray keys = r.getFields();
    for (int i=0;i<keys.getSize();i++) {
      String key = keys.getString(i);
      String value = r.getString(key); 
      processor.process(adress,key,value);
    }
  }
  
  private void processBody(TranslationEntryProcessor processor,FinalArray address,ReadOnlyRecord r) {
    if (r==null) return;
    // Strings are handed over before nested blocks, so a written file lists a block's own entries
    // ahead of those of its sub-blocks.
    processStrings(processor,address,r);
    processBlocks(processor,address,r);
  }

  /**
   * Does nothing unless ModulesManager.writeMode is set; otherwise rewrites the language's file
   * with every entry of the tree, including markers added by translateTree.
   */
  public void write(String language) {
    if (!ModulesManager.writeMode)
      return;
    load(language);
    ReadOnlyRecord r = translations.getRecord(language);
    if (r == null)
      return;
    Writer wri = Config.openWriter(getTranslationFileName(language),CharToByteConverter.DEFAULT);
    processBody(new TranslationWriter(wri),FinalArray.ZERO,r);
    wri.close();
  }

  void processTranslation(TranslationEntryProcessor processor, String language) {
    load(language);
    ReadOnlyRecord r = translations.getRecord(language);
    if (r==null) return;
    processBody(processor,FinalArray.ZERO, r);
  }
}

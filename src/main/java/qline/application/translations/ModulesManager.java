/*
 * Keeps the set of modules, keyed by name in a Record, built by readModuleList from configuration
 * rows and queried for qcon files, trigger sets and translations. readModuleList must run before
 * any other method, since until then modules is null. Translation calls are routed to the named
 * ModuleObject, and writeTranslations saves every module's tree for one language.
 */
package qline.application.translations;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.io.File;

public class ModulesManager {
  private static final String MODULENAME_COLUMN_NAME="MODULE";
  private static final String QCON_COLUMN_NAME="QCON";
  private static final String TRANSLATION_COLUMN_NAME="TRANSLATION_FILE";
  private static final String TRIGGERSET_COLUMN_NAME="TRIGGER_SET";
  
  private Record modules=null;
  
  /**
   * Read by every ModuleObject: when set, missing translations are recorded with a language marker
   * and write saves files; when cleared, write does nothing.
   */
  public static boolean writeMode=true;  
 
  private ModuleObject findModule(String name) {
    return (ModuleObject)modules.get(name);
  }
  
  /**
   * Returns the existing module or creates and registers an empty one, so repeated names share one
   * ModuleObject.
   */
  private ModuleObject getModule(String name) {
    ModuleObject mo=findModule(name);
    if (mo==null) {
     mo = new ModuleObject(name);
     modules.put(name,mo);
    }
    return mo;
  }
  
  private void putModule(ModuleObject mo) {
    if (mo==null) Basic.error("Trying to put a null module");
    modules.put(mo.getName(),mo);
  }
  
  /**
   * Without a module name, the name comes from the qcon file name by cutting off the extension and
   * the character before it; if the file reports name "sales.qcon" and extension "qcon", st is 6
   * and the module is "sales". Rows naming an existing module add to its qcon and trigger-set
   * lists.
   */
  private void createModule(String modulename, String qcon_file, String translation_file, String trigger_set_class) {
    if (modulename == null) {
      if (qcon_file==null)
        Basic.error("Line with no MODULEand no MODULE in modules list ");
      File f = new File(qcon_file);
      modulename=f.getName();
      String extension=f.getExtension();
      if (extension!=null)
      {
        int st=modulename.lastIndexOf(extension);
        if (st>=0)
        modulename=modulename.substring(0,st-1);
      }
    }
    ModuleObject mo = getModule(modulename);
    if (qcon_file!=null)
      mo.addqcon(qcon_file);
    if (translation_file!=null)
      mo.setTranslationFileName(translation_file);
    if (trigger_set_class!=null)
      mo.addTriggerSet(trigger_set_class);
    putModule(mo);
  }
  
  /**
   * Linear search over every module's qcon list; returns the first module holding an exactly equal
   * file name, or null.
   */
  public String getModuleName(String filename) {
    //Scanning for filename in all modules
    FinalArray fields = modules.getFields();
    for(int i=0; i<fields.getSize(); i++)
    {
      ModuleObject mo = getModule(fields.getString(i));
      ReadOnlyArray qcons = mo.getqcons();
      for(int j=0; j<qcons.getSize(); j++)
      {
        String fname = qcons.getString(j);
        if (fname.equals(filename))
          return mo.getName();
      }
    }
    return null;
  }
  public void readModuleList(FinalArray raw_modules_array) {
    modules=new Record();
    // Each call starts a fresh set, with the QLINE module and standard.qcon registered before any
    // configured row.
    createModule("QLINE","standard.qcon",null,null);
    for (int i=0;i<raw_modules_array.getSize();i++)
    {
      FinalRecord rr = raw_modules_array.getFinalRecord(i);
      String modulename = rr.getString(MODULENAME_COLUMN_NAME);
      String qcon_file =  rr.getString(QCON_COLUMN_NAME);
      String translation_file = rr.getString(TRANSLATION_COLUMN_NAME);
      String trigger_set_class = rr.getString(TRIGGERSET_COLUMN_NAME);
      createModule(modulename,qcon_file,translation_file,trigger_set_class);
    }
  }
  
  /**
   * Concatenates each module's qcon files in the order given by modules.getFields.
   */
  public FinalArray getqconList() {
    Array qcons = new Array();
    ReadOnlyArray module_names=modules.getFields();
    for (int i=0;i<module_names.getSize();i++)
    {
      ModuleObject mo = findModule(module_names.getString(i));
      mo.getqcons().appendTo(qcons);
    } 
    return qcons.makeFinal();
  }
  
  public FinalArray getTriggerSetList() {
    Array triggers = new Array();
    ReadOnlyArray module_names=modules.getFields();
    for (int i=0;i<module_names.getSize();i++)
    {
      ModuleObject mo = findModule(module_names.getString(i));
      mo.getTriggerSets().appendTo(triggers);
    } 
    return triggers.makeFinal();
  }
  
  public String translate(String lang, String moduleName, String key) {
    ModuleObject mo = findModule(moduleName);
    // An unknown module is reported through Basic.error.
    if (mo==null)
      Basic.error("Translation called for nonexistant module:"+moduleName+" for key:"+key);
    return mo.translate(lang, key);
  }
  
  public String translateTree(String lang, String moduleName, ReadOnlyArray arr, String key) {
    ModuleObject mo = findModule(moduleName);
    if (mo==null)
      Basic.error("Translation called for nonexistant module:"+moduleName+" for key:"+key);
    return mo.translateTree(arr, lang, key);
  }
  
  public void writeTranslations(String language) {
    ReadOnlyArray module_names=modules.getFields();
    for (int i=0;i<module_names.getSize();i++)
    {
      ModuleObject mo = getModule(module_names.getString(i));
      mo.write(language);
    } 
  }

  public FinalArray getModuleNames() {
    return modules.getFields();
  }

  public ModuleObject getModuleObject(String name) {
    return findModule(name);
  }

}

/*
 * Binds the AUTFUN expressions of one table definition to a record of Param values, so that
 * changing a referenced field re-evaluates the fields computed from it. The constructor creates an
 * AutFunParamEvalObject for each field with an AUTFUN column and registers its doEval as a change
 * procedure on every Param that field's tree references. Lazy fields listen on a separate lazy
 * record, or on nothing if none is given. The eval*Record methods load a plain record into the
 * Params with all listeners muted, unmute them, evaluate, and return a record built from the input
 * with the Param values written back.
 */
package qline.recordedit;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.HashTable;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.TabDefinitionBlock;

public class AutFunManager {
  
  /**
   * Shared by all managers and keyed by function id; registering another function with the same id
   * puts it under the same key.
   */
  private static Record registeredFunctions=new Record();
  private RecordEditTabDefBlock retdb;
  /**
   * Holds only non-lazy eval objects, keyed by field id; evalAllFields and evalField read only
   * this table.
   */
  private HashTable autObjects;
  /**
   * Holds every field with an AUTFUN column, lazy or not, so the "AlsoLazy" methods and setEnabled
   * reach all of them.
   */
  private HashTable allObjects;
  /**
   * Set once by registerAllFields; a non-null value marks the manager as registered and is checked
   * before any evaluation.
   */
  private ReadOnlyRecord paramRecord=null;
  private ReadOnlyRecord lazyAutfunsRecord=null;
  /**
   * Defaults to -1 through the shorter constructors and is handed unchanged to every eval object,
   * which passes it into the tree evaluation.
   */
  private int editStatus=-1;
  
  public static void registerFunction(AutFunFunction autff) {
    registeredFunctions.put(autff.getId(),autff);
  }
  
  static AutFunFunction getRegisteredFunction(String id) {
    return (AutFunFunction) registeredFunctions.get(id);
  }
  
  /**
   * Resolves the tab definition through Application.app, so the application's config holder must
   * already be loaded.
   */
  public AutFunManager(String tabname) {
    this(Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tabname));
  }
  
  public AutFunManager(TabDefinitionBlock tabdef) {
    this(tabdef,null);
  }
  
  public AutFunManager(TabDefinitionBlock tabdef, Record paramRecord) {
    this(new RecordEditTabDefBlock(tabdef), paramRecord);
  }
  
  public AutFunManager(RecordEditTabDefBlock retdb) {
    this(retdb, null);
  }
  
  public AutFunManager(RecordEditTabDefBlock retdb, ReadOnlyRecord paramRecord) {
    this(retdb,paramRecord,null);
  }
  
  public AutFunManager(RecordEditTabDefBlock retdb, ReadOnlyRecord paramRecord, ReadOnlyRecord lazyAutfunsRecord) {
    this(retdb,paramRecord,lazyAutfunsRecord,-1);
  }
  
  /**
   * With no paramRecord, createParamRecord makes one fresh Param per table field. A supplied
   * record must hold a Param for every field any AUTFUN tree names, or registerTree reports an
   * error.
   */
  public AutFunManager(RecordEditTabDefBlock retdb, ReadOnlyRecord paramRecord, ReadOnlyRecord lazyAutfunsRecord, int editStatus) {
    this.editStatus=editStatus;
    this.retdb=retdb;
    if(paramRecord!=null) {
      registerAllFields(paramRecord,lazyAutfunsRecord);
    } else {
      registerAllFields(createParamRecord(),lazyAutfunsRecord);
    }
  }
  
  /**
   * A lazy field without a lazy record goes only into allObjects and gets no change procedure, so
   * it runs only on explicit "AlsoLazy" calls. A lazy field with a lazy record listens on that
   * record, but its result is still written into paramRecord, because the eval object is built
   * with paramRecord.
   */
  private void registerField(String fieldId) {
    ConfigTableFieldAUTFUN ctfa = (ConfigTableFieldAUTFUN) retdb.getTabDefinitionBlock().getTableLine(fieldId).getColumn("AUTFUN");
    if(ctfa!=null) {
      AutFunParamEvalObject apobj=new AutFunParamEvalObject(fieldId,retdb,paramRecord,editStatus);
      ReadOnlyRecord registerRec=paramRecord;
      if(ctfa.isLazy() && lazyAutfunsRecord!=null) {
        registerRec=lazyAutfunsRecord;
      }
      // True for every non-lazy field and for lazy fields that have a lazy record to listen on.
      if(!ctfa.isLazy() || lazyAutfunsRecord!=null) {
        MethodProc mp=new MethodProc(apobj,"doEval");
        ctfa.getTree().registerTree(mp,registerRec);
        if(!ctfa.isLazy()) {
          autObjects.put(fieldId,apobj);
        }
      }
      allObjects.put(fieldId,apobj);
    }
  }
  
  private Record createParamRecord() {
    ReadOnlyArray fields=retdb.getTabDefinitionBlock().getAllTableFields();
    Record rec=new Record();
    for(int i=0;i<fields.getSize();i++) {
      rec.put(fields.getString(i),new Param());
    }
    return rec;
  }
  
  private void registerAllFields(ReadOnlyRecord paramRecord, ReadOnlyRecord lazyAutfunsRecord) {
    if(this.paramRecord!=null) {
      Basic.error("AutFuns already registered fo tabdef:"+retdb.getTabDefinitionBlock().getName());
    }
    autObjects=new HashTable();
    allObjects=new HashTable();
    // Both records are stored before the loop because registerField reads them from the fields,
    // not from parameters.
    this.paramRecord=paramRecord;
    this.lazyAutfunsRecord=lazyAutfunsRecord;
    ReadOnlyArray fields=retdb.getTabDefinitionBlock().getAllTableFields();
    for(int i=0;i<fields.getSize();i++) {
      registerField(fields.getString(i));
    }
  }
  
  public void evalAlsoLazyFields() {  //EVAL ALL FIELDS
    evalFields(allObjects);
  }
  
  public void evalAllFields() {
    evalFields(autObjects);
  }
  
  private void evalFields(HashTable aobjs) {
    if(this.paramRecord==null) {
      Basic.error("Eval proc called for not registered AutFuns for tabdef:"+retdb.getTabDefinitionBlock().getName());
    }
    ReadOnlyArray vals=aobjs.getValues();
    for(int i=0;i<vals.getSize();i++) {
      AutFunParamEvalObject apobj=(AutFunParamEvalObject) vals.get(i);
      apobj.doEval();
    }
  }
  
  /**
   * Only non-lazy AUTFUN fields are in autObjects; lazy fields have to go through evalAlsoLazy.
   */
  public void evalField(String fieldId) {
    AutFunParamEvalObject apobj=(AutFunParamEvalObject) autObjects.get(fieldId);
    apobj.doEval();
  }
  
  public void evalAlsoLazy(String fieldId) {
    AutFunParamEvalObject apobj=(AutFunParamEvalObject) allObjects.get(fieldId);
    apobj.doEval();
  }
  
  public Record evalAlsoLazy(String fieldId, ReadOnlyRecord rec) {
    // Listeners are muted while loading so that setting each Param does not fire evaluations on a
    // half-loaded record. They are unmuted before the explicit doEval, which returns at once while
    // disabled.
    setEnabled(false);
    setRecord(rec);
    setEnabled(true);
    AutFunParamEvalObject apobj=(AutFunParamEvalObject) allObjects.get(fieldId);
    apobj.doEval();
    return getRecord(rec);
  }
  
  /**
   * Copies each table field of rec into its Param; paramRecord needs a Param for every table
   * field, not just for the AUTFUN inputs.
   */
  private void setRecord(ReadOnlyRecord rec) {
    ReadOnlyArray fields=retdb.getTabDefinitionBlock().getAllTableFields();
    for(int i=0;i<fields.getSize();i++) {
      Param p=(Param) paramRecord.get(fields.getString(i));
      p.set(rec.get(fields.getString(i)));
    }
  }
  
  /**
   * Starts from a Record built from orgrec, so fields outside the table definition keep their
   * values. Each table field is then overwritten with its current Param value, computed fields
   * included.
   */
  private Record getRecord(ReadOnlyRecord orgrec) {
    Record rec=new Record(orgrec);
    ReadOnlyArray fields=retdb.getTabDefinitionBlock().getAllTableFields();
    for(int i=0;i<fields.getSize();i++) {
      Param p=(Param) paramRecord.get(fields.getString(i));
      rec.put(fields.getString(i),p.get());
    }
    return rec;
  }
  
  public Record evalRecord(ReadOnlyRecord rec) {
    setEnabled(false);
    setRecord(rec);
    setEnabled(true);
    evalAllFields();
    return getRecord(rec);
  }
  
  /**
   * Evaluates only the listed fields, in the order given; each must be a non-lazy AUTFUN field.
   */
  public Record evalFields(ReadOnlyRecord rec, ReadOnlyArray fields) {
    setEnabled(false);
    setRecord(rec);
    setEnabled(true);
    for(int i=0;i<fields.getSize();i++) {
      evalField(fields.getString(i));
    }
    return getRecord(rec);
  }
  
  public Record evalAlsoLazyRecord(ReadOnlyRecord rec) {
    setEnabled(false);
    setRecord(rec);
    setEnabled(true);
    evalAlsoLazyFields();
    return getRecord(rec);
  }
  
  /**
   * Covers lazy objects too, so evalRecord and the others mute every listener during loading.
   */
  void setEnabled(boolean state) {
    ReadOnlyArray aobjs = allObjects.getValues();
    for(int i=0;i<aobjs.getSize();i++) {
      AutFunParamEvalObject apobj=(AutFunParamEvalObject) aobjs.get(i);
      apobj.setEnabled(state);
    }
  }
  
}

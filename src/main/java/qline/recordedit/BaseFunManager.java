/*
 * Opens the child tables behind the BASEFUN fields of a parent record. createUpdaters gives each
 * distinct evh field one RecordEditTableUpdater that collects all BASEFUN columns using it.
 * _openBaseFunTable resolves the narrower, tab definition and own-transaction flag for that field,
 * then opens the child table through an UpdaterNarrower wrapping the updater. When the table needs
 * its own transaction, the transaction and table are recorded in independentTables, and
 * disposeTable later accepts or refuses that transaction and disposes it.
 */
package qline.recordedit;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.browser.BrowserTabDefBlock;
import qline.browser.narrower.Narrower;
import qline.browser.narrower.UpdaterNarrower;
import qline.config.ConfigTableFieldBASEFUN;
import qline.config.TabDefinitionBlock;
import qline.database.BaseNode;
import qline.database.Table;
import qline.database.Transaction;
import qline.database.UpdaterTable;
import qline.relations.Context;
import qline.relations.ParentRelationData;

// maintains the updaters map used for BASEFUN fields of a record

public class BaseFunManager {

  /**
   * The caller's transaction, used for every table unless the resolved triplet asks for a separate
   * one.
   */
  private Transaction tr;
  private Record parentRec;
  /**
   * Keyed by evh field, not by BASEFUN field id.
   */
  private HashTable updaters;
  /**
   * Holds (transaction, table) pairs for tables opened in their own transaction, until
   * disposeTable releases them.
   */
  private Array independentTables;
  private RecordEditTabDefBlock retdb;
  /**
   * Overwritten on every open, so it reflects only the most recently opened table.
   */
  private boolean ownTransaction;

  public BaseFunManager(Transaction tr, Record parentRec, RecordEditTabDefBlock retdb) {
    this(tr,parentRec,retdb,true);
  }

  /**
   * With createupdaters false, updaters stays null until createUpdaters is called, and getUpdater
   * and recountAllBases cannot be used before then.
   */
  public BaseFunManager(Transaction tr, Record parentRec, RecordEditTabDefBlock retdb, boolean createupdaters) {
    this.tr=tr;
    this.retdb=retdb;
    this.parentRec=parentRec;
    independentTables=new Array();
    if(createupdaters) {
      createUpdaters();
    }
  }

  public void createUpdaters() {
    createUpdaters(retdb.getTabDefinitionBlock().getAllTableFields());
  }

  /**
   * Replaces any existing map. The given field ids must be table lines of this tab definition.
   */
  public void createUpdaters(ReadOnlyArray enabledFields) {
    updaters=new HashTable();
    for(int i=0;i<enabledFields.getSize();i++) {
      String fieldId = enabledFields.getString(i);
      ConfigTableFieldBASEFUN ctfb = (ConfigTableFieldBASEFUN) retdb.getTabDefinitionBlock().getTableLine(fieldId).getColumn("BASEFUN");
      if(ctfb!=null) {
        addBaseFun(fieldId,ctfb);
      }
    }
  }

  /**
   * BASEFUN fields that share an evh field share one updater, and one recounting field makes the
   * whole updater recount always. Example: fields A and B both use evh field X, and B is
   * recounting; the result is one updater for X with two updater fields and recountAlways set.
   */
  private void addBaseFun(String fieldId, ConfigTableFieldBASEFUN ctfb) {
    RecordEditTableUpdater recupd = (RecordEditTableUpdater) updaters.get(ctfb.getEvhField());
    if(recupd==null) {
      recupd = new RecordEditTableUpdater(parentRec, retdb.getTabDefinitionBlock());
      updaters.put(ctfb.getEvhField(),recupd);
    }
    if(ctfb.isRecountingBaseFun()) {
      recupd.setRecountAlways(true);
    }
    recupd.addUpdaterField(ctfb);
  }

  private RecordEditTableUpdater getUpdater(String fieldId) {
    return (RecordEditTableUpdater) updaters.get(fieldId);
  }

  /**
   * Opens the table through its updater and disposes it at once; a separate transaction is
   * refused, not accepted.
   */
  public void recountBase(String evhField) {
    Table t = openBaseFunTable(evhField);
    disposeTable(t,false);
  }

  public void recountAllBases() {
    ReadOnlyArray fields = updaters.getKeys();
    for(int i=0;i<fields.getSize();i++) {
      recountBase(fields.getString(i));
    }
  }

  /**
   * Returns null when no BASEFUN field uses evhField, and disposeTable accepts that null. The
   * triplet supplies the narrower (A), the child tab definition (B) and the own-transaction flag
   * (C).
   */
  private Table _openBaseFunTable(String evhField, ReadOnlyArray look) {
    RecordEditTableUpdater tabupd = getUpdater(evhField);
    if(tabupd==null) {
      return null;
    }
    Triplet trp = retdb.getForeignNarrowerAndBrowserBase(evhField,parentRec.makeFinal());
    TabDefinitionBlock tab=(TabDefinitionBlock) trp.getB();
    tabupd.setChildTabdef(tab);
    BaseNode node = Application.app.getBaseTabDefBlock(tab.getBaseTableName()).getBaseNode();
    ownTransaction = (Boolean)trp.getC();
    Transaction trr = tr;
    if(ownTransaction) {
      trr = node.createTransaction();
    }
    Narrower narr = (Narrower) trp.getA();
    narr=new UpdaterNarrower(narr,tabupd);
    tabupd.enableRecount();
    BrowserTabDefBlock btb=new BrowserTabDefBlock(tab);
    Context context=new Context();
    context.setParentRecord(parentRec);
    context.setCurrentRecord(parentRec);
    context.setFieldId(evhField);
    Array arr=new Array();
    // Lookups come from the child tab's browser columns, resolved with a context in which
    // parentRec is both the parent and the current record. Any extra lookups passed in are
    // appended after them.
    ReadOnlyArray lookups=btb.getColumnManager().getBrowserColumner().getLookups(false,new ParentRelationData(null,trr,context,retdb,null));
    if(lookups!=null) {
      lookups.appendTo(arr);
    }
    if(look!=null) {
      look.appendTo(arr);
    }
    // Opens in the narrower's table order, then lets the narrower wrap the raw table.
    Table t = trr.openTable(tab.getBaseTableName(),narr.getAnyTableOrder(tab.getBaseTableName()),arr.makeFinal());
    t = narr.makeTable(t);
    // Only own-transaction tables are tracked; a table opened in the caller's transaction leaves
    // commit decisions to the caller.
    if(ownTransaction) {
      independentTables.add(new Pair(trr,t));
    }
    return t;
  }

  public Table openBaseFunTable(String evhField) {
    return _openBaseFunTable(evhField,null);
  }

  public Table openBaseFunTable(String evhField, ReadOnlyArray look) {
    return _openBaseFunTable(evhField,look);
  }

  /**
   * Matches by equals against the table stored at open time, so the Table returned by
   * openBaseFunTable must be passed back. Untracked tables are only disposed, and accept is
   * ignored for them.
   */
  public void disposeTable(Table t, boolean accept) {
    if(t==null) {
      return;
    }
    for(int i=0;i<independentTables.getSize();i++) {
      Pair p = (Pair) independentTables.get(i);
      if(p.getRight().equals(t)) {
        t.dispose();
        independentTables.remove(i);
        Transaction tr = (Transaction) p.getLeft();
        if(accept) {
          tr.acceptTransaction();
        } else {
          tr.refuseTransaction();
        }
        tr.dispose();
        return;
      }
    }
    t.dispose();
  }

  //static method to open BaseFunTable for table from outside its environment
  public static Table openExternalBaseFunTable(Transaction tr,
      String foreignRecordEditTabDefName, String evhField, ReadOnlyArray sourceFields,
      ReadOnlyArray searchFields, ReadOnlyArray openOrder) {
    // Builds a temporary manager with an empty parent record. The tab definition must have a
    // BASEFUN field on evhField, or recupd is null.
    RecordEditTabDefBlock frgrtab = new RecordEditTabDefBlock(Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(foreignRecordEditTabDefName));
    BaseFunManager bfm = new BaseFunManager(tr,new Record(),frgrtab);
    RecordEditTableUpdater recupd = bfm.getUpdater(evhField);
    Triplet trp = frgrtab.getForeignNarrowerAndBrowserBase(evhField,FinalRecord.ZERO);
    TabDefinitionBlock tab=(TabDefinitionBlock) trp.getB();
    recupd.setChildTabdef(tab);
    ExternalBaseFunUpdater extupd = new ExternalBaseFunUpdater(recupd,tr,frgrtab.getTabDefinitionBlock().getBaseTableName(),
        sourceFields.makeFinal(),searchFields.makeFinal());
    // Opens directly in the caller's transaction with the given order and no narrower; the
    // triplet's own-transaction flag is not used here. Updates are routed through
    // ExternalBaseFunUpdater by the UpdaterTable wrapper.
    Table t = tr.openTable(tab.getBaseTableName(),openOrder.makeFinal());
    t = new UpdaterTable(t,extupd);
    return t;
  }

}

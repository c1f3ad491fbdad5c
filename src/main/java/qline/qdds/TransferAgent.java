/*
 * Queues each change to a replicated table for the units that should receive it. As a table's
 * TableUpdater, TransferAgent first forwards every callback to the previous updater, then writes
 * rows into the transfer buffer table naming each destination. Destinations come from filter rows
 * whose COND expression holds for the changed record. A record owned by another unit is first
 * locked through that owner's node, and a failed lock aborts the change. New IDs carry the
 * creating unit in their top 16 bits, with the low 48 bits drawn from a per-unit, per-table
 * counter in QDDS_AUTOINC.
 */
package qline.qdds;

import qline.application.Application;
import qline.application.ParamsEngineAbstract;
import qline.application.ParamsEngineFile;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldAUTFUN;
import qline.database.BaseAbortException;
import qline.database.BaseNode;
import qline.database.Table;
import qline.database.TableUpdater;
import qline.database.Transaction;
import qline.qdds.rmi.RMIConnect;
import qline.qdds.rmi.RemoteBaseAbortException;
import qline.qdds.rmi.RemoteNoConnectionBaseAbortException;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.scm.ModalParent;

public class TransferAgent implements TableUpdater
{
  // filter table field names
  public static final String FILTER_TABLE      = "TABLE";
  public static final String FILTER_COND       = "COND";
  public static final String FILTER_TOCLASS    = "TO_CLASS";
  public static final long   FILTER_TOCLASS_YES= 1L;
  public static final long   FILTER_TOCLASS_NO = 0L;
  public static final String FILTER_DEST       = "DEST";
  
  // field names to add for transferable table 
  public static final String  TRANSFERABLE_PUB     = "PUB";
  public static final long    TRANSFERABLE_PUB_TRUE=  1L;
  public static final long    TRANSFERABLE_PUB_FALSE= 0L;
  public static final String  TRANSFERABLE_MASTER  = "MASTER";
  public static final long    TRANSFERABLE_NOMASTER= -1L;
  public static final String  TRANSFERABLE_TIMESTAMP= "TIMESTAMP";
  public static final String  TRANSFERABLE_LOCK    = "LOCK";

  // buffer table field names
  public static final String BUFFER_ACTION    = "ACTION";
  /**
   * Codes written to ACTION: MOD is queued by addRecord and modifyRecord, DEL by removeRecord for
   * published records, and LOAD_CLASS by sendRebuildProcedure.
   */
  public static final long   BUFFER_ACTION_MOD= 0L;
  public static final long   BUFFER_ACTION_DEL= 1L;
  public static final long   BUFFER_ACTION_LOAD_CLASS= 2L;
  public static final String BUFFER_TABLE     = "TABLE";
  public static final String BUFFER_TIMESTAMP = "TIMESTAMP";

  public static final String QDDS_ACTION_REBUILD_HARMONOGRAM= 
                               "qline.qdds.RebuildHarmonogram";
  public static final String QDDS_ACTION_REBUILD_DNI= 
                               "qline.qdds.RebuildDni";
  
  /**
   * Unit number placed in the top 16 bits of every ID this unit generates; setUnitId and getUnitId
   * pack and unpack it.
   */
  public static      long     unitId;
  public static      String   myBranchName;
  /**
   * Static and shared by all agents: while true, removeRecords and insertRecords return at once
   * and modifyRecord skips locking, so no changes are queued; convertAllTables sets it only for
   * the length of its run.
   */
  public static      boolean  adminMode = false;
  
  private            String   tabName;
  /**
   * When true, newRecord stamps MASTER with this unit.
   */
  public             boolean  masterMode;  
  private            Table    bufferTable;
  private            Array    filterArray;

  /**
   * The constructor and sendRebuildProcedure open the buffer and filter tables by these names, so
   * both must be set before either is used.
   */
  public static String transferBufferTableName; 
  public static String transferFilterTableName;

  /**
   * May be null; each updater callback reaches it before this agent's own work, so agents chain
   * onto an existing updater.
   */
  private            TableUpdater prevUpdater;
    
  public TransferAgent(Transaction acTr,
		       String      tableName,
		       boolean     aMasterMode,
		       Array       aFilterArray,
		       TableUpdater aPrevUpdater)
  {
    prevUpdater = aPrevUpdater;
    tabName     = tableName;
    masterMode  = aMasterMode; // yes=mnie nazywaj mast. serwerem dla
                               // tabeli tabName
    filterArray = aFilterArray;
    // The buffer stays open on its PK index between calls; removeRecords switches to the REC index
    // only for its delete and reopens PK before returning.
    bufferTable = acTr.openTable(transferBufferTableName,"PK");

    // filterArray holds condition strings + destinations of the recipients;
    // this is some kind of a "filter" which tells a table updater which branches 
    // should get information about the change
  }

  /**
   * Drops every buffer row queued for this record, matched by TABLE and _ID, so an unpublished
   * record leaves nothing to send. A record locked remotely aborts first, and one owned by another
   * unit must be locked at its owner; a lock result of 3 aborts as no connection, and any other
   * failure aborts plainly.
   */
  private void removeRecords(ReadOnlyRecord rec)
  {
    if (adminMode) return;
    
    if (recordLocked(rec)) 
      throw new RemoteBaseAbortException("Nie powiod│a się próba "+
                    "zmiany/wstawienia rekordu, bo jest "+
                    "zmieniany zdalnie");
    if ((!canModify(rec))&&(!recordLockedByMe(new Record(rec)))) {
      Pair pa       = lockRec4Change(bufferTable.getTransaction(),
				     tabName,new Record(rec));
      Record r1     = (Record)pa.getLeft();
      if (r1==null) {
        if (((Long)pa.getRight()).longValue()==3)
          throw new RemoteNoConnectionBaseAbortException("brak połączenia");
        else 
          throw new RemoteBaseAbortException("Nie powiod│a się próba "+
					    "skasowania zdalnego rekordu");
      }
      // The locked copy replaces rec, so its ID feeds the delete key.
      rec = r1;
    }
    Transaction tr = bufferTable.getTransaction();
    bufferTable.dispose();
    // The REC index is opened for the prefix delete on TABLE and _ID.
    bufferTable = tr.openTable(transferBufferTableName,"REC");
    // removing records from the transfer buffer    
    Record r = new Record();
    r.put(BUFFER_TABLE,tabName);
    r.put("_ID",rec.getLong("ID"));
    bufferTable.setFirst();
    try {
      // A failed delete is ignored, so the removal still goes through when nothing matched or the
      // delete aborted.
      bufferTable.deletePrefix(r,r.getFields().getSize());  
    } catch (BaseAbortException ex) {
      // ignore
    }
    bufferTable.dispose();
    bufferTable = tr.openTable(transferBufferTableName,"PK");  
  }
    
  /**
   * Upserts one buffer row per recipient that the filter selects for rec, keyed by the recipient's
   * DEST and TO_CLASS plus TABLE and _ID, with ACTION and TIMESTAMP set to now. A repeated change
   * for the same recipient overwrites the earlier row instead of adding another, so only the
   * latest action is kept. Locking works as in removeRecords, except that the lock is requested
   * with oldrec, the values the owner still holds.
   */
  private void insertRecords(long action,
                             ReadOnlyRecord rec, ReadOnlyRecord oldrec)
  {
    // write filtration results in the transfer buffer table
    if (adminMode) return;
    
    if (recordLocked(rec)) 
      throw new RemoteBaseAbortException("Nie powiod│a się próba "+
                    "zmiany/wstawienia rekordu, bo jest "+
                    "zmieniany zdalnie");
    if ((!canModify(rec))&&(!recordLockedByMe(new Record(rec)))) {
      Pair pa = lockRec4Change(bufferTable.getTransaction(),
				     tabName,new Record(oldrec));
      Record r1     = (Record)pa.getLeft();
      if (r1==null) {
        if (((Long)pa.getRight()).longValue()==3)
          throw new RemoteNoConnectionBaseAbortException("brak połączenia");
        else 
          throw new RemoteBaseAbortException("Nie powiod│a się zdalna "+
					    "próba zmiany/wstawienia rekordu");
      }
      rec = r1;
    }
    
    // An empty filter result queues nothing.
    Array rcpts = filter(rec);
    int cnt = rcpts.getSize();
    for (int i=0; i < cnt; i++) {
      Record r = new Record();

      rcpts.getRecord(i).copyTo(r);
      r.put(BUFFER_TABLE,tabName);
      r.put("_ID",rec.getLong("ID"));
      bufferTable.setFirst();
      try {
        // The search key is every field put so far (DEST, TO_CLASS, TABLE, _ID); on a hit the row
        // keeps its ID and is updated in place.
        if (bufferTable.search(r,r.getFields().getSize())) {
          r.put("ID",bufferTable.get().getLong("ID"));
          r.put(BUFFER_ACTION,action);
          r.put(BUFFER_TIMESTAMP,System.currentTimeMillis());
          bufferTable.modify(r);
        } else {
          // A new row takes the ID that the buffer table's newRecord hands out.
          r.put("ID",bufferTable.newRecord().getLong("ID"));
          r.put(BUFFER_ACTION,action);
          r.put(BUFFER_TIMESTAMP,System.currentTimeMillis());
          bufferTable.add(r);
        }
      } catch (BaseAbortException ex) {
        // The abort is passed on, so the whole change fails rather than reaching only some
        // recipients.
        throw ex;
      }
    }
  }

  /**
   * Parses each filter row's COND as an AUTFUN expression, evaluates it against rec with the
   * table's definition block, and returns DEST and TO_CLASS for every row that yields true. For
   * example, two rows whose conditions give true and false return one recipient. The cast requires
   * COND to evaluate to a boolean.
   */
  private static Array filter(ReadOnlyRecord rec, 
			      String tableName, 
			      Array filterArray)
  {
    Array rcpts = new Array();
    int cnt = filterArray.getSize();
    for (int i=0; i < cnt; i++) {
      String s = filterArray.getRecord(i).getString("COND");
      ConfigTableFieldAUTFUN c = new ConfigTableFieldAUTFUN();
      c.readDefinition(new BasicTokenizer(s));
      AutFunTree afTree = c.getTree();
      AutFunBool val = (AutFunBool)afTree.evalTree(
                 new AutFunEvaluator(Application.app.getTabDefinitionBlock(tableName),rec));
      if (val.booleanValue()) {
        Record r = new Record();
        r.put(FILTER_DEST,filterArray.getRecord(i).getString(FILTER_DEST));
        r.put(FILTER_TOCLASS,filterArray.getRecord(i).getLong(FILTER_TOCLASS));
        rcpts.add(r);
      }
    }
    return rcpts;
  }
    
  private Array filter(ReadOnlyRecord rec)
  {
    return filter(rec,tabName,filterArray);
  }

  /**
   * Scans the whole filter table and keeps the rows whose TABLE names the action. A missing TABLE
   * falls back to a default string so equals never sees null, and a missing TO_CLASS becomes -1.
   */
  private static Array filterForAction(Table filterdestiny, String actionName)
  {
    Array rcpts = new Array();
    filterdestiny.setFirst();
    while (filterdestiny.isCurrent()) {
      Record r = new Record(filterdestiny.get());
      if (r.getString(FILTER_TABLE,"ohhohohohohohhohoho").equals(actionName)) {
        Record r1 = new Record();
        r1.put(FILTER_DEST,r.getString(FILTER_DEST));
        r1.put(FILTER_TOCLASS,r.getLong(FILTER_TOCLASS,-1L));
        rcpts.add(r1);        
      }
      filterdestiny.next();
    }
    return rcpts;
  }
  
  /**
   * Puts unitId in the top 16 bits and keeps only the low 48 bits of id. Example: unitId 3 and id
   * 7 give (3 << 48) | 7 = 844424930131975. Any unit already held in the top bits of id is
   * replaced.
   */
  private static long setUnitId(long id)
  {
    return unitId << 48 | (id & 0xffffffffffffL);    
  }
    
  /**
   * This is an arithmetic shift, so 844424930131975 >> 48 gives 3 back.
   */
  public static long getUnitId(long id)
  {
    return id >> 48;
  }

  /**
   * A published record (PUB 1) belongs to its MASTER, or to its creating unit when MASTER is
   * absent; any other record belongs to the unit encoded in its ID.
   */
  public static long getRecordOwner(ReadOnlyRecord rec)
  {
    if (rec.getLong(TransferAgent.TRANSFERABLE_PUB,0) == 
        TransferAgent.TRANSFERABLE_PUB_TRUE) 
    {
      return rec.getLong(TransferAgent.TRANSFERABLE_MASTER,
			 TransferAgent.getUnitId(rec.getLong("ID")));
    } else return TransferAgent.getUnitId(rec.getLong("ID"));
  }

  /**
   * Any nonzero LOCK counts as locked, and a missing field reads as 0.
   */
  public static boolean recordLocked(ReadOnlyRecord rec)
  {
    if (rec.getLong(TransferAgent.TRANSFERABLE_LOCK,0) == 0L)
      return false;
    else return true;
  }
  
  public static long getCreatorId(ReadOnlyRecord rec)
  {
    return getUnitId(rec.getLong("ID"));
  }
    
  public static boolean amICreator(ReadOnlyRecord rec)
  {
    return (getUnitId(rec.getLong("ID")) == unitId ? true : false);
  }

  /**
   * Records with owner 0 or with this unit as owner may be changed locally; any other owner
   * requires a remote lock first.
   */
  public static boolean canModify(ReadOnlyRecord rec)
  {
    return ((getRecordOwner(rec) == 0) || 
	    (getRecordOwner(rec) == unitId) ? true: false);
  }

  /**
   * Asks the owner's node to lock rec. The Pair holds the record stamped with TIMESTAMP and code 0
   * on success, or null and the returned code otherwise. Code 3 is returned here when no node name
   * is known for the owner, and callers read 3 as no connection.
   */
  public static Pair lockRec4Change(Transaction tr, String tableName, Record rec)
  {
    long currentOwner = getRecordOwner(rec);
    String curOwner = RMIConnect.nodeName(currentOwner);
    if (curOwner==null) {
      // connection does not exist
      return new Pair(null,new Long(3));
    }
    int returnValue = tr.lockRemoteRecord(tableName,rec,currentOwner,curOwner,
				      "invoked function: lockRec4Change");
    // make a lock, then return altered record. original is unchanged
    if (returnValue==0) { 
      // The stamp goes into the caller's rec itself, and that same object is returned in the Pair.
      rec.put(TRANSFERABLE_TIMESTAMP,System.currentTimeMillis());
      return new Pair(rec,new Long((long)returnValue));
    } else return new Pair(null,new Long((long)returnValue));
  }

  /**
   * Two records match when both are null, or when they have the same number of fields and each
   * field of r1 has an equal value under the same name in r2; fields are looked up only by r1's
   * names.
   */
  public static boolean equivalentRecords(ReadOnlyRecord r1, ReadOnlyRecord r2) 
  {
    if ((r1!=null)&&(r2!=null)) {
      ReadOnlyArray flds = r1.getFields();
      int cnt = flds.getSize();
      if (cnt != r2.getFields().getSize()) return false;
      for (int i=0; i < cnt; i++) {
        Object x1 = r1.get(flds.getString(i)); 
        Object x2 = r2.get(flds.getString(i)); 
      
        if ((x1==null)&&(x2 != null)) return false;
        if ((x1!=null)&&(x2 == null)) return false;
        if ((x1!=null)&&(x2 != null))
          if (!x1.equals(x2)) return false;
      }
      return true;
    } else {
      if ((r1==null)&&(r2==null)) 
        return true;
      else
        return false;
    }    
  }

  /**
   * Returns this unit's next counter value for tabName and advances the QDDS_AUTOINC row keyed by
   * NODE and TABLE. With no row yet, it seeds from the highest ID found for this unit. Example: a
   * last ID of (3 << 48) | 41 gives (3 << 48) | 42, whose low bits newRecord keeps.
   */
  private long getAutoInc(Transaction tr, Table t)
  {
    long ret = 0L;
    Record s = new Record();
    s.put("NODE",unitId);
    s.put("TABLE",tabName);
    if (t.search(s)) {
      Record r = new Record(t.get());
      ret = r.getLong("NEXT",0L);
      r.put("NEXT",ret+1L);
      t.modify(r);
    } else {
      Record r = t.newRecord();
      ret = findLastAutoInc(tr,tabName)+1L;
      r.put("NEXT",ret+1L); // ret is handed out now: NEXT was ret, and the next record got it again
      r.put("NODE",unitId);
      r.put("TABLE",tabName);
      t.add(r);
    }
    return ret;
  }
    
  /**
   * Searches tabName's ID index for setUnitId(-1), which is this unit with all 48 low bits set. It
   * takes the record before the search position, or the table's last record when the search leaves
   * none current. setUnitId keeps the result's low 48 bits under this unit, and an empty table
   * gives setUnitId(0).
   */
  private static long findLastAutoInc(Transaction tr, String tabName)
  {
    long ret = 0L;

    Table t = tr.openTable(tabName,"ID");
    long id = setUnitId(-1L);
    t.search(new Long(id));
    if (t.isCurrent()) {
      t.prev();
      if (t.isCurrent()) ret = t.get().getLong("ID",0L);
    } else {
      t.setLast();
      if (t.isCurrent()) ret = t.get().getLong("ID",0L);
    }
    t.dispose();
    return setUnitId(ret);
  }

  /**
   * Seeds a counter row with NEXT one past the last ID. Unlike getAutoInc it does not use that
   * value up, so the first newRecord receives it.
   */
  private static long initAutoInc(Transaction tr, Table t, String tabName)
  {
    long ret = 0L;
    ret = findLastAutoInc(tr,tabName)+1L;
    Record r = t.newRecord();
    r.put("NEXT",ret);
    r.put("NODE",unitId);
    r.put("TABLE",tabName);
    t.add(r);
    return ret;    
  }
    
  /**
   * Gives rec an ID for this unit, marks it unpublished and, in master mode, owned by this unit.
   * The counter is read in its own transaction on the default base node and committed at once, so
   * the number stays used up even if rec is never added.
   */
  public Record newRecord(Record rec)
  {
    if (prevUpdater != null)
      prevUpdater.newRecord(rec);
    
    long id = 0L;
    int  lp = 0;
    Transaction tr = null;
    Table incT = null;
    // An id of 0 marks a failed read or commit: the loop rolls back, waits 10 ms and retries until
    // a counter is committed, and it calls Basic.error on each attempt past the 500th.
    do {
      try {
        tr = Application.app.getDefaultBaseNode().createTransaction();
        incT = tr.openTable("QDDS_AUTOINC","NT");
        id = getAutoInc(tr,incT);
        incT.dispose();
      } catch (BaseAbortException ex) {
        tr.refuseTransaction();
        tr.dispose();
        lp++;
        id = 0L;
        Basic.sleep(10L);
        if (lp > 500) Basic.error("QDDS - ustalenie autoinc - "+ex.getMessage());
        continue;
      }
      try {
        tr.acceptTransaction();
        tr.dispose();
      } catch (BaseAbortException ex) {
        tr.refuseTransaction();
        tr.dispose();
        lp++;
        id = 0L;
        Basic.sleep(10L);
        if (lp > 500) Basic.error("QDDS - ustalenie autoinc - "+ex.getMessage());
      }
    } while (id == 0L);
    rec.put("ID",setUnitId(id));
    rec.put(TRANSFERABLE_PUB,TRANSFERABLE_PUB_FALSE);
    if (masterMode) rec.put(TRANSFERABLE_MASTER,unitId);
    
    return rec;
  }

  /**
   * Lists the fields that newRecord fills in.
   */
  public static ReadOnlyArray getNewRecordFieldIds()
  {
    Array a = new Array();
    a.add("ID");
    a.add(TRANSFERABLE_PUB);
    a.add(TRANSFERABLE_MASTER);
    return a.makeFinal();
  }
  
  /**
   * Queues the new record as MOD for every matching recipient; rec stands for both the new and the
   * old values.
   */
  public void addRecord(ReadOnlyRecord rec)
  {
    if (prevUpdater != null)
      prevUpdater.addRecord(rec);
    insertRecords(BUFFER_ACTION_MOD,rec,rec);
  }
    
  /**
   * Unpublished records (PUB missing or 0) were never sent, so their queued rows are dropped;
   * published records are queued as DEL.
   */
  public void removeRecord(ReadOnlyRecord rec)
  {
    if (prevUpdater != null)
      prevUpdater.removeRecord(rec);
    
    if (rec.getLong(TRANSFERABLE_PUB,0)==TRANSFERABLE_PUB_FALSE) {
      removeRecords(rec);
    } else insertRecords(BUFFER_ACTION_DEL,rec,rec);
  }
    
  /**
   * Locks at the owner first unless this unit may change oldrec, adminMode is on, or the lock is
   * already held; lock failures abort as in removeRecords. The change is then queued as MOD.
   */
  public void modifyRecord(ReadOnlyRecord oldrec, ReadOnlyRecord newrec)
  {
    if (prevUpdater != null)
      prevUpdater.modifyRecord(oldrec,newrec);
    
    if ((!canModify(oldrec))&&(!adminMode)&&(!recordLockedByMe(new Record(oldrec)))) {
      // The owner compares every field sent with its record: only the table's own fields go, no
      // lookup of the table modified through (the tools' selection browser adds SELECTED).
      Record lockRec = new Record();
      ReadOnlyArray flds = Application.app.getBaseTabDefBlock(tabName).getFieldIds();
      for (int i = 0; i < flds.getSize(); i++)
        lockRec.put(flds.getString(i), oldrec.get(flds.getString(i)));
      Pair pa = lockRec4Change(bufferTable.getTransaction(),
                               tabName,lockRec);
      Record r1     = (Record)pa.getLeft();
      if (r1==null) {
        if (((Long)pa.getRight()).longValue()==3)
          throw new RemoteNoConnectionBaseAbortException("brak połączenia");
        else 
          throw new RemoteBaseAbortException("Nie powiod│a się próba "+
                                      "skasowania zdalnego rekordu");
      }
      newrec = r1;
    }
    insertRecords(BUFFER_ACTION_MOD,newrec,oldrec);
  }

  /**
   * This updater never asks for sums to be recounted, on start or otherwise.
   */
  public boolean doRecountSumsOnStart()
  {
    return false;
  }
  
  public boolean doRecountAlways()
  {
    return false;
  }
  
  public void reset()
  {
  }
  
  /**
   * Disposes the previous updater before closing the buffer table.
   */
  public void dispose()
  {
    if (prevUpdater != null)
      prevUpdater.dispose();
    bufferTable.dispose();
  }

  /**
   * Rewrites every record of each table listed under transferConfig tables in the QDDS config
   * file, optionally setting MASTER to this unit and PUB to the given flag. adminMode is forced on
   * for the run, so the agents on those tables queue nothing and skip locking, and the finally
   * block restores its earlier value. All tables share one transaction, so cancelling the progress
   * bar rolls back the whole run, including tables already finished.
   */
  public static void convertAllTables(ModalParent mp, boolean setMasterToMe, 
                                      boolean setPub, boolean pub)
  {
    boolean tmpAdminMode = adminMode;
    adminMode = true;
    try {
    
    // Multi-base access stays off while this single transaction runs and is switched back on after
    // it is disposed.
    BaseNode.setMultiBasesEnabled(false);
    Transaction tr = Application.app.getDefaultBaseNode().createTransaction();

    ParamsEngineAbstract parEngine = new ParamsEngineFile("toraga.cfg/qsdds/qdds.txt");
    ReadOnlyRecord cfg  = parEngine.getParam("transferConfig");
    ReadOnlyArray  tabs = cfg.getArray("tables");
    
    SimpleProgressBar bar = new SimpleProgressBar(mp,"QDDS Narzędzia - przetwarzanie tabeli:",0L,true);
    bar.run();   
    Param title = bar.getTitleParam();
    
    boolean cancel = false;
    for (int i=0; i < tabs.getSize(); i++) {
      Table table = tr.openTable(tabs.getRecord(i).getString("name"),Array.createArray("ID"));
      bar.setMaxValue(table.getRecordCount());
      bar.set(0);
      title.set("QDDS Narzędzia - przetwarzanie tabeli: "+tabs.getRecord(i).getString("name"));
      table.setFirst();
      while (table.isCurrent()) {
        Record rec = new Record(table.get());
        if (setMasterToMe)
          rec.put(TRANSFERABLE_MASTER,TransferAgent.unitId);
        if (setPub)
          rec.put(TRANSFERABLE_PUB,(pub ? TRANSFERABLE_PUB_TRUE:TRANSFERABLE_PUB_FALSE));
        table.modify(rec);
        table.next();
        bar.inc();
        cancel = bar.isCanceled();
        if (cancel) break;
      } // while
      table.dispose();
      if (cancel) break;
    } // for
    if (cancel)
      tr.refuseTransaction();
    else
      tr.acceptTransaction();
    tr.dispose();
    bar.stop();
    BaseNode.setMultiBasesEnabled(true);
    } finally {
    adminMode = tmpAdminMode;
    }
  }

  /**
   * Rebuilds QDDS_AUTOINC from scratch: it deletes all rows, then seeds one counter per configured
   * table from that table's highest ID for this unit, and commits once at the end.
   */
  public static void initAutoInc()
  {
    BaseNode node = Application.app.getBaseTabDefBlock("QDDS_AUTOINC").getBaseNode();
    Transaction tr = node.createTransaction();
    Table autIncTable = tr.openTable("QDDS_AUTOINC","NT");
    
    autIncTable.deleteTable();
    
    ParamsEngineAbstract parEngine = new ParamsEngineFile("toraga.cfg/qsdds/qdds.txt");
    ReadOnlyRecord cfg  = parEngine.getParam("transferConfig");
    ReadOnlyArray  tabs = cfg.getArray("tables");
    
    for (int j=0; j < tabs.getSize(); j++) {
      String tabName = tabs.getRecord(j).getString("name");
      initAutoInc(tr,autIncTable,tabName);
    }
  
    autIncTable.dispose();
    tr.acceptTransaction();
    tr.dispose();
  }

  /**
   * Asks the buffer table's transaction whether it holds the lock on this record's ID at the
   * owner's node.
   */
  public boolean recordLockedByMe(Record record){
    return lockedByMe(bufferTable.getTransaction(), tabName, record);
  }
  /** The same for a record of table tabName, asked of the transaction tr (ModifyTriggers). */
  static boolean lockedByMe(Transaction tr, String tabName, ReadOnlyRecord record){
    return tr.lockedByMe(tabName, record.getLong("ID"), RMIConnect.nodeName(TransferAgent.getRecordOwner(record)));
  }
  /**
   * Queues a LOAD_CLASS row for rec at every destination whose filter row's TABLE equals
   * actionToTake. The buffer row's TABLE holds the action name rather than a table name. An
   * existing row for the same destination and record is refreshed instead of duplicated, and an
   * abort on a row is ignored, so that destination simply gets no row.
   */
  public static void sendRebuildProcedure(Transaction tr, ReadOnlyRecord rec, 
	  String actionToTake)
  {
	  //fetch all possible destinations
	  Table filterTable = tr.openTable(transferFilterTableName,FILTER_TABLE);
	  Array rcpts = TransferAgent.filterForAction(filterTable,actionToTake);
	  filterTable.dispose();
	  int cnt = rcpts.getSize();
	  Table buforQDDS = tr.openTable(transferBufferTableName,"PK");

	  for (int i=0; i < cnt; i++) {
		  Record r = new Record();
		  rcpts.getRecord(i).copyTo(r);
		
		  r.put(BUFFER_TABLE,actionToTake);
		  r.put("_ID",rec.getLong("ID"));
		  buforQDDS.setFirst();
		  try {
		    if (buforQDDS.search(r,r.getFields().getSize())) {
		      r.put("ID",buforQDDS.get().getLong("ID"));
		      r.put(BUFFER_ACTION,TransferAgent.BUFFER_ACTION_LOAD_CLASS);
		      r.put(BUFFER_TIMESTAMP,System.currentTimeMillis());
		      buforQDDS.modify(r);
		    } else {
		      r.put("ID",buforQDDS.newRecord().getLong("ID"));
		      r.put(BUFFER_ACTION,TransferAgent.BUFFER_ACTION_LOAD_CLASS);
		      r.put(BUFFER_TIMESTAMP,System.currentTimeMillis());
		      buforQDDS.add(r);
		    }
		  } catch (BaseAbortException ex) {
		    // ignore
		  }
		
	  }
	  buforQDDS.dispose();
  }
}// end of class TransferAgent

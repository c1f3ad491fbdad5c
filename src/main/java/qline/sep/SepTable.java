/*
 * Wraps one named table on a remote server as a cursor: it sends commands over the client's pipe
 * and tracks the cursor position as BOF, EOF or on a record. The server-side table is created
 * lazily by openTable, which every public operation calls first, and destroyed by closeTable when
 * the transaction closes, the order changes or the table is disposed. Between those two, the
 * position and current record are buffered and restored on reopen. A fixed byte buffer is reused
 * to encode records and search keys, so cached record data must be dropped before any command that
 * overwrites it. Public operations lock on the client's lock.
 */
package qline.sep;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.BaseAbortException;
import qline.database.LookupInfo;
import qline.database.LookupKeyField;
import qline.database.Table;
import qline.database.Transaction;

class SepTable extends Table {
  
  /**
   * Required in any field view; newRecord fills it with a fresh value from the client, and
   * invalidateCache(rec) matches cached data by it.
   */
  public final static String AUTOINC_FIELD_NAME = "ID"; 
  
  /**
   * Position values kept locally in state and bufState; they are separate from the status bits the
   * server sends, which readState maps onto them.
   */
  private final static int BOF   = 235;
  private final static int EOF   = 533;
  private final static int REC   = 745;

  private SepClient client;
  private String tableName;
  /**
   * Sort fields: their prefix defines search keys, range bounds and compare, and they pick the
   * comparison functions sent when the table is created.
   */
  private FinalArray order;
  
  private ReadOnlyArray lookups;
  
  private boolean active = false;
  /**
   * Server handle of the created table; -1 whenever the table is not active.
   */
  private int handle = -1;
  private SepRawTransaction trans;
  private SepTransaction transaction;
  /**
   * Local layout: the server's base fields (or the view's subset) followed by any lookup
   * destination fields.
   */
  private RecordType recordType;
  /**
   * Starts as the requested view; openTable replaces it with every field name of recordType,
   * including lookup fields.
   */
  private ReadOnlyArray fields;
  private FinalRecord newRecord;
  /**
   * Single encode/decode buffer sized to recordType; search keys, sent records and fetched records
   * all pass through it.
   */
  private byte[] data;
  private boolean stateActual;
  private int     state;
  private FinalRecord currentRecord;
  /**
   * True when data holds the server's current record, so readCurrent can skip the round trip.
   */
  private boolean dataActual;
  
  //Inaktive behaviour
  private int bufState = BOF;
  /**
   * Current record saved by closeTable so that openTable can move back to it; null whenever
   * bufState is not REC.
   */
  private FinalRecord bufRecord;  
  /**
   * Field names the view needs, plus parent fields from lookup search keys that createSepLookups
   * adds; null when no view is given.
   */
  private Record/*<String,Object>*/ allFields;

  public SepTable(SepTransaction transaction, String tableName, ReadOnlyArray order, ReadOnlyRecord newRecord) {
    this(transaction, tableName, order, newRecord, null);
  }
  
  SepTable(SepTransaction transaction, String tableName, ReadOnlyArray order, ReadOnlyRecord newRecord, 
      ReadOnlyArray lookups) {
    this(transaction, tableName, order, newRecord, lookups, null);
  }  

  /**
   * Lookups must be built after allFields, because createSepLookups filters them by the view and
   * adds their parent fields to it. The table is then opened at once, and any error is rethrown
   * with the table name attached.
   */
  SepTable(SepTransaction transaction, String tableName, ReadOnlyArray order, ReadOnlyRecord newRecord, 
      ReadOnlyArray lookups, ReadOnlyArray fields) {
    
    this.transaction = transaction;
    client = transaction.getSepClient();
    this.tableName = tableName;
    this.order = order.makeFinal();
    this.newRecord = newRecord.makeFinal();
    this.fields = fields;
    if (fields != null) {
      allFields = new Record();
      for (int i = 0; i < fields.getSize(); i++) 
        allFields.addField(fields.getString(i));
      // Checked after allFields is built, so a view without ID fails before any server call.
      if (fields.find(AUTOINC_FIELD_NAME) == -1) 
        Basic.error("Table view must contain "+AUTOINC_FIELD_NAME+" field: \"" +" (table name: \"" + tableName + "\")");
    }
     
      this.lookups = createSepLookups(lookups);

    
    try {
    openTable();
    } catch (SepError e) {
      e.printStackTrace();
      throw new SepError(e+" (table name: \"" + tableName + "\")");
    } catch (Error e) {
      e.printStackTrace();
      Basic.error(e+" (table name: \"" + tableName + "\")");
    }
  }
  
  /**
   * Without a view, each lookup is wrapped as is. With a view, only destination fields present in
   * the view are kept, each paired with the source at the same index; for example dst [A,B,C] with
   * A and C in the view gives dst [A,C] and src [src0,src2]. A lookup left with no destinations is
   * dropped.
   */
  private ReadOnlyArray createSepLookups(ReadOnlyArray lookups) {
    if (lookups == null) return null;
    
    Array arr = new Array();
    if (allFields == null) {
      for (int i = 0; i < lookups.getSize(); i++) {
        arr.add(new SepLookupInfo((LookupInfo)lookups.get(i)));
      }
      return arr;
    } 
    for (int i = 0; i < lookups.getSize(); i++) {
      LookupInfo li = (LookupInfo)lookups.get(i);
      ReadOnlyArray dst = li.getDstArray();
      Array newSrc = new Array();
      Array newDst = new Array();
      for (int j = 0; j < dst.getSize(); j++) {
        String handle = dst.getString(j);
        if (allFields.hasField(handle)) {
          newSrc.add(li.getSrcArray().get(j));
          newDst.add(handle);
        }
      }
      if (newDst.getSize() == 0) continue;
      // The LookupInfo is rebuilt only when some destinations were removed; otherwise the original
      // is kept.
      if (newDst.getSize() < dst.getSize())
        li = new LookupInfo(li.getTableId(), li.getSearchArray(), newSrc, newDst);
      
      ReadOnlyArray searchArray = li.getSearchArray();
      for (int j = 0; j < searchArray.getSize(); j++) {
        String parentField = ((LookupKeyField)searchArray.get(j)).getParentField();
        // Parent fields used by search keys must also be fetched from the base table, so they are
        // added to the view.
        if (parentField != null) allFields.addField(parentField);
      }
      arr.add(new SepLookupInfo(li));
    }
    
    return arr;
  }
  
  private void errB(boolean err) {
    if (err) throw new SepError("SepTable assert Error");
  }
  
  /**
   * Writes the create request in this order: table handle, field handles, transaction handle,
   * (field, comparison) pairs, then lookup descriptions if any. It returns the new table handle
   * read after the error check.
   */
  private int sendCreateTable(
    int rawTableHandle, int fieldHandles[], int transHandle, int compFuncFields[], 
    int compFuncHandles[]
  ) {
    if (lookups == null) client.getPipe().writeInt(Protocol.cc_TableCreate);
    else                 client.getPipe().writeInt(Protocol.cc_TableCreateWithLookups);
    client.getPipe().writeInt(rawTableHandle);
    client.getPipe().writeInt(fieldHandles.length);
    for (int i = 0; i < fieldHandles.length; i++) 
      client.getPipe().writeInt(fieldHandles[i]);
    client.getPipe().writeInt(transHandle);
    client.getPipe().writeInt(compFuncHandles.length);
    for (int i = 0; i < compFuncHandles.length; i++) {
      client.getPipe().writeInt(compFuncFields[i]);
      client.getPipe().writeInt(compFuncHandles[i]);
    }
    if (lookups != null) {
      client.getPipe().writeInt(lookups.getSize());
      for (int i = 0; i < lookups.getSize(); i++) {
        SepLookupInfo look = (SepLookupInfo)lookups.get(i);
        look.writeMyInfo(client, recordType);
      }
    }
    
    client.getPipe().flush();
    client.getPipe().checkError();
    return client.getPipe().readInt();
  }
  
  int getHandle() {
    return handle;
  }

  private void openTable() {

    if (active) return;

    // Lookups are initialised before the record type is built, because extendLookupRecordType asks
    // them for destination field info.
    if (lookups != null) {
      for (int i = 0; i < lookups.getSize(); i++) {
        SepLookupInfo look = (SepLookupInfo)lookups.get(i);
        look.initLookup(transaction, tableName);
      }
    }
    
    TableInfo ti = client.tableBox.getTableInfo(tableName);
    if (ti == null) throw new SepError("Invalid table name \""+tableName+"\"");
    
    int baseFieldCount = prepareRecordType(ti);
    
    int compFuncHandles[] = new int[order.getSize()];
    int compFuncFields[] = new int[order.getSize()];
    for (int i = 0; i < order.getSize(); i++) {
      String name = order.getString(i);
      // Field handles come from the server's own record type, while field types come from the
      // possibly narrowed local type.
      int fieldHandle = ti.getRecordType().getFieldHandle(name);
      compFuncFields[i] = fieldHandle;
      FieldType ft = recordType.getFieldInfo(name).getType();
      compFuncHandles[i] = client.getDefCompFuncHandle(ft);   
    }
    
    FinalArray fieldNames = recordType.getFieldNames();
    // Only the base fields are sent; lookup destination fields after baseFieldCount are described
    // by the lookup info instead.
    int fieldHandles[] = new int[baseFieldCount];
    for (int i = 0; i < baseFieldCount; i++) {
      fieldHandles[i] = ti.getRecordType().getFieldHandle(fieldNames.getString(i));
    }

    SepRawTransaction newTrans = transaction.getSepRawTransaction();
    handle = sendCreateTable(
      ti.getTableHandle(), fieldHandles, newTrans.getHandle(), compFuncFields, compFuncHandles
    );    
    active = true;
    trans = newTrans;
    state = 1;
    fields = fieldNames;
    trans.addTable(this);
    data = new byte[recordType.getDataSize()];

    dataActual = false;

    // Restores the position buffered by closeTable: a saved record is searched for again,
    // otherwise BOF or EOF is set on the server. The buffer then returns to BOF with no record.
    if (bufState == REC)
      search(bufRecord);
    else  
      setState(bufState);

    bufState = BOF;
    bufRecord = null;

  }
  
  /**
   * Three cases: with no view and no lookups, the server's type is used unchanged; with no view
   * but lookups, all fields plus lookup fields are used; with a view, the view's fields in server
   * order plus any lookup fields. The return value counts only the base fields.
   */
  private int prepareRecordType(TableInfo ti) {
    int baseFieldCount = -1;
 
    recordType = ti.getRecordType();
    
    Array fieldHandles = null;
    Array fieldInfos = null;
   
    if (allFields == null) {
      baseFieldCount = recordType.getFieldCount();
      if (lookups != null) {
        fieldHandles = new Array(recordType.getFieldNames());
        fieldInfos = new Array();
        for (int i = 0; i < fieldHandles.getSize(); i++)
          fieldInfos.add(recordType.getFieldInfo(fieldHandles.getString(i)));
        extendLookupRecordType(fieldHandles, fieldInfos);  
      }
    } else {
      fieldHandles = new Array();
      fieldInfos = new Array();
      selectFieldsRecordType(fieldHandles, fieldInfos);
      baseFieldCount = fieldHandles.getSize();
      if (lookups != null) 
        extendLookupRecordType(fieldHandles, fieldInfos);
    }
    
    if (fieldHandles != null) 
      recordType = new RecordType(fieldHandles.makeFinal(), fieldInfos);
    
    return baseFieldCount;
  }
  
  private void selectFieldsRecordType(Array fieldHandles, Array fieldInfos) {
    for (int i = 0; i < recordType.getFieldNames().getSize(); i++) {
      String field = recordType.getFieldNames().getString(i);
      if (allFields.hasField(field)) {
        fieldHandles.add(field);
        fieldInfos.add(recordType.getFieldInfo(field));
      }
    }
  }
  
  private void extendLookupRecordType(Array fieldHandles, Array fieldInfos) {
    for (int i = 0; i < lookups.getSize(); i++) {
      SepLookupInfo look = (SepLookupInfo)lookups.get(i);
      ReadOnlyArray dst = look.getDstArray();
      dst.appendTo(fieldHandles);
      for (int j = 0; j < dst.getSize(); j++) {
        FieldInfo fld = look.getDstFieldInfo(dst.getString(j), client);
        fieldInfos.add(fld);
      } 
    }
  }
  
  private void getTableStatus() {
    client.getPipe().writeInt(Protocol.cc_TableGetStatus);
    client.getPipe().writeInt(handle);
    client.getPipe().flush();
    readState();
  }
  
  /**
   * Reports true when the server status read aborts, for example when the server resets the
   * position.
   */
  public boolean isNull() {
    try {
      synchronized (client.getLock()) {
        openTable();
        getTableStatus();
      }
      return false;
    } catch (BaseAbortException e) {
      return true;
    }
  }
  
  void closingTransaction() {
    closeTable();
  }
  
  /**
   * Captures the current record before tearing down state, so a later openTable can return to it.
   * If reading it aborts, the buffered state falls back to BOF.
   */
  private void closeTable() {

    if (!active) return;
    
    if (state == REC) {
      try {
        bufRecord = get().makeFinal();
      } catch (BaseAbortException e) {
      }
    }
      
    bufState = state; 
    if (bufState == REC && bufRecord == null) bufState = BOF;
    
    // The handle is copied because it is reset to -1 before the destroy command is written.
    int h = handle;
    transaction.deleteTable(this);
    active = false;
    handle = -1;
    recordType = null;
    trans = null;
    data = null;
    dataActual = false;
    currentRecord = null;

    client.getPipe().writeInt(Protocol.cc_TableDestroy);
    client.getPipe().writeInt(h);
    client.getPipe().flush();
    client.getPipe().checkError();

    if (lookups != null) {
      for (int i = 0; i < lookups.getSize(); i++) {
        SepLookupInfo look = (SepLookupInfo)lookups.get(i);
        look.close();
      }
    }
  }

  // Status bits from the server: 8 aborts, 1 resets to BOF and aborts, 4 is EOF, 2 is BOF
  private void readState() {
    int s = client.getPipe().readInt();
    boolean abort = (s & 8) != 0;
    
    // A reset moves the server to BOF through setState before aborting, so local state is BOF when
    // the exception is thrown.
    if ((s & 1) != 0) {
      setState(BOF);
      abort = true;
    } else if ((s & 4) != 0) {
      state = EOF;
    } else if ((s & 2) != 0)
      state = BOF;
    else
      state = REC;
      
    // State is updated before the throw, so callers that catch the abort still see the new
    // position.
    if (abort) throw new BaseAbortException(state+":"+s);
  }

  /**
   * Only BOF and EOF can be set; any other value fails the assertion before anything is written.
   */
  private void setState(int state) {
    int s = -1;
    if (state == BOF) s = 2;
    else if (state == EOF) s = 4;
    errB(s == -1);
    
    client.getPipe().writeInt(Protocol.cc_TableSetStatus);
    client.getPipe().writeInt(handle);
    client.getPipe().writeInt(s);
    client.getPipe().flush();    
    readState();
  }
  
  private void testCurrent() {
    if (state != REC) 
      throw new IllegalStateException("Table:"+tableName+" State:"+state);
  }
  
  public boolean isBof() {
    synchronized (client.getLock()) {
      openTable();
      return state == BOF;
    }
  }
  
  public boolean isEof() {
    synchronized (client.getLock()) {
      openTable();
      return state == EOF;
    }
  }
  
  /**
   * Builds the immutable record once from data and caches it until invalidateCurrent clears it.
   * Every entry of fields is decoded, including lookup fields.
   */
  private void makeFinalRec() {
    if (currentRecord != null) return;
    Record r = new Record(); // <String, Object>
    for (int i = 0; i < fields.getSize(); i++) {
      String field = (String)fields.get(i);
      Object value = recordType.get(data, field);
      r.put(field, value);
    }
    currentRecord = new FinalRecord(r);
  }
  
  /**
   * Fetches the current record only when the cache is stale; the server's state precedes the
   * record bytes.
   */
  private void readCurrent() {
    if (dataActual) return;

    client.getPipe().writeInt(Protocol.cc_TableGet);
    client.getPipe().writeInt(handle);
    client.getPipe().flush();
    readState();
    client.getPipe().readData(data);
    dataActual = true;
  }
    
  public FinalRecord get() {
    synchronized (client.getLock()) {
      openTable();
      testCurrent();
      readCurrent();
      makeFinalRec();
      return currentRecord;
    }
  }
  
  /**
   * Both directions share getBlock and differ only in the command code sent.
   */
  public Array getUpBlock(int count) {
    return getBlock(count, 18);
  }
  
  public Array getDownBlock(int count) {
    return getBlock(count, 17);
  }
  
  /**
   * An empty array returns before the table is even opened.
   */
  public void addBlock(ReadOnlyArray arr) {
    if (arr.getSize() == 0) return;
  
    synchronized (client.getLock()) {
      openTable();
      invalidateCurrent();
      client.getPipe().writeInt(Protocol.cc_TableMultiAdd);
      client.getPipe().writeInt(handle);
      client.getPipe().writeInt(arr.getSize());
      for (int i = 0; i < arr.getSize(); i++) {
        fillData(arr.getRecord(i));
        client.getPipe().writeData(data);
      }
      client.getPipe().flush();
      readState();  
      // The buffer now holds the last record sent, and that is treated as the current record's
      // data, so a following get does not fetch it again.
      dataActual = true;
    }
  }
  
  public void deletePrefix(ReadOnlyRecord rec, int searchLength) {
    synchronized(client.getLock()){
      openTable();
      invalidateCurrent();
      client.getPipe().writeInt(Protocol.cc_TablePrefixDelete);
      client.getPipe().writeInt(handle);
      client.getPipe().writeInt(searchLength);
      
      // The search key is encoded after the header but before the data is written, because it
      // overwrites the shared buffer.
      prepareSearchRec(rec, searchLength);
      client.getPipe().writeData(data);
      client.getPipe().flush();   
      readState();
    }
  }
  
  public void deleteBlock(ReadOnlyArray arr, int searchLength) {
    synchronized (client.getLock()) {
      openTable();
      invalidateCurrent();

      client.getPipe().writeInt(Protocol.cc_TableMultiDelete);
      client.getPipe().writeInt(handle);
      client.getPipe().writeInt(arr.getSize());
      client.getPipe().writeInt(searchLength);
      for (int i = 0; i < arr.getSize(); i++) {
        prepareSearchRec(arr.getRecord(i), searchLength);
        client.getPipe().writeData(data);
      }

      client.getPipe().flush();   
      readState();
    }
  }
  
  /**
   * Needs a current record. The server answers with a state, and then, for each record, the record
   * bytes followed by the next state. Reading stops when count records are read or the state
   * leaves REC, so fewer than count may be returned.
   */
  private Array getBlock(int count, int cmd) {
    synchronized (client.getLock()) {
      openTable();
      testCurrent();

      invalidateCurrent();
      client.getPipe().writeInt(cmd);
      client.getPipe().writeInt(handle);
      client.getPipe().writeInt(count);
      client.getPipe().flush();
      Array arr = new Array();
      readState();
      while ((count > 0) && (state == REC)) {
        client.getPipe().readData(data);
        makeFinalRec();
        arr.add(currentRecord);
        --count;
        readState();
        // Each record's bytes are replaced by the next read, so the cache is cleared; after return
        // neither data nor currentRecord is treated as current.
        invalidateCurrent();
      }
      return arr;
    }
  }
  
  public void deleteBlock(ReadOnlyRecord from, ReadOnlyRecord to, int searchLength) {
    // An empty range (from after to) sends no delete to the server.
    if (compare(from,to, searchLength) > 0) return;
    
    synchronized (client.getLock()) {
      openTable();
      invalidateCurrent();
  
      client.getPipe().writeInt(Protocol.cc_TableFromToDelete);
      client.getPipe().writeInt(handle);
      client.getPipe().writeInt(searchLength);
     
      prepareSearchRec(from, searchLength);
      client.getPipe().writeData(data);
      prepareSearchRec(to, searchLength);
      client.getPipe().writeData(data);
      
      client.getPipe().flush();   
      readState();
    }    
  }
  
   
  public ReadOnlyArray getBlock(ReadOnlyRecord from, ReadOnlyRecord to, int searchLength) {
    // An empty range returns an empty array without reading any records.
    if (compare(from,to, searchLength) > 0) return new Array().makeFinal();
    
    synchronized (client.getLock()) {
      openTable();
      invalidateCurrent();
      
      client.getPipe().writeInt(Protocol.cc_TableFromToGet);
      client.getPipe().writeInt(handle);
      client.getPipe().writeInt(searchLength);

      prepareSearchRec(from, searchLength);
      client.getPipe().writeData(data);
      prepareSearchRec(to, searchLength);
      client.getPipe().writeData(data);
      
      client.getPipe().flush();   
      
      Array arr = new Array();
      boolean finish = false;
      readState();
      while ((state == REC) && !finish) {
        client.getPipe().readData(data);
        makeFinalRec();
        arr.add(currentRecord);
        // After each record the server sends a flag, and 0 marks the last record of the range; a
        // state read follows in either case.
        finish = client.getPipe().readInt() == 0;
        readState();
        invalidateCurrent();
      }
      return arr.makeFinal();
    }    
  }
  
  /**
   * Encodes every entry of fields from the record into the buffer; fields the record lacks are
   * passed to recordType.put as whatever r.get returns.
   */
  private void fillData(ReadOnlyRecord r) {
    for (int i = 0; i < fields.getSize(); i++) {
      String field = (String)fields.get(i);
      recordType.put(data, field, r.get(field));
    }
  }
  
  /**
   * Used by add and modify. Like addBlock, it leaves the sent record in the buffer as the current
   * data.
   */
  private void putRecord(int cmd, ReadOnlyRecord r) {
    invalidateCurrent();
    fillData(r);
    client.getPipe().writeInt(cmd);
    client.getPipe().writeInt(handle);
    client.getPipe().writeData(data);
    client.getPipe().flush();
    readState();
    dataActual = true;
  }
  
  public void modify(ReadOnlyRecord r) {
    synchronized (client.getLock()) {
      openTable();
      testCurrent();
      // Modification needs a current record, whereas add does not.
      putRecord(15, r);
    }
  }
  
  public void add(ReadOnlyRecord r) {
    synchronized (client.getLock()) {
      openTable();
      putRecord(14, r);
    }
  }
  
  /**
   * Zero returns 0 without contacting the server. Otherwise the server's count is read after the
   * state, so an abort in readState skips reading it.
   */
  public int moveBy(int count) {
    synchronized (client.getLock()) {
      openTable();
      if (count == 0) return 0;
  
      invalidateCurrent();
  
      client.getPipe().writeInt(Protocol.cc_TableMoveBy);
      client.getPipe().writeInt(handle);
      client.getPipe().writeInt(count);
      client.getPipe().flush();
      readState();
      int r = client.getPipe().readInt();
      
      return r;
    }
  }
  
  void invalidateCurrent() {
    dataActual = false;
    currentRecord = null;
  }
  
  public void delete() {
    synchronized (client.getLock()) {
      openTable();
      testCurrent();
      invalidateCurrent();
      
      client.getPipe().writeInt(Protocol.cc_TableDelete);
      client.getPipe().writeInt(handle);
      client.getPipe().flush();
      readState();
    }
  }

  /**
   * Clears the buffer and fills only the first length order fields; for example length 1 with
   * order [A,B] sets A and leaves B cleared. It overwrites data, so callers clear the cache first.
   */
  private void prepareSearchRec(ReadOnlyRecord record, int length) {
    recordType.clear(data);
    for (int i = 0; i < length; i++) {
      String fieldName = order.getString(i);
      recordType.put(data, fieldName, record.get(fieldName));
    }
  }
  
  public void search(ReadOnlyRecord record, int length, boolean first) {
    synchronized (client.getLock()) {
      openTable();
      
      invalidateCurrent();
      
      prepareSearchRec(record, length);
      
      // The flag selects one of two search command codes, and the key length is sent after the key
      // bytes.
      client.getPipe().writeInt(first ? 11 : 12);
      client.getPipe().writeInt(handle);
      client.getPipe().writeData(data);
      client.getPipe().writeInt(length);
      
      client.getPipe().flush();
      readState();
    }
  }
  
  /**
   * The server table is created with comparison functions for the order, so changing it needs a
   * close and reopen. The buffered position is then searched again under the new order.
   */
  public void setOrder(ReadOnlyArray order) {
    synchronized (client.getLock()) {
      closeTable();
      this.order = FinalArray.makeFinal(order);
      openTable();
    }
  }
  
  public ReadOnlyArray getOrder() {
    return order;
  }
  
  public void setBof() {
    synchronized (client.getLock()) {
      openTable();
      setState(BOF);
    }
  }
  
  public void setEof() {
    synchronized (client.getLock()) {
      openTable();
      setState(EOF);
    }
  }
  
  /**
   * Lookups are disposed after the lock is released and after closeTable has already closed them.
   */
  public void dispose() {
    synchronized (client.getLock()) {
      closeTable();
      client = null;
      tableName = null;
      order = null;
    }

    if (lookups != null) {
      for (int i = 0; i < lookups.getSize(); i++) {
        SepLookupInfo look = (SepLookupInfo)lookups.get(i);
        look.dispose();
      }
    }
  }
  
  /**
   * Compares on the client with the default comparison for each order field's type, returning the
   * first non-zero result. -1 means the whole order, and longer lengths are clamped; for example
   * order [A,B] with length 5 compares A and B only.
   */
  public int compare(ReadOnlyRecord l, ReadOnlyRecord r, int length) {
    synchronized (client.getLock()) {
      openTable();
      // The table is opened because recordType, which supplies the field types, exists only while
      // active.
      if (length == -1) length = order.getSize();
      length = Math.min(length, order.getSize());
      
      for (int i = 0; i < length; i++) {
        String name = order.getString(i);
        FieldType ft = recordType.getFieldInfo(name).getType();
        Compare comp = client.getDefCompFunc(ft);
        
        int res = comp.compare(l.get(name), r.get(name));
        if (res != 0) return res;
      }
      return 0;
    }
  }
  
  String getTableName() {
    return tableName;
  }
  
  public RecordType getRecordType() {
    return recordType;
  }
  
  public Compare getRecordCompare() {
    return new SepRecordCompare(transaction.getSepNode(), recordType, order);
  }
  
  /**
   * Starts from the default record and, when ID is among the fields, assigns a new value from the
   * client for each call.
   */
  public Record newRecord() {
    synchronized (client.getLock()) {
      openTable();
      Record r = new Record(newRecord); // <String, Object>
      for (int i = 0; i < fields.getSize(); i++) {
        String fieldName = fields.getString(i);
        if (fieldName.equals(AUTOINC_FIELD_NAME)) {
          long autoinc = client.getAutoinc(tableName);
          Object value = new Long(autoinc);
          r.put(fieldName, value);
        }
      }
      return r;
    }
  }

  public Transaction getTransaction() {
    return transaction;
  }

  public SepTransaction getSepTransaction() {
    return transaction;
  }

  public String toString() {
    return "SepTable("+tableName+")";
  }
  
  public void throwe() {
    throw new RuntimeException();
  }
  
  /**
   * When cached data is present, it is dropped only if its ID equals rec's ID; when nothing is
   * cached, only stateActual is cleared.
   */
  public void invalidateCache(ReadOnlyRecord rec) {
    if (dataActual) {
      if (rec.get(AUTOINC_FIELD_NAME).equals(recordType.get(data, AUTOINC_FIELD_NAME))) {
        dataActual = false;
        currentRecord = null;
        stateActual = false;
        } 
    } else {
      stateActual = false;
    }
  }

  public void invalidateCache() {
    dataActual = false;
    currentRecord = null;
    stateActual = false;
  }

}

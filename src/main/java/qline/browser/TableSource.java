/*
 * Builds the table a browser reads from by stacking wrappers on a table opened in a transaction:
 * the narrower's table, an automatic-function layer when needed, the selection layer, an optional
 * buffer, the rights layer and finally a DualTable. Sort order and selection state live in the
 * order and selection managers. Changing either while a table is open disposes the table and
 * reopens it at the record that was current. When no transaction is passed in, one is created from
 * the base table's node and marked as owned, and only then do refreshTransaction and
 * disposeTransaction accept, refuse or dispose it.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.narrower.BasicNarrower;
import qline.browser.narrower.Narrower;
import qline.config.TabDefinitionBlock;
import qline.database.AutFunTable;
import qline.database.BaseNode;
import qline.database.BufferedTable;
import qline.database.DualTable;
import qline.database.MemoryNode;
import qline.database.Table;
import qline.database.TableUpdater;
import qline.database.Transaction;
import qline.relations.ParentRelationData;
import qline.tablerights.TableRightsEngine;

public class TableSource {
	/**
	 * These four values are the transHandle argument of refresh: NOREFRESH keeps the transaction,
	 * ACCEPT and REFUSE accept or refuse an owned transaction before reopening, and
	 * NO_TABLE_REFRESH stops once buffers are flushed and the narrower or transaction is swapped.
	 */
	public final static int TRANSACTION_NOREFRESH = 0;
	public final static int TRANSACTION_ACCEPT = 1;
	public final static int TRANSACTION_REFUSE = 2;
	public final static int NO_TABLE_REFRESH = 3;
	/**
	 * Buffer size given to the selection manager for its own buffered layer; it does not depend on
	 * bufSize.
	 */
	private final static int DEFAULT_SELECTION_BUFFER_SIZE = 200;


	private Transaction transaction;
	private Narrower narrower;
	private Columner columner;
	/**
	 * Zero means openTable adds no BufferedTable; the same value is also passed to the rights
	 * engine.
	 */
	private int bufSize = 0;
	/**
	 * True when this object created the transaction itself; refresh with a non-null transaction
	 * sets it to false.
	 */
	private boolean ownTransaction;
	
	private DualTable table;
	private BufferedTable bufferedTable;
	private TabDefinitionBlock tabDef;
	private ParentRelationData parRelData;
	private TableUpdater tableUpdater;
	
	private TableSourceOrderManager orderMan;
	private TableSourceSelectionManager selectionMan;
	
	public TableSource(TabDefinitionBlock tabDef, Transaction transaction, Columner columner){
		this(tabDef, transaction, new BasicNarrower(), columner);
	}
	
	public TableSource(TabDefinitionBlock tabDef, Transaction transaction, Narrower narrower, Columner columner) {
		this.transaction = transaction;
		this.tabDef = tabDef;
		this.narrower = narrower;
		this.columner = columner;
		
		this.transaction = transaction;
		// A null transaction means this source creates one from the base table's node and owns it.
		this.ownTransaction = (transaction == null);
		
		BaseNode bn = Application.app.getBaseTabDefBlock(tabDef.getBaseTableName()).getBaseNode();
		if (ownTransaction)
			this.transaction = bn.createTransaction();
		
		// The order manager reads the tab's orders as soon as it is built, so the narrower must
		// already be set here.
		orderMan = new TableSourceOrderManager(tabDef.getName(), narrower);
		selectionMan = new TableSourceSelectionManager(tabDef.getBaseTableName(), DEFAULT_SELECTION_BUFFER_SIZE);
	}
	
	public void setParentRelationData(ParentRelationData parRelData) {
		this.parRelData = parRelData;
	}
	
	public Transaction getTransaction(){
		return transaction;
	}
	
	public Narrower getNarrower(){
		return narrower;
	}
	
	public Columner getColumner(){
		return columner;
	}
	
	public void setBufSize(int newSize){
		this.bufSize = newSize;
	}
	
	public DualTable getTable(){
		return table;
	}
	
	
	
	/**
	 * refresh calls clearBuf again, but by then flushSelection has emptied the cache and returns
	 * false, so the recursion stops after one level and only the buffer is cleared.
	 */
	public void clearBuf(){
		// boolean -----------> true - zrobiono rebuild
		// boolean -----------> false - nie było potrzeby powtarzania zapytania
		boolean flushed = selectionMan.flushSelection(); 
		if (flushed)
			refresh(null, null, TableSource.TRANSACTION_ACCEPT);
		else if (bufferedTable != null) {
			bufferedTable.clearBuf();
		}
	}
	
	/**
	 * The selection is released before the table; bufferedTable is dropped with the table because
	 * it is one of the table's inner layers.
	 */
	public void disposeTable() {
		selectionMan.dispose();
		
		if (table != null) {
			table.dispose();
			table = null;
			bufferedTable = null;
		}
	}
	
	/**
	 * Starts from the columner's columns and adds each field of the full order, which is the
	 * narrower's internal order followed by the current order.
	 */
	private ReadOnlyArray prepareFields(){
		Record fieldRec = new Record(columner.getColumns());
		ReadOnlyArray order = orderMan.getFullOrder();
		for(int i = 0; i < order.getSize(); i++) {
			fieldRec.addField(order.getString(i));
		}
		return fieldRec.getFields();
	}
	
	public void openTable() {
		openTable(null);
	}
	
	public void openTable(ReadOnlyRecord searchRecord) {
		// A second call does nothing while a table is open; reOpenTable and refresh call
		// disposeTable first for this reason.
		if (table != null)
			return;

		final String tableName = tabDef.getBaseTableName();
		final BaseNode baseNode = Application.app.getBaseTabDefBlock(tabDef.getBaseTableName()).getBaseNode();
		// The flag is true unless the base node is a MemoryNode; the parent relation data is
		// passed through to the columner.
		final ReadOnlyArray sepLookups = columner.getLookups(!(baseNode instanceof MemoryNode), parRelData);
		final ReadOnlyArray autFuns = columner.getAutFuns();
		
		// prepare fields
		FinalArray fields = prepareFields().makeFinal();
		
		fields = Narrower.sumFields(fields, narrower.getTotalNeededFields());
		// The raw table is sorted by the full order. Each later step wraps the result of the one
		// before, so the rights layer and the DualTable sit outermost.
		Table t = transaction.openTable(tableName, orderMan.getFullOrder(), sepLookups, null);
		t = narrower.makeTable(t);
		
		// autFuns
		if (autFuns != null && autFuns.getSize() > 0)
			t = new AutFunTable(t, autFuns);
		
		// selection Table
		t = selectionMan.openSelection(transaction, t);
		
		
		// buffered table
		if(bufSize != 0){
			// Kept in a field so that clearBuf can empty the buffer without reopening the table.
			bufferedTable = new BufferedTable(t, bufSize);
			t = bufferedTable;
		}
		
		//table rights table
		TableRightsEngine tre = new TableRightsEngine();
		t = tre.getRightsTable(t, tableName, bufSize);
		
		// DualTable
		table = new DualTable(t, tableName, sepLookups, transaction, narrower, autFuns, tableUpdater, true);
		
		// With a search record the table is positioned on the matching record, otherwise on the
		// first one.
		if(searchRecord == null) {
			table.setFirst();
		}else {
			table.search(searchRecord);
		}
	}
	
	
	/**
	 * The order is stored even while no table is open, so the next openTable uses it.
	 */
	public void setCurrentOrder(ReadOnlyArray order) {
		orderMan.setCurrentOrder(order);
		
		if(table == null)
			return;
		
		reOpenTable();
	}

	
	/**
	 * Keeps the current record (only if the table is non-null and has a current row) and the
	 * end-of-file state, then reopens searching for that record. Unlike refresh, it never changes
	 * the transaction and does not fall back to the first record when the search fails.
	 */
	private void reOpenTable() {
		ReadOnlyRecord curRec = null;
		boolean isEof = false;
		curRec = (!table.isNull() && table.isCurrent()) ? table.get() : null;
		isEof = table.isEof();
		disposeTable();
		openTable(curRec);
		if (isEof) table.setLast();
	}

	
	/**
	 * Used by createRawCopy, which fills every field directly.
	 */
	private TableSource(){
		
	}
	
	public TableSource createRawCopy() {
		return createRawCopy(transaction);
	}

	public TableSource createRawCopy(Transaction transaction) {
		return createRawCopy(transaction, false);
	}

	public TableSource createRawCopy(Transaction transaction, boolean saveSelectedMode) {
		return createRawCopy(transaction, columner, saveSelectedMode);
	}
	
	public TableSource createRawCopy(Transaction transaction, Columner columner) {
		return createRawCopy(transaction, columner, false);
	}
	
	/**
	 * The copy shares the narrower, tab definition, parent relation data and table updater, and
	 * gets its own copies of the order and selection managers; no table is opened. A null
	 * transaction makes the copy create and own one. The selection copy starts with an empty cache
	 * and keeps selected mode only when saveSelectedMode is true.
	 */
	public TableSource createRawCopy(Transaction transaction, Columner columner, boolean saveSelectedMode) {
		TableSource dest = new TableSource();
		
		dest.transaction = transaction;
		dest.narrower = narrower;
		dest.bufSize = bufSize;
		
		dest.ownTransaction = (dest.transaction == null);
		if (dest.ownTransaction){
			BaseNode bn = Application.app.getBaseTabDefBlock(tabDef.getBaseTableName()).getBaseNode();
			dest.transaction = bn.createTransaction();
		}
		dest.tabDef = tabDef;
		dest.parRelData = parRelData;
		dest.tableUpdater = tableUpdater;
		
		dest.columner = columner;
		
		dest.orderMan = orderMan.createCopy();
		dest.selectionMan = selectionMan.createCopy(saveSelectedMode);
		
		return dest;
	}

	
	public void setSelectedMode(boolean onlySelected) {
		// An unchanged mode returns early, so no reopen happens.
		if (selectionMan.isSelectedMode() == onlySelected)
			return;
		
		selectionMan.setSelectedMode(onlySelected);
		
		if(table == null)
			return;
		
		reOpenTable();
	}

	public void refresh(Narrower narrower, Transaction transaction, int transHandle) {
		clearBuf();
		
		if (narrower != null) {
			this.narrower = narrower;
			orderMan.setNarrower(narrower);
		}
		
		if (transaction != null) {
			this.transaction = transaction;
			this.ownTransaction = false;
		}
		
		// Returns after the buffers are flushed and the narrower or transaction is replaced,
		// leaving any open table as it is.
		if (transHandle == TableSource.NO_TABLE_REFRESH)
			return;
		
		// A closed table is simply opened, since there is no position to restore.
		if (table == null) { openTable(); return; }
		
		ReadOnlyRecord curRec = null;
		boolean isEof = false;
			
		curRec = (!table.isNull() && table.isCurrent()) ? table.get() : null;
		isEof = table.isEof();
		
		disposeTable();
			
		// The transaction is refreshed between dispose and open so that the new table is opened in
		// the new transaction.
		if (transHandle != TableSource.TRANSACTION_NOREFRESH)	
			refreshTransaction(transHandle == TableSource.TRANSACTION_ACCEPT);
		
		openTable();
			
		if (curRec != null) {
			// Falls back to the first record when the remembered one is no longer found, for
			// example after the narrower has changed.
			if(!table.search(curRec)) {
				table.setFirst();
			}
		}

		// End-of-file wins over the restored position: the table is moved to the last record even
		// after a successful search.
		if (isEof)
			table.setLast();
	}

	public void disposeTransaction() {
		// Only an owned transaction is accepted and disposed; a borrowed one is left to the caller
		// that supplied it.
		if(ownTransaction) {
			transaction.acceptTransaction();
			transaction.dispose();
			transaction = null;
		}
	}
	

	public void refreshTransaction(boolean acceptTransaction) {
		// Does nothing for a borrowed transaction or in selected mode. Otherwise the old
		// transaction is accepted or refused, disposed and replaced by a new one from the base
		// node.
		if (!ownTransaction || selectionMan.isSelectedMode())
			return;

		if (acceptTransaction) {
			transaction.acceptTransaction();
		} else {
			transaction.refuseTransaction();
		}
		transaction.dispose();

		BaseNode bn = getBaseNode();
		transaction = bn.createTransaction();
	}
	
	public TabDefinitionBlock getTabDefinitionBlock() {
		return tabDef;
	}
	
	public String getBaseTableName() {
		return tabDef.getBaseTableName();
	}
	
	public BaseNode getBaseNode() {
		return Application.app.getBaseTabDefBlock(getBaseTableName()).getBaseNode();
	}

	public ParentRelationData getParentRelationData() {
		return parRelData;
	}
	
	public boolean hasOwnTransaction(){
		return ownTransaction;
	}

	public void setTableUpdater(TableUpdater tableUpdater) {
		this.tableUpdater = tableUpdater;
		
	}


	public TableSourceOrderManager getOrderManager() {
		return orderMan;
	}
	
	public TableSourceSelectionManager getSelectionManager(){
		return selectionMan;
	}
	
	
}

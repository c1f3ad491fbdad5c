/*
 * Base for transactions: subclasses supply the underscore-prefixed primitives, and the public
 * methods add bookkeeping around them. Every name-based openTable overload ends in the
 * four-argument form. That form adjusts lookups and fields for multi-base tables, resolves the
 * configured table id, opens the table through _openTable, and wraps it in updater and multi-base
 * layers. Sub-transactions are tracked so that accept, refuse and dispose fail while any of them
 * is still open. Remote record locks taken over RMI are remembered for lockedByMe.
 */
package qline.database;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.TestObject;
import qline.basics.Triplet;
import qline.config.BaseTabDefBlock;
import qline.config.BaseTableHolder;
import qline.config.OrdersHolder;
import qline.qdds.TransferAgent;
import qline.qdds.rmi.PrzekazywanyRekord;
import qline.qdds.rmi.PrzepiszRekord;
import qline.qdds.rmi.RMIConnect;
import qline.qdds.rmi.RmiTransport;
import qline.sql.statement.SQLQuery;

public abstract class Transaction extends TestObject{
    private Array subTransactions = new Array();
    /**
     * Only locks the remote side accepted with a return of 0 are added, and nothing in this class
     * removes them.
     */
    private Array lockedRemoteRecords = new Array(); // list containing triplets (String table, Long idValue, String idNode)

    public abstract Transaction _openTransaction();
    public abstract void _acceptTransaction();
    public abstract void _refuseTransaction();
    public abstract void _dispose();

    public abstract Table _openTable(String tableName,ReadOnlyArray orderFields,
			                                   ReadOnlyArray lookups,ReadOnlyArray fields);

    public abstract BaseNode getBaseNode();
    public abstract boolean isDisposed();

    /**
     * Returns a new list in which each lookup on a multi-base table has that manager's lookup
     * prefix placed before its search array; other lookups are reused as they are, and null stays
     * null.
     */
    private ReadOnlyArray correctLookups(ReadOnlyArray lookups) {
        if (lookups == null) {
            return null;
        } else {
            Array newlookups = new Array();

            for (int i = 0; i < lookups.getSize(); i++) {
                LookupInfo look = (LookupInfo) lookups.get(i);
                MultiBasesManager mbm = BaseNode.getMultiBasesManager(look.getTableId());
                if (mbm != null) {
                    Array newSearchArr = new Array(mbm.getLookupPrefix());
                    look.getSearchArray().appendTo(newSearchArr);
                    newlookups.add(new LookupInfo(look.getTableId(), newSearchArr, look.getSrcArray(), look.getDstArray()));
                } else {
                    newlookups.add(look);
                }
            }

            return newlookups;
        }
    }

    public Table openTable(String tableName,ReadOnlyArray orderFields,
			             ReadOnlyArray lookups,ReadOnlyArray fields){

        lookups = correctLookups(lookups);

        // The manager is found by the table id from configuration, so tableName here can be the
        // configured name rather than the id.
        MultiBasesManager mbm = BaseNode.getMultiBasesManager(Application.app.getBaseTabDefBlock(tableName).getTableId());
        if (mbm != null && fields != null) {
            // Only an explicit field list gets the multi-base prefix; null fields are passed on
            // unchanged.
            fields = mbm.addMultiBasesPrefixOrder(fields);
        }

        tableName = Application.app.getBaseTabDefBlock(tableName).getTableId();
        // From here on tableName holds the id, so the updater creator is also looked up by id.
        Table t = _openTable(tableName, orderFields, lookups, fields);

        TableUpdaterCreator updaterCreator = BaseNode.getTableUpdaterCreator(tableName);

        if (updaterCreator != null) {
            // The updater wraps the opened table directly and the multi-base layer goes outermost,
            // so callers reach the multi-base layer first.
            t = new UpdaterTable(t, updaterCreator.createUpdater(this));
        }

        if (mbm != null) {
            t = mbm.applyTo(t);
        }

        return t;
    }

    public Table openTable(String tableName,ReadOnlyArray orderFields,ReadOnlyArray lookups){
        return openTable(tableName, orderFields, lookups, null);
    }

    public Table openTable(String tableName,String orderName,ReadOnlyArray lookups,ReadOnlyArray fields){
        OrdersHolder ordh = Application.app.getConfigHolder().getOrdersHolder();
        ReadOnlyArray orderFields=ordh.getTableOrderFields(tableName,orderName);
        return openTable(tableName, orderFields, lookups, fields);
    }

    public Table openTable(String tableName,ReadOnlyArray orderFields){
        return openTable(tableName, orderFields, null);
    }

    /**
     * Only this overload checks that the table exists and throws Error for an unknown name; the
     * others go straight to configuration lookups.
     */
    public Table openTable(String tableName,String orderName){
        BaseTableHolder baseh = Application.app.getConfigHolder().getBaseTableHolder();
        BaseTabDefBlock basetab = baseh.getTableBlock(tableName);
        if (basetab == null) {
            throw new Error("Unknown base table: "+tableName);
        } else {
            OrdersHolder ordh = Application.app.getConfigHolder().getOrdersHolder();
            ReadOnlyArray orderFields=ordh.getTableOrderFields(tableName,orderName);
            return openTable(tableName,orderFields,null);
        }
    }

    public Table openTable(String tableName,String orderName,ReadOnlyArray lookups){
        OrdersHolder ordh = Application.app.getConfigHolder().getOrdersHolder();
        ReadOnlyArray orderFields = ordh.getTableOrderFields(tableName, orderName);
        return openTable(tableName, orderFields, lookups);
    }

    private String UNIMPL_MSG="Method implemented only in SQLTransaction subclass";

     /**
       Open table elaborated by SQL query.
       This method is implemented only in SQLTransaction.
       */
    public Table openTable(SQLQuery q){
        // Basic.error reports the message; the null return is reached only if that call returns.
        Basic.error(UNIMPL_MSG); return null;
    }

    /** Open subtransaction. All open subtransactions MUST be disposed before
        accepting, refusing or disposing the main transaction.
    */
    public Transaction openTransaction(){
        // The sub-transaction stays in the list after it finishes and counts as done only once its
        // isDisposed is true.
        Transaction subTr = _openTransaction();
        subTransactions.add(subTr);
        return subTr;
    }

    public void acceptTransaction() {
        checkSubTransactions();
        _acceptTransaction();
    }

    public void refuseTransaction() {
        checkSubTransactions();
        _refuseTransaction();
    }

    public void dispose() {
        checkSubTransactions();
        _dispose();
    }

    /**
     * Throws BaseAbortException at the first sub-transaction not yet disposed, before the subclass
     * primitive runs, so nothing is accepted, refused or disposed.
     */
    private void checkSubTransactions() {
        for (int i=0; i<subTransactions.getSize(); i++) {
             if (!((Transaction)subTransactions.get(i)).isDisposed()) throw new BaseAbortException("Nie wszystkie podtransakcje zostaly zakonczone");
        }
    }

    /**
     * Checks if record is locked by this transaction
     *
     * @param tableModel name of table containing record
     * @param idNr id of record
     * @param idNode node containing record
     * @return true if record is locked by me, false otherwise
     */
    public boolean lockedByMe(String tableModel, long idNr, String idNode) {
        String tabName = null;
        long id;
        String nodeName;

        // Linear scan over the locks taken by lockRemoteRecord; a match needs node, table and id
        // all equal.
        for (int i = 0; i < lockedRemoteRecords.getSize(); i++) {
            Triplet trip = (Triplet)lockedRemoteRecords.get(i);
            tabName = (String)(trip.getA());
            id = ((Long)(trip.getB())).longValue();
            nodeName = (String)(trip.getC());

            if (nodeName.equals(idNode) && tabName.equals(tableModel) && idNr == id) return true;
        }

        return false;
    }

    /**
     * Locks a remote record (pointed by rec) for transaction using RMI
     *
     * @param tableName name of table containing record
     * @param rec identifies remote record
     * @return return value from rmi-request, RMIConnect.ERROR_NODE_NOT_FOUND if remote object
     *         was not found, 3 on Exception
     */
    public int lockRemoteRecord(String tableName, ReadOnlyRecord rec, long nodeId, String node, String desc){
        int returnValue = 1;
        RmiTransport obj = null;
        try {
            obj = RMIConnect.getRemoteObject(TransferAgent.unitId);

            // Returns ERROR_NODE_NOT_FOUND without calling disconnect when no remote object was
            // found.
            if (obj == RMIConnect.ERROR_OBJECT_NOT_FOUND) return RMIConnect.ERROR_NODE_NOT_FOUND;

            PrzekazywanyRekord prec = PrzepiszRekord.wPrzekazywany(new Record(rec));
            // The record is converted to the RMI transfer form and locked by its ID field on
            // behalf of this unit.
            returnValue = obj.lockRec(prec, node, tableName, rec.getLong("ID"), TransferAgent.unitId, desc);

            RMIConnect.disconnect();

            if (returnValue == 0){
                long idNr = rec.getLong("ID");
                // Stored with the given node name, so lockedByMe must be asked with the same table
                // name and node.
                Triplet trip = new Triplet(tableName, new Long(idNr), node);
                lockedRemoteRecords.add(trip);
            }

            return returnValue;
        }catch (Exception e) {
            System.out.println("UmawianieRMI exception: " + e.getMessage());
            System.out.println("return state: " + returnValue);
            e.printStackTrace();
            RMIConnect.disconnect();
            // Any exception, including one from the lock call, is printed, the connection is
            // closed, and 3 is returned.
            returnValue = 3;
            return returnValue;
        }
    }

}

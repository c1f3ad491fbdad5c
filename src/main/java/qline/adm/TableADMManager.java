/*
 * Reads, writes and deletes rows of the ADM_RIGHTS table, keyed by user login and parent ADM id.
 * Every public method opens the table through openTable. Each table is closed by disposeTable, or
 * by acceptTable after writes, and these share one reference-counted transaction. Reads merge the
 * rows of each login in usersWay into one ADMTableArray per parent id and cache it. Puts update
 * ENABLED and VISIBLE on matching rows or add new ones. Deletes remove a login's rows for a
 * parent, recursing through the members of group logins.
 */
package qline.adm;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.scm.Color;
import qline.user.UserInfo;

public class TableADMManager {

    public static final String TN_ADM_RIGHTS = "ADM_RIGHTS";

    public static final String FN_ADM_OBJECT_ID        = "OBJECT_ID";        // id okna/menu-markera ADM
    public static final String FN_ADM_OBJECT_PARENT_ID = "OBJECT_PARENT_ID"; // parentId ADM
    public static final String FN_ADM_USER             = "QUSER";            // login lub nazwa grupy
    public static final String FN_ADM_ENABLED          = "ENABLED";          // dla pola -> odblokuj
    public static final String FN_ADM_VISIBLE          = "VISABLED";         // widoczność pola/markera/zakładki

    public static final int VALUE_YES = 0;
    public static final int VALUE_NO  = 1;

    public static final String FN_COLOR = "COLOR";

    public static final String KN_OBJECT_PARENT_ID      = "OBJECT_PARENT_ID";
    public static final String KN_USER_OBJECT_PARENT_ID = "USER_OBJECT_PARENT_ID";

    /**
     * Shared by all open tables; created when trcount goes from 0 to 1 and finished when it
     * returns to 0.
     */
    private Transaction tr=null;
    private long trcount=0;

    /**
     * Logins whose rights are merged; until it is set, getArrayADM returns an empty array.
     */
    private ReadOnlyArray usersWay;

    /**
     * Cache of merged arrays keyed by parent ADM id, so a repeat call returns the same array
     * object without reading the table.
     */
    private Record loadADMRightsRecord = new Record();

    TableADMManager() {
    }

    public void setUsersWay(ReadOnlyArray usersWay) {
        this.usersWay=usersWay;
    }

    private Table openTable(String order) {
        if (trcount==0) tr=Application.app.getDefaultBaseNode().createTransaction();
        trcount++;
        return tr.openTable(TN_ADM_RIGHTS, order);
    }

    private void disposeTable(Table t) {
        t.dispose();
        trcount--;
        if (trcount==0) {
            tr.dispose();
            tr=null;
        }
    }

    /**
     * Commits only when the outermost open table is closed; a nested close just lowers the count.
     */
    private void acceptTable(Table t) {
        t.dispose();
        trcount--;
        if (trcount==0) {
            tr.acceptTransaction();
            tr.dispose();
            tr=null;
        }
    }

    // ---------------------------------------------------------------------------
    // -- GET --------------------------------------------------------------------
    // ---------------------------------------------------------------------------

    public ADMTableArray getArrayADM(ADMParentObject admObjectParent) {
        // This early result is not cached, so a later call after setUsersWay still reads the
        // table.
        if(usersWay==null) return new ADMTableArray();

        String idADM;
        try {
            idADM=admObjectParent.getADMId();
        } catch(Exception e) {
            idADM="";
        }
        if(idADM==null) return new ADMTableArray();

        ADMTableArray admTableArray = (ADMTableArray) loadADMRightsRecord.get(idADM);
        if(admTableArray!=null) return admTableArray;

        admTableArray = new ADMTableArray();
        // Loads from the last login down to index 0. With the order UserADMRights builds (own
        // login first, then ancestors), ancestor rows are added first and the user's own rows
        // last. The last argument is false only for index 0.
        for(int i=usersWay.getSize()-1; i>=0; i--) {
            admTableArray = getArrayADM(admObjectParent, usersWay.getString(i), admTableArray, i>0);
        }
        loadADMRightsRecord.put(admObjectParent.getADMId(), admTableArray);
        return admTableArray;
    }

    private ADMTableArray getArrayADM(ADMParentObject admObjectParent, String userName, ADMTableArray admTableArray, boolean fatherRights) {
        Table table = openTable(KN_USER_OBJECT_PARENT_ID);
        Record narRec = new Record();
        narRec.put(FN_ADM_USER, userName);
        narRec.put(FN_ADM_OBJECT_PARENT_ID, admObjectParent.getADMId());
        // Restricts the cursor to the rows that match narRec's two fields, user and parent id.
        table = new NarrowTable(table, narRec.makeFinal(), 2);
        table.setFirst();
        while(!table.isEof()) {
            Record r = new Record(table.get());
            // Rows of the login at index 0 get a light blue colour; inherited rows get a null
            // colour.
            r.put(FN_COLOR, fatherRights?null:Color.BLUE.brighter(50));
            admTableArray.put(r.makeFinal());
            table.next();
        }
        disposeTable(table);
        return admTableArray;
    }

    // ---------------------------------------------------------------------------
    // -- PUT --------------------------------------------------------------------
    // ---------------------------------------------------------------------------

    public void putADMTableArray(ADMParentObject admObjectParent, ReadOnlyArray arrayADM) {
        // All records are written under one transaction, which acceptTable commits after the loop.
        Table table=openTable(KN_USER_OBJECT_PARENT_ID);
        for(int i=0; i<arrayADM.getSize(); i++) {
            putADMTableArray(table, admObjectParent, arrayADM.getRecord(i));
        }
        acceptTable(table);
    }

    private void putADMTableArray(Table table, ADMParentObject admObjectParent, ReadOnlyRecord recADM) {
        // If a row matching recADM on three key fields exists, only its ENABLED and VISIBLE values
        // are replaced. Otherwise recADM is added as a new row, with an ID taken from
        // table.newRecord().
        if(table.search(recADM, 3)) {
            Record r = new Record(table.get());
            r.put(FN_ADM_ENABLED, recADM.get(FN_ADM_ENABLED));
            r.put(FN_ADM_VISIBLE, recADM.get(FN_ADM_VISIBLE));
            table.tryModify(r);
        } else {
            Record r = new Record(recADM);
            r.put("ID", table.newRecord().get("ID"));
            table.tryAdd(r);
        }
    }

    // ---------------------------------------------------------------------------
    // -- DELETE -----------------------------------------------------------------
    // ---------------------------------------------------------------------------

    public void deleteGroupRights(ADMParentObject admObjectParent, UserInfo user) {
        Table table=openTable(KN_USER_OBJECT_PARENT_ID);
        deleteRights(table, user, admObjectParent.getADMId());
        acceptTable(table);
    }

    private void deleteRights(Table table, UserInfo user, String admParentId) {
        Record narRec = new Record();
        narRec.put(TableADMManager.FN_ADM_USER, user.getLogin());
        narRec.put(TableADMManager.FN_ADM_OBJECT_PARENT_ID, admParentId);
        table.deletePrefix(narRec, 2);
        // A folder user is a group: the same deletion is repeated for each child, in the same
        // table and transaction.
        if(!user.isFolder()) return;

        ReadOnlyArray children = user.getChildren();
        for(int i=0; i<children.getSize(); i++)
            deleteRights(table, (UserInfo)children.get(i), admParentId);
    }

    public void dispose() {
        // A non-null tr here means some openTable was not matched by a dispose or accept.
        if (tr!=null) Basic.error("AdmTable transaction not disposed");
    }
}

/*
 * Gives one user's view of the ADM rights. At construction it walks the USERS table from the
 * user's id through the FATHERID links and collects the logins. That list becomes the search order
 * of its TableADMManager. Reads go through the manager only when isOn is set; puts and deletes
 * always pass through. The USERS lookup uses its own reference-counted transaction, separate from
 * the manager's.
 */
package qline.adm;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.database.BufferedTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.user.UserInfo;

public class UserADMRights {

    private TableADMManager tableAdmMgr;

    private UserInfo user;
    /**
     * When false, getADMTableArray returns an empty array, but puts and deletes still reach the
     * table.
     */
    private boolean  isOn;

    // transaction manager
    private Transaction tr=null;
    private long trCount;

    public UserADMRights(UserInfo user, boolean isOn) {
        this.user=user;
        this.isOn=isOn;
        // Must run before getParentUser, which calls getLogin on the user.
        checkExistingUser();

        tableAdmMgr = new TableADMManager();
        // The login chain is built once here; later changes in USERS are not seen by this object's
        // reads.
        tableAdmMgr.setUsersWay(getParentUser());
    }

    private Transaction getTransaction() {
        if(trCount==0) tr=Application.app.getDefaultBaseNode().createTransaction();
        trCount++;
        return tr;
    }

    private void disposeTransaction() {
        // An unmatched dispose is ignored rather than driving the count below zero.
        if(trCount==0) return;
        trCount--;
        if(trCount==0) {
            tr.dispose();
            tr=null;
        }
    }

    private void checkExistingUser() {
        if(user==null) user=new UserInfo();
    }

    // ---------------------------------------------------------------------------
    // -- class methods ----------------------------------------------------------
    // ---------------------------------------------------------------------------

    // --- get ADM config -----------------------------

    public ADMTableArray getADMTableArray(ADMParentObject admObjectParent) {
        return isOn?tableAdmMgr.getArrayADM(admObjectParent):new ADMTableArray();
    }

    public void putADMTableArray(ADMParentObject admObjectParent, ReadOnlyArray arrayADM) {
        tableAdmMgr.putADMTableArray(admObjectParent,arrayADM);
    }

    public void deleteGroupRights(ADMParentObject admObjectParent, UserInfo user) {
        tableAdmMgr.deleteGroupRights(admObjectParent, user);
    }

    public void dispose() {
        if(tr!=null) Basic.error("Adm transaction not disposed");
        tableAdmMgr.dispose();
    }

    private ReadOnlyArray getParentUser() {
        Array array = new Array();
        // The login "ALL" yields a one-element chain without reading USERS.
        if(user.getLogin().equals("ALL")) return Array.createOneElementArray("ALL");

        Transaction tr = getTransaction();
        Table table = tr.openTable("USERS", "ID");

        // Collects the user's own login first, then each FATHERID ancestor. The walk stops once a
        // father id of -1 is read or an id is not found.
        long id = user.getId();
        long next;
        while((next=getFather(table, id, array))!=-1 && next!=id) id=next;

        table.dispose();
        disposeTransaction();
        return array;
    }

    /**
     * Adds the found user's QLOGIN to array and returns its FATHERID. If the id is not found, it
     * returns the id unchanged, which the caller's loop treats as the end.
     */
    public long getFather(Table table, long id, Array array) {
        Table t = new BufferedTable(table, 50);
        if(t.search(new Long(id))) {
            array.add(t.get().getString("QLOGIN"));
            return  t.get().getLong("FATHERID");
        } else return id;
    }

    /**
     * True when the given login is the user's own or any ancestor's; USERS is read again on every
     * call.
     */
    public boolean isSuperVisor(String constUserLogin) {
        ReadOnlyArray arr = getParentUser();
        for(int i=0; i<arr.getSize(); i++)
            if(arr.getString(i).equals(constUserLogin)) return true;
        return false;
    }
}

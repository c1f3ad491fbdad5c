/*
 * Keeps one sender account per user as a row of the default-account table, found by the user key
 * on an index of user field and ID. Reads pass through translateToEmail and writes through
 * translateToDataBase. putSenderAccount looks the user up first, then either inserts a row or
 * merges into the existing one. runConfigScreen edits the user's row directly in the record
 * editor.
 */
package qline.email.senderdata;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.email.EMailAccount;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class SingleAccountTableDataBaseAccessor extends SingleAccountDataBaseAccessor
{

   /**
    * Returns the user's row translated to e-mail field names, or null when the user has no row.
    */
   private FinalRecord searchUserRec(String user)
   {
      Table t = tr.openTable(asqco.getDefaultAccountBaseName(),Array.createArray(asqco.getDefaultAccountBaseUserField(),"ID"));
      FinalRecord r = null;
      if (t.search(user))
      {
         r = asqco.translateToEmail(t.get());
      }
      t.dispose();
      return r;
   }
   
   private FinalRecord modifyUserRec(String user, EMailAccount account)
   {
      Table t = tr.openTable(asqco.getDefaultAccountBaseName(),Array.createArray(asqco.getDefaultAccountBaseUserField(),"ID"));
      FinalRecord r = null;
      if (t.search(user))
      {
         // Stored fields are kept and overwritten by the account's fields, so columns EMailAccount
         // does not carry survive.
         Record rec = new Record(asqco.translateToEmail(t.get()));
         account.toRecord().copyTo(rec);
         t.modify(asqco.translateToDataBase(rec));
         r = rec.makeFinal();
      }
      t.dispose();
      return r;
   }
   
   /**
    * The table narrowed to the user creates the new record; the database-form record is added, and
    * its translation back to e-mail names is returned.
    */
   private FinalRecord newUserRec(String user, EMailAccount emailAccount)
   {
      Table t = tr.openTable(asqco.getDefaultAccountBaseName(),Array.createArray(asqco.getDefaultAccountBaseUserField(),"ID"));
      t = new NarrowTable(t,user);
      FinalRecord r = t.newRecord(asqco.translateToDataBase(emailAccount.toRecord())).makeFinal();
      t.add(r);
      t.dispose();
      return asqco.translateToEmail(r);
   }

   public EMailAccount getSenderAccount(String user, String account)
   {
      // The account name is ignored; only the user key is searched.
      FinalRecord r = searchUserRec(user);
      if (r == null)
      {
         return null;
      }
      return new EMailAccount(r);
   }

   public void putSenderAccount(String user, EMailAccount account)
   {
      // This search only chooses between insert and update; modifyUserRec runs its own search
      // again.
      FinalRecord r = searchUserRec(user);
      if (r == null)
      {
         r = newUserRec(user, account);
      }
      else
      {
         r = modifyUserRec(user, account);
      }
   }

   
   public boolean runConfigScreen(String user, ModalParent mp)
   {
      Table t = tr.openTable(asqco.getDefaultAccountBaseName(),Array.createArray(asqco.getDefaultAccountBaseUserField(),"ID"));
      // Narrowed to this user's row. An existing row is edited with status EDIT_STATUS_MODIFY; otherwise a new
      // record is edited with status EDIT_STATUS_INSERT, after a message names the user.
      t = new NarrowTable(t,user);
      t.setFirst();
      FinalRecord r = null;
      int status;
      if (t.isCurrent())
      {
         r = t.get();
         status = RecordEditWindow.EDIT_STATUS_MODIFY;
      }
      else
      {
         r = t.newRecord().makeFinal();
         status = RecordEditWindow.EDIT_STATUS_INSERT; 
         message(mp, String.format(Application.app.translate("EMAIL","Nie znaleziono u\u017cutkownika, tworz\u0119 domyslnego: %s"),user));
      }
      t.dispose();
      if (r == null)
      {
         return false;
      }
      String screenTab = asqco.getConfigScreenTab();
      // Edited on the same transaction; a null result returns false without writing anything.
      ReadOnlyRecord result = RecordEditWindow.runRecordEdit(tr, mp, screenTab, r, status); 
      if (result == null)
      {
         return false;
      }
      // Reopened and narrowed again after the editor closes; the result replaces a row present at
      // that point and is added otherwise.
      t = tr.openTable(asqco.getDefaultAccountBaseName(),Array.createArray(asqco.getDefaultAccountBaseUserField(),"ID"));
      t = new NarrowTable(t,user);
      t.setFirst();
      if (t.isCurrent())
      {
         t.modify(result);
      }
      else
      {
         t.add(result);
      }
      t.dispose();
      return true;
   }

   /**
    * Shows an OK-only message box whose title is the translated e-mail configuration caption.
    */
   private void message(ModalParent mp, String s)
   {
      Application.app.messageBox(mp, Application.app.translate("EMAIL","Konfiguracja E-MAIL"), s, MessageWindow.STYLE_OK);
   }

}

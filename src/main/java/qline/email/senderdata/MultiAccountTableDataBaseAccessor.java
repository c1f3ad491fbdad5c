/*
 * Keeps several sender accounts per user in two tables named by the config object. One is a
 * user-accounts table keyed by user and account address; the other is a default-account table
 * keyed by user, whose account column holds the default address. Rows read pass through
 * translateToEmail and rows written through translateToDataBase, so table columns may differ from
 * EMailAccount field names. Tables are opened on the transaction given to init. runConfigScreen
 * edits the user's default-account row and writes it back through a table opened again after the
 * editor closes.
 */
package qline.email.senderdata;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.email.EMailAccount;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class MultiAccountTableDataBaseAccessor extends MultiAccountDataBaseAccessor
{

   /**
    * Searches the user-accounts table, opened on user field, account field and ID, with a record
    * holding user and account; returns the translated row or null.
    */
   private FinalRecord searchUserAccountRec(String user, String account)
   {
      Table t = tr.openTable(asqco.getUserAccountsBaseName(),
         Array.createArray(asqco.getUserAccountsBaseUserField(),asqco.getUserAccountsBaseAccountField(),"ID")       
      );
      FinalRecord r = null;

      Record srec = new Record();
      srec.put(asqco.getUserAccountsBaseUserField(), user);
      srec.put(asqco.getUserAccountsBaseAccountField(), account);
      
      if (t.search(srec,2))
      {
         r = asqco.translateToEmail(t.get());
      }
      t.dispose();
      return r;
   }
   
   /**
    * Resolves the default in two steps: the user's default-account row gives an address, which is
    * then looked up together with the user in the user-accounts table.
    */
   private FinalRecord searchDefaultAccountRec(String user)
   {
      Table t = tr.openTable(asqco.getDefaultAccountBaseName(),
         Array.createArray(asqco.getDefaultAccountBaseUserField(),"ID")       
      );
      FinalRecord r = null;

      if (t.search(user))
      {
         // A missing account value becomes an empty string, which is then passed to
         // searchUserAccountRec as the account.
         String account = t.get().getString(asqco.getDefaultAccountField(),"");
         r  = searchUserAccountRec(user, account);
      }
      t.dispose();
      return r;
   }
   
   /**
    * Updates the row for the user and the account's full address and returns the merged record;
    * returns null when no row matches, so putSenderAccount can insert instead.
    */
   private FinalRecord modifyUserAccountRec(String user, EMailAccount account)
   {
      Table t = tr.openTable(asqco.getUserAccountsBaseName(),
         Array.createArray(asqco.getUserAccountsBaseUserField(),asqco.getUserAccountsBaseAccountField(),"ID")       
      );
      FinalRecord r = null;

      Record srec = new Record();
      srec.put(asqco.getUserAccountsBaseUserField(), user);
      srec.put(asqco.getUserAccountsBaseAccountField(), account.getFullAddress());
      
      if (t.search(srec,2))
      {
         r = asqco.translateToEmail(t.get());
         Record rec = new Record(r);
         // Stored fields are kept and overwritten by the account's fields, so columns EMailAccount
         // does not carry survive the update.
         account.toRecord().copyTo(rec);
         t.modify(asqco.translateToDataBase(rec));
         r = rec.makeFinal();
      }
      t.dispose();
      return r;
   }
   
   /**
    * Inserts a row for the user and the account's full address and returns the record that was
    * added.
    */
   private FinalRecord newUserAccountRec(String user, EMailAccount emailAccount)
   {
      Table t = tr.openTable 
      (
         asqco.getUserAccountsBaseName(),
         Array.createArray
         (
            asqco.getUserAccountsBaseUserField(),
            asqco.getUserAccountsBaseAccountField(),
            "ID"
         ) 
      );
      FinalRecord r = null;
      Record srec = new Record();
      srec.put(asqco.getUserAccountsBaseUserField(), user);
      srec.put(asqco.getUserAccountsBaseAccountField(), emailAccount.getFullAddress());
      // Narrowed on the user and address record, the way runConfigScreen narrows on the user, and
      // the new record is then created from this narrowed table.
      t = new NarrowTable(t, srec.makeFinal(), 2);
      
      // The account is translated to database names for newRecord and then back to e-mail names;
      // the translated-back record is the one passed to add and returned.
      r = asqco.translateToEmail(t.newRecord(asqco.translateToDataBase(emailAccount.toRecord())).makeFinal());
      t.add(r);
      t.dispose();
      return r;
   }

   public EMailAccount getSenderGivenAccount(String user, String account)
   {
      FinalRecord r = searchUserAccountRec(user, account);
      if (r == null)
      {
         return null;
      }
      return new EMailAccount(r);
   }
   
   public EMailAccount getDefaultSenderAccount(String user)
   {
      FinalRecord r = searchDefaultAccountRec(user);
      if (r == null)
      {
         return null;
      }
      return new EMailAccount(r);
   }


   /**
    * Update comes first and insert only when nothing matched, so a second put for the same address
    * changes the existing row instead of adding another.
    */
   public void putSenderAccount(String user, EMailAccount account)
   {
      if (modifyUserAccountRec(user, account) == null)
      {
         newUserAccountRec(user, account);
      }
   }
   
   /**
    * Lists all rows of the user from the user-accounts table, each translated to e-mail field
    * names.
    */
   public FinalArray getSenderAccounts(String user)
   {
      Table t = tr.openTable
      (
         asqco.getUserAccountsBaseName(),
         Array.createArray
         (
            asqco.getUserAccountsBaseUserField(),
            asqco.getUserAccountsBaseAccountField(),
            "ID"
         )        
      );
      Record srec = new Record();
      srec.put(asqco.getUserAccountsBaseUserField(), user);
      // Prefix lookup on the user field only; the table is disposed right after, and the returned
      // rows are translated afterwards.
      ReadOnlyArray arr = t.getPrefix(srec, 1);
      t.dispose();
      Array dst = new Array();
      for (int i=0; i< arr.getSize(); i++)
      {
         FinalRecord r = arr.getFinalRecord(i);
         r = asqco.translateToEmail(r);
         dst.add(r);
      }
      return dst.makeFinal();
   }

   
   public boolean runConfigScreen(String user, ModalParent mp)
   {
      Table t = tr.openTable(asqco.getDefaultAccountBaseName(),Array.createArray(asqco.getDefaultAccountBaseUserField(),"ID"));
      // Narrowed to this user's row in the default-accounts table. An existing row is edited with
      // status EDIT_STATUS_MODIFY; otherwise a new record is edited with status EDIT_STATUS_INSERT, after a message names the user.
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
         // The insert case starts from a new record of the narrowed table.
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
      // Edited on the same transaction; a null result returns false and nothing is written.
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

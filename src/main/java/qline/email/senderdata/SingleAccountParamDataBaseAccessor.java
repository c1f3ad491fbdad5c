/*
 * Stores the single sender account as one system record named EMAIL_SENDER_ACCOUNT in the
 * application's params engine instead of in tables, so the user argument is ignored throughout.
 * Each get and put passes multiUserAccountsActive as its flag, which is true when a user-accounts
 * table name is configured.
 */
package qline.email.senderdata;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.email.EMailAccount;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class SingleAccountParamDataBaseAccessor extends SingleAccountDataBaseAccessor
{
   static public final String PAR_EMAIL_SENDER_ACCOUNT="EMAIL_SENDER_ACCOUNT";
   
   /**
    * The account argument is ignored too; if the params engine holds no record, the result is
    * null.
    */
   public EMailAccount getSenderAccount(String user, String account)
   {
      ReadOnlyRecord cfgrecord = 
         Application.app.getParamsEngine().getSystemRecord
         (
            PAR_EMAIL_SENDER_ACCOUNT, 
            asqco.multiUserAccountsActive()
         );
      if (cfgrecord == null)
      {
         return null;
      }
      return new EMailAccount(cfgrecord);
   }

   
   public void putSenderAccount(String user, EMailAccount account)
   {
      Application.app.getParamsEngine().putSystemRecord
      (
         PAR_EMAIL_SENDER_ACCOUNT,
         account.toRecord(),
         asqco.multiUserAccountsActive()
      );
   }
   
   /**
    * Reads the stored record, edits it without a transaction, and stores the result back under the
    * same name and flag.
    */
   public boolean runConfigScreen(String user, ModalParent mp)
   {
      ReadOnlyRecord cfgrecord = 
      Application.app.getParamsEngine().getSystemRecord
      (
         PAR_EMAIL_SENDER_ACCOUNT, 
         asqco.multiUserAccountsActive()
      );
      int status;
      if (cfgrecord != null)
      {
         status = RecordEditWindow.EDIT_STATUS_MODIFY;
      }
      else
      {
         // With no stored record the editor opens on FinalRecord.ZERO with status EDIT_STATUS_INSERT instead of EDIT_STATUS_MODIFY.
         cfgrecord = FinalRecord.ZERO;
         status = RecordEditWindow.EDIT_STATUS_INSERT;
      }

      String screenTab = asqco.getConfigScreenTab();
      // A null result leaves the stored record as it was and returns false.
      ReadOnlyRecord result = RecordEditWindow.runRecordEdit(null, mp, screenTab, cfgrecord, status); 
      if (result == null)
      {
         return false;
      }
      Application.app.getParamsEngine().putSystemRecord(PAR_EMAIL_SENDER_ACCOUNT, result, asqco.multiUserAccountsActive());
      return true;
   }

}

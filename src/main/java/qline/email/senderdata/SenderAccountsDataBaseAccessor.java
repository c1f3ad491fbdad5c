/*
 * Base for sender-account storage back ends. EMailAccessor creates a subclass by class name and
 * calls init with the config object and transaction, which the subclasses then read through these
 * protected fields.
 */
package qline.email.senderdata;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.database.Transaction;
import qline.email.EMailAccount;
import qline.scm.ModalParent;

public abstract class SenderAccountsDataBaseAccessor
{
   protected Transaction tr;
   
   protected SenderAccountQconConfigObject asqco;

   
   abstract public EMailAccount getSenderAccount(String user, String account);
   abstract public EMailAccount getDefaultSenderAccount(String user);
   abstract public void putSenderAccount(String user, EMailAccount account);
   abstract public FinalArray getSenderAccounts(String user);
   abstract public  boolean runConfigScreen(String user, ModalParent mp);
   
   public void init(SenderAccountQconConfigObject asqco, Transaction tr)
   {
      this.asqco = asqco;
      this.tr = tr;
   }
   
   public String getEMailUser()
   {
      // With no config object, or with multi-user off, every caller shares the fixed user key
      // NOUSER; otherwise the application's user name is the key.
      if (asqco == null || !asqco.multiUsersActive())
      {
         return "NOUSER";
      }
      return Application.app.getUserName();
   };

}

/*
 * Front end to the configured sender-account storage. The transaction constructor reads the
 * EmailMode entry from the main parameter record and creates the accessor class that entry names.
 * If a parameter file is given, it loads that file into a SenderAccountQconConfigObject, then
 * calls init with the config object and the transaction. The public methods take the user from the
 * accessor's getEMailUser and delegate to it; the second constructor wraps a prepared accessor
 * without calling init.
 */
package qline.email.senderdata;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.config.Config;
import qline.database.Transaction;
import qline.email.EMailAccount;
import qline.scm.ModalParent;

public class EMailAccessor
{
   private SenderAccountsDataBaseAccessor dataAcc;

   public String CONFIG_COLUMN_ACCESSOR_CLASS = "ACCESSOR_CLASS";
   public String CONFIG_COLUMN_PARAM_FILE = "PARAM_FILE";
   public String CONFIG_COLUMN_MULTIUSER = "MULTIUSER";

   public EMailAccessor(Transaction tr)
   {
      FinalArray email_modes = Application.app.getMainParamRecord().getFinalArray("EmailMode");
      if (email_modes == null)
      {
         Basic.error("Nie skonfigurowany modu\u0142 QM-EMAIL: Ustaw sekcj\u0119 EmailMode w qline.txt!");
      }
      // Only exactly one EmailMode entry is accepted; none or several are reported through
      // Basic.error before the first entry is read.
      if (email_modes.getSize() != 1)
      {
         Basic.error("\u0179le skonfigurowany modu\u0142 QM-EMAIL: W sekcji EmailMode w qline.txt musi by\u0107 podana dok\u0142adnie jedna konfiguracja!");
      }
      FinalRecord email_mode = email_modes.getFinalRecord(0);
      // ACCESSOR_CLASS holds a class name; the object created from it must be a
      // SenderAccountsDataBaseAccessor or the cast fails.
      dataAcc = (SenderAccountsDataBaseAccessor) Basic.getObjectInstance(email_mode.getString(CONFIG_COLUMN_ACCESSOR_CLASS));
      SenderAccountQconConfigObject asqco = null;
      String cfgfile = email_mode.getString(CONFIG_COLUMN_PARAM_FILE);
      boolean multiuser = email_mode.getBoolean(CONFIG_COLUMN_MULTIUSER, false);
      // Without a PARAM_FILE the accessor gets a null config object, so getEMailUser returns
      // NOUSER and the MULTIUSER flag has no effect.
      if (cfgfile != null)
      {
         FinalRecord params = (FinalRecord)Config.read(cfgfile);
         asqco = new SenderAccountQconConfigObject(params, multiuser);
      }
      dataAcc.init(asqco, tr);
   }
   
   /**
    * Uses the given accessor as it is; init is not called here, so the caller must already have
    * initialized it.
    */
   public EMailAccessor(SenderAccountsDataBaseAccessor dataAcc)
   {
      this.dataAcc = dataAcc;
   }
   
   /**
    * A null account name makes the accessor return the user's default account.
    */
   public EMailAccount getSenderAccount()
   {
      return getSenderAccount(dataAcc.getEMailUser(), null);
   };

   public EMailAccount getSenderAccount(String account)
   {
      return getSenderAccount(dataAcc.getEMailUser(), account);
   };
   
   public FinalArray getSenderAccounts()
   {
      return getSenderAccounts(dataAcc.getEMailUser());
   };
   
   public void putSenderAccount(EMailAccount account)
   {
      putSenderAccount(dataAcc.getEMailUser(), account);
   }
   
   public  boolean runConfigScreen(ModalParent mp)
   {
      return dataAcc.runConfigScreen(dataAcc.getEMailUser(), mp);
   }
   
   private EMailAccount getSenderAccount(String user, String account)
   {
      return dataAcc.getSenderAccount(user, account);
   };
   
   private void putSenderAccount(String user, EMailAccount account)
   {
      dataAcc.putSenderAccount(user, account);
   }
   
   public FinalArray getSenderAccounts(String user)
   {
      return dataAcc.getSenderAccounts(user);
   }
   
}

/*
 * Adds account-name resolution for storage that keeps several sender accounts per user. Subclasses
 * supply lookup by name, default lookup, storage and listing, and getSenderAccount chooses which
 * lookup to use.
 */
package qline.email.senderdata;

import qline.basics.FinalArray;
import qline.email.EMailAccount;

public abstract class MultiAccountDataBaseAccessor extends SenderAccountsDataBaseAccessor
{

   abstract public EMailAccount getSenderGivenAccount(String user, String account);
   abstract public EMailAccount getDefaultSenderAccount(String user);
   abstract public void putSenderAccount(String user, EMailAccount account);
   abstract public FinalArray getSenderAccounts(String user);
   
   public EMailAccount getSenderAccount(String user, String account)
   {
      // A null or empty account name falls back to the user's default account.
      if  (account != null && !account.equals(""))
      {
         EMailAccount eacc = getSenderGivenAccount(user, account);
         if (eacc == null)
         {
            return null;
         }
         else
         {
            if (!eacc.getFullAddress().equals(account)) 
            {
               return null;
            }
            else
            {
               return eacc;
            }
         }
      }
      else
      {
         return getDefaultSenderAccount(user);
      }
   }

}

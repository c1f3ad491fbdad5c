/*
 * Serves back ends with one account per user by deriving the account list and the default from
 * getSenderAccount with a null account name.
 */
package qline.email.senderdata;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.email.EMailAccount;

public abstract class SingleAccountDataBaseAccessor extends SenderAccountsDataBaseAccessor
{

   public FinalArray getSenderAccounts(String user)
   {
      EMailAccount senderAccount = getSenderAccount(user, null);
      if (senderAccount == null)
      {
         // With no account the shared empty array is returned, not null.
         return FinalArray.ZERO;
      }
      return Array.createArray(senderAccount).makeFinal();
   }
   
   public EMailAccount getDefaultSenderAccount(String user)
   {
      return getSenderAccount(user, null);
   }

}

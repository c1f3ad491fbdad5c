/*
 * Opens the sender-account configuration screen from a record-edit button. The screen runs on a
 * wrapped transaction, which is accepted only when the screen returns true and is disposed in
 * every case.
 */
package qline.email.senderdata;

import qline.application.Application;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.action.BasicButtonFieldAction;

public class ConfigScreenButtonFieldAction extends BasicButtonFieldAction
{
   public void run()
   {
      Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
      // The base transaction is wrapped in a TableGroupTransaction, and only the wrapper is
      // accepted or disposed afterwards.
      tr = new TableGroupTransaction(tr);
      try
      {
         EMailAccessor accessor = new EMailAccessor(tr);
         if (accessor.runConfigScreen(Window.getModalParentFromWindow(recEdit)))
         {
            tr.acceptTransaction();
         }
      }
      finally
      {
         tr.dispose();
      }
   }
   
}

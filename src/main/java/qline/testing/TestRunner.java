/*
 * Runs one full test pass. It resets its static state, opens a transaction on base node 1, builds
 * every test case and runs each against one shared result set, then disposes the transaction.
 * Problems while preparing or while closing the transaction become error results instead of
 * escaping.
 */
package qline.testing;

import qline.application.Application;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public class TestRunner {
   private static Transaction tr;
   private static TestResultSet result;
   private static ReadOnlyArray testCases;

   public static TestResultSet runTests(ModalParent mp, Window parentWindow, ProcessCommunicator pcomm) {
      result = new TestResultSet();
      testCases = null;
      tr = null;

      try {
         tr = Application.app.getBaseNodeManager().getBaseNode(1).createTransaction();

         TestCreator tc = new TestCreator();
         testCases = tc.createTestCases(mp, parentWindow, tr, pcomm);
      } catch (Throwable t) {
         result.add(new TestErrorResult("TEST FRAMEWORK ERROR: Preparing tests", t));
      }

      // If preparation failed, testCases is null and no case runs.
      for (int i = 0; testCases != null && i < testCases.getSize(); i++) {
         ((TestCase) testCases.get(i)).run(result);
      }

      try {
         if (tr != null) {
            tr.dispose();
         }
      } catch (Throwable t) {
         result.add(new TestErrorResult("Closing test transaction", t));
      }

      return result;
   }
}

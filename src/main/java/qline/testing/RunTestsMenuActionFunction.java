/*
 * Menu action that runs every discovered test case with a WinProcessCommunicator, writes the
 * results to logs/tests.log, then opens that log in a centered text window.
 */
package qline.testing;

import qline.io.File;
import qline.menu.DefaultMenuActionFunction;
import qline.misc.TextPrintWindow;
import qline.qwindows.WinProcessCommunicator;

public class RunTestsMenuActionFunction extends DefaultMenuActionFunction {
   private static final String TEST_LOG = "logs/tests.log";

   public void run() {
      TestResultSet result = TestRunner.runTests(mp, parentWindow, new WinProcessCommunicator(mp));

      TestResultsFileMaker.writeResults(new File(TEST_LOG), result);
      TextPrintWindow tpw = new TextPrintWindow(TEST_LOG);
      tpw.runCenter(mp, parentWindow);
   }
}

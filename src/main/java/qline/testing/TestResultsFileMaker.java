/*
 * Writes a plain-text report of a result set. A timestamped header shows PASSED or FAILED and the
 * three counts. Sections for errors, failures and successes follow in that order, each closed by a
 * separator line. Empty sections are left out, and the writer is closed at the end.
 */
package qline.testing;

import qline.basics.Date;
import qline.basics.ReadOnlyArray;
import qline.basics.Time;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.OutputStreamWriter;
import qline.io.Writer;

public class TestResultsFileMaker {

   private static void writeSeparator(Writer w) {
      w.writeln("************************************************************");
   }

   private static void writeHeader(TestResultSet results, Writer w) {
      w.writeln("Test results from: " + Date.getCurrent() + " " + Time.getCurrent());
      writeSeparator(w);
      w.writeln("Result: " + (results.isEverythingOk() ? "PASSED" : "FAILED"));
      // For example, two successes and one failure give "Successes: 2   Failures: 1   Errors: 0"
      // under "Result: FAILED".
      w.writeln("Successes: " + results.getSuccessCount() + "   Failures: " + results.getFailureCount() + "   Errors: " + results.getErrorCount());
      writeSeparator(w);
   }

   private static void writeResults(String header, ReadOnlyArray results, Writer w) {
      w.writeln(header);
      for (int i = 0; i < results.getSize(); i++) {
         TestResult result = (TestResult) results.get(i);
         // Each entry uses the result's toString, so failures show the test id and cause, and
         // successes show the id alone.
         w.writeln(result.toString());
      }
      writeSeparator(w);
   }

   public static void writeResults(File f, TestResultSet results) {
      Writer w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(f, false)));

      writeHeader(results, w);

      if (results.getErrorCount() > 0) {
         writeResults("ERRORS:", results.getErrors(), w);
      }

      if (results.getFailureCount() > 0) {
         writeResults("FAILURES:", results.getFailures(), w);
      }

      if (results.getSuccessCount() > 0) {
         writeResults("SUCCESSES:", results.getSuccesses(), w);
      }

      w.close();
   }
}

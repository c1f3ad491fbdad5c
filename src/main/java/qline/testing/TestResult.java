/*
 * Base of all test outcomes, identified by a test id. Each subclass overrides one of the is
 * methods to report its kind, and TestResultSet uses that to sort it. writeFullInfo writes the
 * name, justified to ten characters, then toString.
 */
package qline.testing;

import qline.basics.StringUtil;
import qline.io.Writer;

public abstract class TestResult {
   protected String testId;

   public TestResult(String testId) {
      this.testId = testId;
   }

   public String getTestId() {
      return testId;
   }

   public boolean isSuccess() { return false; }
   public boolean isFailure() { return false; }
   public boolean isError() { return false; }

   public void writeFullInfo(Writer w) {
      w.writeString(getInfoHeader());
      w.writeln(toString());
   }

   public abstract String getName();

   private String getInfoHeader() {
      StringUtil su = new StringUtil(getName());
      return su.justifyLeftToLength(10);
   }
}

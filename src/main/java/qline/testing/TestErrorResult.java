/*
 * Result for a test that ended with a Throwable other than a test failure.
 */
package qline.testing;

public class TestErrorResult extends ExceptionResult {

   public TestErrorResult(String testId, Throwable cause) {
      super(testId, cause);
   }

   public boolean isError() {
      return true;
   }

   public String getName() {
      return "ERROR";
   }
}

/*
 * Result for a test that threw a TestFailureError, such as a failed assertion.
 */
package qline.testing;

public class TestFailureResult extends ExceptionResult {

   public TestFailureResult(String testId, Throwable cause) {
      super(testId, cause);
   }

   public boolean isFailure() {
      return true;
   }

   public String getName() {
      return "FAILURE";
   }
}

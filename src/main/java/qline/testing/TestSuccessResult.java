/*
 * Result for a test method that returned normally; its text is just the test id.
 */
package qline.testing;

public class TestSuccessResult extends TestResult {

   public TestSuccessResult(String testId) {
      super(testId);
   }

   public boolean isSuccess() {
      return true;
   }

   public String toString() {
      return testId;
   }

   public String getName() {
      return "SUCCESS";
   }
}

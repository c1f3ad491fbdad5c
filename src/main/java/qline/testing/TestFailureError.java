/*
 * Marks a test failure; as an Error, it escapes catch (Exception) blocks in tests.
 */
package qline.testing;

public class TestFailureError extends Error {
   protected String message;

   public TestFailureError(String message) {
      this.message = message;
   }

   public String toString() {
      return "Test failed!" + (message == null ? "" : " [" + message + "]");
   }
}

/*
 * Assertion failure whose text joins the check description and the optional message, e.g.
 * "Assertion failed: assertEquals: 1 == 2 [sizes]".
 */
package qline.testing;

public class AssertionFailedError extends TestFailureError {
   private String assertionType;

   public AssertionFailedError(String assertionType, String msg) {
      super(msg);
      this.assertionType = assertionType;
   }

   public String toString() {
      return "Assertion failed: " + assertionType + (message == null ? "" : " [" + message + "]");
   }
}

package qline.testing;

/**
 * Wraps anything a test threw other than a TestFailureError, so it is reported as ERROR.
 */
public class TestError extends Error {

   public TestError(Throwable cause) {
      super(cause);
   }

   /**
    * Shows the Throwable that ended the test in brackets.
    */
   public String toString() {
      return "Test error! [" + getCause() + "]";
   }
}

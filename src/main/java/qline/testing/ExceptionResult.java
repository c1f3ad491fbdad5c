/*
 * Base for results that hold the Throwable behind a failure or error; toString prints the test id,
 * then the cause in parentheses.
 */
package qline.testing;

public abstract class ExceptionResult extends TestResult {
   protected Throwable cause;
   private String message;

   public ExceptionResult(String testId, Throwable cause) {
      super(testId);

      this.cause = cause;
   }

   public Throwable getCause() {
      return cause;
   }

   public String toString() {
      return testId + " (" + cause + ")";
   }
}

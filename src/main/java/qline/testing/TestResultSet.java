/*
 * Collects test results into three lists by kind, in insertion order, and answers counts and an
 * overall pass verdict.
 */
package qline.testing;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;

public class TestResultSet {
   private Array errors;
   private Array failures;
   private Array successes;

   public TestResultSet() {
      errors = new Array();
      failures = new Array();
      successes = new Array();
   }

   /**
    * Error is checked before failure and success, so the first true flag decides; a result
    * claiming none throws Error.
    */
   public void add(TestResult result) {
      if (result.isError()) {
         errors.add(result);
      } else
      if (result.isFailure()) {
         failures.add(result);
      } else
      if (result.isSuccess()) {
         successes.add(result);
      } else {
         throw new Error("Unknown result type");
      }
   }

   public ReadOnlyArray getErrors() {
      return errors;
   }

   public ReadOnlyArray getFailures() {
      return failures;
   }

   public ReadOnlyArray getSuccesses() {
      return successes;
   }

   public int getErrorCount() {
      return errors.getSize();
   }

   public int getFailureCount() {
      return failures.getSize();
   }

   public int getSuccessCount() {
      return successes.getSize();
   }

   /**
    * Successes do not matter here: an empty set, or one with only successes, counts as OK.
    */
   public boolean isEverythingOk() {
      if (getErrorCount() == 0 && getFailureCount() == 0) return true;
      return false;
   }
}

/*
 * Base class for test cases. run calls prepare, then each public method whose name starts with
 * "test", then dispose, and finally stops the process communicator. Each outcome becomes a result
 * in the shared TestResultSet: success, failure (a TestFailureError, including assertion failures)
 * or error (any other Throwable). setParams must be called before run, since run uses pcomm;
 * TestCreator does this.
 */
package qline.testing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import qline.basics.Array;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public class TestCase extends Assert {
   private static final String TEST_METHOD_PREFIX = "test";
   protected ModalParent mp;
   protected Window parentWindow; 
   protected Transaction tr;
   protected ProcessCommunicator pcomm;

   private String getTestId(Method method) {
      return getTestId(method.getName());
   }

   /**
    * Ids are the full class name, a colon and the part, e.g. "a.FooTest:testBar" or
    * "a.FooTest:prepare".
    */
   private String getTestId(String part) {
      return getClass().getName() + ":" + part;
   }

   /**
    * Invokes the method on this instance with no arguments; a test method that takes parameters
    * fails to invoke and is recorded as an error.
    */
   private void runMethodTest(Method method, TestResultSet results) {
      try {
         try {
            method.invoke(this);
         } catch (InvocationTargetException ite) {
            // unwrap so the test's own failure or error is classified
            throw ite.getCause();
         }
      } catch (TestFailureError tfe) {
         results.add(new TestFailureResult(getTestId(method), tfe));
         return;
      } catch (Throwable t) {
         results.add(new TestErrorResult(getTestId(method), new TestError(t)));
         return;
      }

      results.add(new TestSuccessResult(getTestId(method)));
   }

   private boolean isTestMethod(Method method) {
      return method.getName().startsWith(TEST_METHOD_PREFIX);
   }

   private ReadOnlyArray getTestMethods() {
      // getMethods returns public methods, inherited ones included, in no guaranteed order, so the
      // order of test runs is not fixed.
      Method allMethods[] = getClass().getMethods();
      Array result = new Array();

      for (int i = 0; i < allMethods.length; i++) {
         if (isTestMethod(allMethods[i])) {
            result.add(allMethods[i]);
         }
      }

      return result;
   }

   private void runDispose(TestResultSet results) {
      try {
         dispose();
      } catch (TestFailureError tfe) {
         results.add(new TestFailureResult(getTestId("dispose"), tfe));
      } catch (Throwable t) {
         results.add(new TestErrorResult(getTestId("dispose"), new TestError(t)));
      }
   }

   /**
    * Returns false only when prepare throws something other than a TestFailureError; run then
    * skips the tests, dispose and pcomm.stop.
    */
   private boolean runPrepare(TestResultSet results) {
      try {
         prepare();
         return true;
      } catch (TestFailureError tfe) {
         results.add(new TestFailureResult(getTestId("prepare"), tfe));
      } catch (Throwable t) {
         results.add(new TestErrorResult(getTestId("prepare"), new TestError(t)));
         return false;
      }
      return true;
   }

   public void run(TestResultSet results) {
      if (!runPrepare(results)) return;

      ReadOnlyArray testMethods = getTestMethods();

      for (int i = 0; i < testMethods.getSize(); i++) {
         runMethodTest((Method) testMethods.get(i), results);
      }

      runDispose(results);
      pcomm.stop();
   }

   public void setParams(ModalParent mp, Window parentWindow, Transaction tr, ProcessCommunicator pcomm) {
      this.mp = mp;
      this.parentWindow = parentWindow;
      this.tr = tr;
      this.pcomm = pcomm;
   }

   protected void fail(String message) {
      throw new TestFailureError(message);
   }

   protected void fail() {
      fail(null);
   }

   protected void prepare() { }

   protected void dispose() { }
}

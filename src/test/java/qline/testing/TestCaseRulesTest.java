/*
 * Runs the Sample case three times through TestCase.run, changing only how its prepare behaves,
 * and checks the success, failure and error counts in the TestResultSet. The run helper sets
 * Sample's static switches, gives the case a proxy communicator and returns the filled set.
 */
package qline.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;

import org.junit.Test;

import qline.basics.ProcessCommunicator;

/**
 * The rules of the in-program test framework the runner rests on: a failed assertion is a
 * failure, any other exception an error; an error in prepare skips the test methods, a failure
 * in prepare does not.
 */
public class TestCaseRulesTest {

	public static class Sample extends TestCase {
		static RuntimeException prepareError;
		static boolean prepareFails;

		protected void prepare() {
			if (prepareError != null)
				throw prepareError;
			if (prepareFails)
				fail("prepare");
		}

		public void testPasses() {
			assertEquals("a", "a");
		}

		public void testFails() {
			assertEquals("b", "a");
		}

		public void testThrows() {
			throw new IllegalStateException("boom");
		}
	}

	private static TestResultSet run(RuntimeException prepareError, boolean prepareFails) {
		// Both switches are static and outlive a run, so every run sets both; otherwise one run's
		// setting would carry into the next.
		Sample.prepareError = prepareError;
		Sample.prepareFails = prepareFails;
		Sample s = new Sample();
		// Each call on this proxy returns false for a boolean method and null for any other.
		s.setParams(null, null, null, (ProcessCommunicator) Proxy.newProxyInstance(
				ProcessCommunicator.class.getClassLoader(), new Class<?>[] { ProcessCommunicator.class },
				(p, m, a) -> m.getReturnType() == boolean.class ? false : null));
		TestResultSet results = new TestResultSet();
		s.run(results);
		return results;
	}

	@Test
	public void sortsResultsAndStopsOnlyOnAPrepareError() {
		// With prepare passing, the outcomes split one each: testPasses succeeds, testFails fails
		// its assertion, and testThrows is an error.
		TestResultSet r = run(null, false);
		assertEquals(1, r.getSuccessCount());
		assertEquals(1, r.getFailureCount());
		assertEquals(1, r.getErrorCount());
		assertFalse(r.isEverythingOk());

		// An exception from prepare gives one error with the id "class:prepare", and no method
		// succeeds.
		r = run(new IllegalStateException("no base"), false);
		assertEquals(0, r.getSuccessCount());
		assertEquals(1, r.getErrorCount());
		assertEquals("qline.testing.TestCaseRulesTest$Sample:prepare",
				((TestResult) r.getErrors().get(0)).getTestId());

		// A failing assertion in prepare still lets the methods run, so testPasses succeeds and
		// prepare's failure joins testFails' for two.
		r = run(null, true);
		assertEquals(1, r.getSuccessCount());
		assertEquals(2, r.getFailureCount());
	}
}

package samples;

import qline.testing.TestCase;

/** A sample in-program test case that fails, to show a failure in logs/tests.log. */
public class FailingSample extends TestCase {
   public void testWrongSum() {
      assertEquals("2 + 2", 5, 2 + 2);
   }
}

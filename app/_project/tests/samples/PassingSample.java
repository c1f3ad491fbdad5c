package samples;

import qline.testing.TestCase;

/** A sample in-program test case that passes (run from the menu: Testy programu). */
public class PassingSample extends TestCase {
   public void testAddition() {
      assertEquals(4, 2 + 2);
   }
}

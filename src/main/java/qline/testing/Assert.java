/*
 * Provides the assertion methods that test cases inherit. Each check computes a boolean and passes
 * it to one private helper. On success the helper returns; otherwise it throws
 * AssertionFailedError, whose text names the check and its values and adds the caller's optional
 * message. Because that error is a TestFailureError, the runner records it as a failure, not an
 * error. The variants without a message pass null, so the report shows no bracketed message.
 */
package qline.testing;

import qline.io.BufferedInputStream;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.InputStream;

public class Assert {
   /**
    * Central check: true returns silently, false throws; assertionType goes into the error's text,
    * and message may be null.
    */
   private void assertion(boolean ok, String assertionType, String message) {
      if (ok) return;

      throw new AssertionFailedError(assertionType, message);
   }

   protected void assertTrue(String msg, boolean condition) {
      assertion(condition, "assertTrue", msg);
   }

   protected void assertTrue(boolean condition) {
      assertTrue(null, condition);
   }

   protected void assertFalse(String msg, boolean condition) {
      assertion(condition == false, "assertFalse", msg);
   }

   protected void assertFalse(boolean condition) {
      assertFalse(null, condition);
   }

   protected void assertNull(String msg, Object o) {
      // The value goes into the type text, so a failure reads for example "assertNull: 5".
      assertion(o == null, "assertNull: " + o, msg);
   }

   protected void assertNull(Object o) {
      assertNull(null, o);
   }

   protected void assertNotNull(String msg, Object o) {
      assertion(o != null, "assertNotNull", msg);
   }

   protected void assertNotNull(Object o) {
      assertNotNull(null, o);
   }

   private String getAssertEqualsMsg(Object o1, Object o2) {
      return "assertEquals: " + o1 + " == " + o2;
   }

   private String getAssertNotEqualsMsg(Object o1, Object o2) {
      return "assertNotEquals: " + o1 + " != " + o2;
   }

   /**
    * Two nulls count as equal, and one null against a non-null fails without calling equals;
    * otherwise o1.equals(o2) decides. For example, o1 null and o2 "a" fails with "assertEquals:
    * null == a".
    */
   protected void assertEquals(String msg, Object o1, Object o2) {
      if (o1 == null) {
         if (o2 == null) {
            assertion(true, "assertEquals", msg);
         } else {
            assertion(false, getAssertEqualsMsg(o1, o2), msg);
         }
      } else {
         if (o2 == null) {
            assertion(false, getAssertEqualsMsg(o1, o2), msg);
         } else {
            assertion(o1.equals(o2), getAssertEqualsMsg(o1, o2), msg);
         }
      }
   }

   protected void assertEquals(Object o1, Object o2) {
      assertEquals(null, o1, o2);
   }

   /**
    * Mirror of the object assertEquals: two nulls fail, exactly one null passes, and otherwise the
    * check passes only when o1.equals(o2) is false.
    */
   protected void assertNotEquals(String msg, Object o1, Object o2) {
      if (o1 == null) {
         if (o2 == null) {
            assertion(false, getAssertNotEqualsMsg(o1, o2), msg);
         } else {
            assertion(true, "assertNotEquals", msg);
         }
      } else {
         if (o2 == null) {
            assertion(true, "assertNotEquals", msg);
         } else {
            assertion(!o1.equals(o2), getAssertNotEqualsMsg(o1, o2), msg);
         }
      }
   }

   protected void assertNotEquals(Object o1, Object o2) {
      assertNotEquals(null, o1, o2);
   }

   protected void assertEquals(String msg, boolean b1, boolean b2) {
      assertion(b1 == b2, "assertEquals: " + b1 + " == " + b2, msg);
   }

   protected void assertEquals(boolean b1, boolean b2) {
      assertEquals((String) null, b1, b2);
   }

   protected void assertEquals(String msg, byte n1, byte n2) {
      assertion(n1 == n2, "assertEquals: " + n1 + " == " + n2, msg);
   }

   protected void assertEquals(byte n1, byte n2) {
      assertEquals((String) null, n1, n2);
   }

   protected void assertNotEquals(String msg, boolean b1, boolean b2) {
      assertion(b1 != b2, "assertNotEquals: " + b1 + " != " + b2, msg);
   }

   protected void assertNotEquals(boolean b1, boolean b2) {
      assertNotEquals((String) null, b1, b2);
   }

   protected void assertEquals(String msg, int n1, int n2) {
      assertion(n1 == n2, "assertEquals: " + n1 + " == " + n2, msg);
   }

   protected void assertEquals(int n1, int n2) {
      assertEquals((String) null, n1, n2);
   }

   protected void assertNotEquals(String msg, int n1, int n2) {
      assertion(n1 != n2, "assertNotEquals: " + n1 + " != " + n2, msg);
   }

   protected void assertNotEquals(int n1, int n2) {
      assertNotEquals((String) null, n1, n2);
   }

   protected void assertEquals(String msg, long n1, long n2) {
      assertion(n1 == n2, "assertEquals: " + n1 + " == " + n2, msg);
   }

   protected void assertEquals(long n1, long n2) {
      assertEquals((String) null, n1, n2);
   }

   protected void assertNotEquals(String msg, long n1, long n2) {
      assertion(n1 != n2, "assertNotEquals: " + n1 + " != " + n2, msg);
   }

   protected void assertNotEquals(long n1, long n2) {
      assertNotEquals((String) null, n1, n2);
   }

   /**
    * Exact primitive comparison with no tolerance, as for double below: NaN never equals NaN, so
    * assertEquals(NaN, NaN) fails, while 0.0f and -0.0f pass.
    */
   protected void assertEquals(String msg, float f1, float f2) {
      assertion(f1 == f2, "assertEquals: " + f1 + " == " + f2, msg);
   }

   protected void assertEquals(float f1, float f2) {
      assertEquals((String) null, f1, f2);
   }

   protected void assertNotEquals(String msg, float f1, float f2) {
      assertion(f1 != f2, "assertNotEquals: " + f1 + " != " + f2, msg);
   }

   protected void assertNotEquals(float f1, float f2) {
      assertNotEquals((String) null, f1, f2);
   }

   protected void assertEquals(String msg, double d1, double d2) {
      assertion(d1 == d2, "assertEquals: " + d1 + " == " + d2, msg);
   }

   protected void assertEquals(double d1, double d2) {
      assertEquals((String) null, d1, d2);
   }

   protected void assertNotEquals(String msg, double d1, double d2) {
      assertion(d1 != d2, "assertNotEquals: " + d1 + " != " + d2, msg);
   }

   protected void assertNotEquals(double d1, double d2) {
      assertNotEquals((String) null, d1, d2);
   }

   /**
    * Checks run in order: both files exist, the lengths match, then the contents. Each stage
    * throws its own message, so the content loop runs only for existing files of equal size.
    */
   protected void assertContentEquals(String msg, File f1, File f2) {
      assertion(f1.exists() && f2.exists(), "assertContentEquals: one of files doesn't exist", msg);
      assertion(f1.getLength() == f2.getLength(), "assertContentEquals: sizes don't match", msg);

      InputStream stream1 = new BufferedInputStream(new FileInputStream(f1));
      InputStream stream2 = new BufferedInputStream(new FileInputStream(f2));
      boolean result = true;

      // Reads one byte from each stream per step for f1's length and stops at the first mismatch.
      // For two 3-byte files that differ in the second byte, step 0 matches, step 1 sets result
      // false, and the loop ends.
      for (int i = 0; i < f1.getLength() && result == true; i++) {
         result = (result == true && (stream1.read() == stream2.read()));
      }

      // Both streams are disposed before the final assertion, so a content mismatch still releases
      // them.
      stream1.dispose();
      stream2.dispose();

      assertion(result, "assertContentEquals: files don't match", msg);
   }

   protected void assertContentEquals(File f1, File f2) {
      assertContentEquals(null, f1, f2);
   }
}

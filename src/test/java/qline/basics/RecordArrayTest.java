/*
 * Checks, on objects built inside each test, how Record reads typed values and defaults, how
 * makeFinal freezes a copy that compares by content, how copyTo renames fields and
 * deepCopyToRecord makes nested values mutable, and how Array, IntArray and StringCompare copy,
 * search and sort.
 */
package qline.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The record and array rules that the config reader and the tables rest on.
 */
public class RecordArrayTest {

	@Test
	public void typedReadsWithAndWithoutDefaults() {
		Record r = new Record();
		r.put("L", new Long(7));
		r.put("S", "txt");
		r.put("D", 2.5);
		r.put("N", (Object) null);
		assertEquals(7, r.getInt("L"));
		assertEquals(7L, r.getLong("L", 1));
		assertEquals("7", r.getString("L"));
		// A missing field reads as 0, and a field put as null still exists for hasField, while
		// getInt with a default gives that default for it.
		assertEquals(0, r.getInt("MISSING"));
		assertEquals(-1, r.getInt("N", -1));
		assertEquals("def", r.getString("MISSING", "def"));
		assertNull(r.getString("N"));
		assertEquals(2.5, r.getMoneyFromDouble("D").toDouble(), 0);
		assertTrue(r.hasField("N"));
		assertFalse(r.hasField("MISSING"));
	}

	@Test
	public void finalCopyIsIndependentAndEqualByContent() {
		Record r = new Record();
		r.put("A", 1);
		r.put("B", "x");
		FinalRecord f = r.makeFinal();
		// Changing r after makeFinal leaves f with A = 1 and with B, so the final record does not
		// follow later changes.
		r.put("A", 2);
		r.removeField("B");
		assertEquals(1, f.getInt("A"));
		assertTrue(f.hasField("A"));
		assertEquals(Array.createArray("A", "B").makeFinal(), f.getFields());

		Record same = new Record();
		same.put("B", "x");
		same.put("A", 1);
		// Equality and hashCode go by content, not field order: same puts B before A and still
		// equals f, while r, now A = 2 without B, does not.
		assertEquals(f, same);
		assertEquals(f.hashCode(), same.hashCode());
		assertNotEquals(f, r);
		assertSame(f, f.makeFinal());
	}

	@Test
	public void copyToMapsFieldsAndDeepCopyMakesEveryNestedValueMutable() {
		Record src = new Record();
		src.put("A", Record.createOneElementRecord("X", 1).makeFinal());
		src.put("B", Record.createOneElementRecord("Y", 2).makeFinal());
		src.put("C", Array.createArray("p", "q").makeFinal());
		Record dst = new Record();
		// Fields pair by position, A to A2 and C to C2, and B is not listed, so dst gets only the
		// two renamed fields.
		src.copyTo(Array.createArray("A", "C"), dst, Array.createArray("A2", "C2"));
		assertEquals(Array.createArray("A2", "C2").makeFinal(), dst.getFields());
		assertEquals(src.get("C"), dst.get("C2"));

		Record deep = Basic.deepCopyToRecord(src.makeFinal());
		assertTrue(deep.get("A") instanceof Record);
		assertTrue(deep.get("B") instanceof Record);
		assertTrue(deep.get("C") instanceof Array);
	}

	@Test
	public void arrayCopySearchAndAppend() {
		Array a = Array.createArray("a", "b", "c");
		Array part = new Array();
		// part ends up with two elements, the first being a's element at index 1.
		a.copyTo(part, 1, 0, 2);
		assertEquals(2, part.getSize());
		assertEquals("b", part.getString(0));
		assertEquals(-1, a.find("z"));
		assertEquals(0, a.find("a"));
		assertEquals("q", a.get(5, "q"));
		FinalArray longer = a.makeFinal().appendArray(Array.createArray("d"));
		assertEquals(4, longer.getSize());
		assertEquals(3, a.getSize());
		// With a count, compare checks only the first three elements, which match, while the full
		// compare of a against longer fails.
		assertTrue(longer.compare(a, 3));
		assertFalse(a.compare(longer));
		assertEquals(Array.createArray("a", "b").makeFinal(), new FinalArray(new Object[] {"a", "b"}));
	}

	@Test
	public void sortsAndSearchesWithStringCompare() {
		Array a = Array.createArray("pear", "apple", "fig", null);
		a.sort(StringCompare.JAVAINSTANCE);
		assertNull(a.get(0));
		assertEquals("apple", a.getString(1));
		assertEquals("pear", a.getString(3));
		// A missing key gives its insertion index in null, apple, fig, pear: banana goes before
		// fig at 2, and zz goes past the end at 4.
		assertEquals(2, a.qsearch(StringCompare.JAVAINSTANCE, "banana"));
		assertEquals(4, a.qsearch(StringCompare.JAVAINSTANCE, "zz"));

		// a and A share a priority, b sorts after both, space is skipped
		CharTable t = new CharTable(new char[] {'a', 'A', 'b', ' '}, new int[] {1, 1, 2, CharTable.WHITECHAR});
		StringCompare c = new StringCompare(t);
		// With a and A sharing a priority and the space skipped, both strings compare as two equal
		// letters.
		assertEquals(0, c.compare("aA", "A a"));
		assertTrue(c.compare("ab", "b") < 0);
		assertTrue(c.compare("a", "ab") < 0);
		assertTrue(new ReverseCompare(c).compare("a", "ab") > 0);
	}

	@Test
	public void intArrayFinalCopyAndSearch() {
		IntArray ia = new IntArray(new int[] {3, 10, 20});
		FinalIntArray f = ia.makeFinal();
		ia.put(0, 99);
		assertEquals(3, f.get(0));
		assertEquals(1, f.qsearch(10));
		// 15 is absent, so qsearch gives its insertion index between 10 and 20, and find gives -1
		// for the absent 4.
		assertEquals(2, f.qsearch(15));
		assertEquals(-1, f.find(4));
	}
}

package qline.qtenberg;

/**
 * Gives every instance a number, in the order of creation, and shows it in toString, so two
 * objects of the same kind can be told apart in debug output.
 */
public class NumberedObject {

	private static int counter = 0;

	private final int number;

	public NumberedObject() {
		number = ++counter;
	}

	public String toString() {
		return super.toString() + "#" + number;
	}
}

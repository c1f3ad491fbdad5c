/*
 * Unchecked error for SEP failures; each message gets a "SEP Error: " prefix.
 */
package qline.sep;

public class SepError extends Error {
	public SepError()  { ; }
	public SepError(String descr)  { super("SEP Error: " + descr); }
}

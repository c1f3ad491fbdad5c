/*
 * Line-oriented log sink; each implementation decides where lines go and what clear erases.
 */
package qline.tools;

public interface Log {
	public abstract void println(String s);
	public abstract void clear();
}

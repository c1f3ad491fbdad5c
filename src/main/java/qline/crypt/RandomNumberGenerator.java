/*
 * Base for seedable generators of long values; next(int) reduces next() modulo maxval.
 */
package qline.crypt;

public abstract class RandomNumberGenerator
{
	public abstract void setSeed(long seed);
	public abstract long next();
	public int next(int maxval)
	{
		// A negative next() gives a result of zero or below, and maxval 0 throws
		// ArithmeticException.
		return (int) (next() % maxval);
	}
}

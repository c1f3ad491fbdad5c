/*
 * Returns a new SimpleRandomNumberGenerator seeded with the given value on each call.
 */
package qline.crypt;

public class RandomNumberGeneratorFactory
{
	public static RandomNumberGenerator getGenerator(long seed)
	{
		return new SimpleRandomNumberGenerator(seed);
	}
}

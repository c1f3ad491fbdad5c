/*
 * Linear congruential generator: each next() sets seed to seed * 1298279 + 153757 and returns the
 * new value. Long overflow wraps silently, so results can be negative, and equal seeds always give
 * equal sequences.
 */
package qline.crypt;

public class SimpleRandomNumberGenerator extends RandomNumberGenerator
{
	private static final long PRIME_NUMBER_1 = 1298279;
	private static final long PRIME_NUMBER_2 = 153757;
	private static final long DEFAULT_SEED = 11081983;
	
	private long seed;
	
	public SimpleRandomNumberGenerator(long seed)
	{
		this.seed = seed;
	}
	
	public SimpleRandomNumberGenerator()
	{
		this(DEFAULT_SEED);
	}
	
	public void setSeed(long seed)
	{
		this.seed = seed;
	}
	
	public long next()
	{
		//easy and simple theoretically weak algorithm
		seed = seed * PRIME_NUMBER_1 + PRIME_NUMBER_2;
		return seed;
	}
}

/*
 * Each call creates a fresh SecureRandom; getRandomDouble returns values in [0, 1).
 */
package qline.basics;

public abstract class Random {

	
	// This method supplies unpredictable random numbers
	public static long getRandomLong()
	{
		java.util.Random rand = new java.security.SecureRandom();
		return rand.nextLong();
	}
	
	public static double getRandomDouble()
	{
		java.util.Random rand = new java.security.SecureRandom();
		return rand.nextDouble();
	}
		
}

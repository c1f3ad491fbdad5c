/*
 * Encrypts each char by converting it to a byte, XORing it with the next value from a generator
 * seeded afresh, and writing the result as two letters from a to p. The two letters are the high
 * and low nibble of the byte plus 128. Decryption replays the same generator sequence over each
 * letter pair, so the seed must match and the pairs must line up with the original chars.
 */
package qline.crypt;

import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;

/**
 * XORing algorithm for strings (very very bad idea for crypting and decrypting).
 */
public class StringXORingAlgorithm implements StringCryptAlgorithm
{
	private long seed;

	public StringXORingAlgorithm(long seed)
	{
		this.seed = seed;
	}
	
	protected String byteToString(byte b)
	{
		// Shifts the signed range -128..127 to 0..255; for example, byte -1 gives 127, high 7 and
		// low 15, which yields "hp".
		int valt = b + 128;
			
		int higher = valt / 16;
		int lower = valt % 16;
		
		char higherChar = (char) (((int) 'a') + higher);
		char lowerChar = (char) (((int) 'a') + lower);
		
		return "" + higherChar + lowerChar;
	}

	protected byte stringToByte(String s)
	{
		char higherChar = s.charAt(0);
		char lowerChar = s.charAt(1);
		
		int higher = ((int) higherChar) - ((int) 'a');
		int lower = ((int) lowerChar) - ((int) 'a');
		
		// Inverse of byteToString: "hp" gives 7*16+15=127, and subtracting 128 gives -1.
		int valt = 16 * higher + lower;

		//java bytes are always signed
		return (byte) (valt - 128);
	}
	
	protected byte xorByte(byte b, byte value)
	{
		return (byte) (b ^ value);
	}

	public String cryptString(String uncryptedString)
	{
		// A new generator per call restarts the key sequence, and decryptString restarts it the
		// same way to stay in step.
		RandomNumberGenerator random = RandomNumberGeneratorFactory.getGenerator(seed); 
		CharToByteConverter conv = CharToByteConverter.DEFAULT;
		String result = "";
		for(int i = 0; i < uncryptedString.length(); i++)
		{
			// The byte cast keeps the low eight bits of next(256), which may be negative.
			result += byteToString(xorByte(conv.getByte(uncryptedString.charAt(i)), (byte) random.next(256)));
		}
		return result;
	}
	
	protected String adjustCryptedStringLength(String s)
	{
		// An odd length gets a padding letter so that the last char can still be read as a pair.
		return (s.length() % 2 == 0) ? s : s + "x";
	}

	public String decryptString(String cryptedString)
	{
		RandomNumberGenerator random = RandomNumberGeneratorFactory.getGenerator(seed);
		ByteToCharConverter conv = ByteToCharConverter.DEFAULT;
		cryptedString = adjustCryptedStringLength(cryptedString);
		String result = "";
		for(int i = 0; i < cryptedString.length() - 1; i+=2)
		{
			result += conv.getChar(xorByte(this.stringToByte(cryptedString.substring(i, i + 2)), (byte) random.next(256)));
		}
		return result;
	}
}

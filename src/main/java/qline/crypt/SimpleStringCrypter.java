/*
 * Forwards string encryption and decryption to a StringCryptAlgorithm. The no-argument constructor
 * uses XOR keyed by a fixed built-in seed, so its output can be reversed only with that same seed.
 */
package qline.crypt;

/**
 * String crypter access point (easy encryption and possibly easy cracking).
 */
public class SimpleStringCrypter
{
	private static final long SEED = 355587656;

	private StringCryptAlgorithm algorithm;

	public SimpleStringCrypter(StringCryptAlgorithm algorithm)
	{
		this.algorithm = algorithm;
	}

	public SimpleStringCrypter()
	{
		this(new StringXORingAlgorithm(SEED));
	}

	public String cryptString(String uncryptedString)
	{
		return algorithm.cryptString(uncryptedString);
	}

	public String decryptString(String cryptedString)
	{
		return algorithm.decryptString(cryptedString);
	}
}

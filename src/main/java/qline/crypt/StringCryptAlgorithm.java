/*
 * Encrypts strings and decrypts them back under one implementation-defined scheme.
 */
package qline.crypt;

public interface StringCryptAlgorithm
{
	public String cryptString(String uncryptedString);
	public String decryptString(String cryptedString);
}

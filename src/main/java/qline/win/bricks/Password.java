/*
 * Keeps a password as a fixed-width BigInteger that is computed from the text with a random salt.
 * Checking recomputes the value for each possible salt and compares. Empty text is stored as zero.
 */
package qline.win.bricks;

import java.math.BigInteger;

public final class Password {

	/*
	 * The password is stored as a DEF_SIZE-byte integer derived from the string
	 * "password + random number + password", the number being in [0, DEF_OSZ).
	 * Checking a password tries every number in that range.
	 */

	private static BigInteger GEN1, GEN2;

	static {
		GEN1 = new BigInteger("328276035944357378513222585289039434363");
		GEN2 = new BigInteger("210538624077620403995587037335004260279");
	}

	public static final int DEF_SIZE = 16;

	private static final int DEF_OSZ = 100;

	private BigInteger value;

	public Password(String decrypted) {
		if(decrypted.length() != 0) {
			// Math.random() times DEF_OSZ, truncated, gives a salt from 0 to 99.
			value = toBigInteger(genString(decrypted, (int) (Math.random() * (double) DEF_OSZ)), DEF_SIZE);
		}
		else {
			value = BigInteger.valueOf(0);
		}
	}

	public Password(BigInteger encrypted) {
		this.value = encrypted;
	}

	private String genString(String dec, int liczba) {
		return new StringBuilder().append(dec).append(liczba).append(dec).toString();
	}

	/**
	 * Folds each character into a running value, kept to the low 8*size bits. A zero result is
	 * replaced by 1 so that the chain never collapses.
	 */
	private BigInteger toBigInteger(String s, int size) {
		BigInteger mask = BigInteger.valueOf(1);
		mask = mask.shiftLeft(8 * size);
		mask = mask.subtract(BigInteger.valueOf(1));
		BigInteger bi, n2;
		bi = GEN1;
		for(int i=0; i<s.length(); i++) {
			n2 = BigInteger.valueOf(s.charAt(i));
			n2 = n2.multiply(GEN2);
			bi = bi.add(n2);
			bi = bi.multiply(GEN1);

			bi = bi.and(mask);
			if(bi.equals(BigInteger.valueOf(0))) bi = BigInteger.valueOf(1);

		}

		// Adding mask+1 sets the bit just above the field, so toByteArray returns exactly size+1
		// bytes and its first byte holds only that bit; copying from index 1 keeps the low size
		// bytes. The new BigInteger reads them as signed, so the result can be negative.
		bi = bi.add(mask);
		bi = bi.add(BigInteger.valueOf(1));

		byte[] buf = bi.toByteArray();
		byte[] newBuf = new byte[size];

		System.arraycopy(buf, 1, newBuf, 0, size);

		bi = new BigInteger(newBuf);

		return bi;
	}

	public boolean compare(String dec) {
		// An empty candidate matches only a stored zero.
		if(dec.length() == 0) {return value.equals(BigInteger.valueOf(0));}
		boolean b = false;
		// All DEF_OSZ salts are tried with no early exit; the result is true if any of them
		// matches.
		for(int i=0; i<DEF_OSZ; i++) {
			String s2 = genString(dec, i);
			BigInteger bi = toBigInteger(s2, DEF_SIZE);
			if(bi.compareTo(value) == 0) b = true;
		}
		return b;
	}

	public BigInteger getBigInteger() {return value;}


}

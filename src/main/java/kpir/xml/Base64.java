package kpir.xml;

/**
 * Base64 decoding of a pasted import source.
 */
public class Base64 {

	/**
	 * Line breaks and other characters outside the Base64 alphabet are skipped, so text pasted in
	 * several lines decodes as one.
	 */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

}

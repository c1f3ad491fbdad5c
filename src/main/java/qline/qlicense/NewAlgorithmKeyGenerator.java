package qline.qlicense;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Generator klucza licencji: skrot SHA-256 z nazwy i wersji programu, rodzaju wersji, wlasciciela
 * (firma + NIP) i daty konca licencji, zapisany jako 5 grup po 5 znakow (cyfry i wielkie litery).
 */
public class NewAlgorithmKeyGenerator implements KeyGenerator {

	private static final String DIGITS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	private String data;

	public NewAlgorithmKeyGenerator(String program, String version, String versionType,
			String owner, String endDate) {
		data = program + "|" + version + "|" + versionType + "|" + owner + "|" + endDate;
	}

	public String generate() {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		StringBuffer key = new StringBuffer();
		for (int i = 0; i < 25; i++) {
			if (i > 0 && i % 5 == 0)
				key.append('-');
			key.append(DIGITS.charAt((hash[i] & 0xFF) % DIGITS.length()));
		}
		return key.toString();
	}
}

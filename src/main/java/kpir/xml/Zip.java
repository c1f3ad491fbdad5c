package kpir.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Unpacking of a zipped import source.
 */
public class Zip {

	/**
	 * Returns the content of the first entry of the zip archive in data. An archive without
	 * entries, or data that is not a zip archive, throws.
	 */
	public static byte[] unzip(byte[] data) {
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data));
		try {
			try {
				if (zin.getNextEntry() == null)
					throw new RuntimeException("Brak pliku w archiwum zip");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int cnt;
				while ((cnt = zin.read(buf)) != -1)
					out.write(buf, 0, cnt);
				return out.toByteArray();
			} finally {
				zin.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}

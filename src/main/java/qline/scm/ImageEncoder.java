/*
 * Reads a whole file into memory and turns its bytes into text: a leading # followed by each
 * byte's signed decimal value and a semicolon.
 */
package qline.scm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageEncoder {

	private String fileName;
	
	public ImageEncoder(String fileName) {
		super();
		
		this.fileName = fileName;
	}
	
	public String getEncodedImage(){
		// Returned as an empty string if opening or reading the file fails; the exception is only
		// printed.
		String encoded = "";
		try (RandomAccessFile rFile = new RandomAccessFile(
													fileName, "r")) {
			int size = (int) rFile.length();
			byte[] b = new byte[size];
			rFile.read(b);
			rFile.close();
			encoded = encode(b);
		} catch (FileNotFoundException fe) {	
			fe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} return encoded;
	}
	
	public static String encode(byte[] b) {
		// For the bytes {1, -2} the result is "#1;-2;", and an empty array gives just "#".
		String s = "#";
		for (int i = 0; i < b.length; i++) {
			s += Byte.toString(b[i]) + ";";
		} return s;
	}
}

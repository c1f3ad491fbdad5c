/*
 * Parses semicolon-separated signed decimal byte values into a byte array during construction, and
 * wraps that array as a bitmap image on request.
 */
package qline.scm;

public class ImageDecoder {

	private String encoded;
	private String [] source;
	private byte[] byteArray;
	
	public ImageDecoder(String encoded) {
		super();
		
		this.encoded = encoded;
		// String.split drops trailing empty pieces, so "1;-2;" yields two values; each piece must
		// parse as a byte from -128 to 127, or the constructor throws NumberFormatException.
		source = this.encoded.split(";");
		this.byteArray = decode(source);
	}
	
	public Image getImage(){
		@SuppressWarnings("unused")
		Image image;
		// Each call builds a new BitmapImage from the same array.
		return image = new BitmapImage(byteArray);
	}
	
	public byte[] getByteArray(){
		return byteArray;
	}

	private byte[] decode(String[] source) {
		byte[] byteArray = new byte[source.length];
		for (int i = 0; i < source.length; i++) {
			byte b = Byte.parseByte(source[i]);
			byteArray[i] = b;
		} return byteArray;
	}

}

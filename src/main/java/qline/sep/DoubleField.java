/*
 * Stores a double as its 8 IEEE 754 bits, least significant byte first, and reads it back the same
 * way; any other field size is rejected.
 */
package qline.sep;

class DoubleField extends FieldType {
	
	void checkSize(int size) {
		if (size != 8)
			throw new SepError("Bład typu pola - zła długość");
	}
	
	void put(byte[] buf, int ofs, int size, Object value) {
		checkSize(size);
	double d = ((Number)value).doubleValue();
	long bits = Double.doubleToLongBits(d);
	for (int i=0; i<8; i++){
	buf[ofs+i] = (byte) bits;
	bits >>>= 8;
	}
	
}
	Object get(byte[] buf, int ofs, int size) {
		checkSize(size);
		long l = 0;
		for (int i = 7; i >= 0; i--) {
			l <<= 8;
			l |= buf[ofs + i] & 0xff;
		}
		return new Double(Double.longBitsToDouble(l));
	}

}

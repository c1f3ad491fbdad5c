/*
 * Encodes integers as little-endian two's complement of any positive width, returning Long up to 8
 * bytes and BigInteger above that.
 */
package qline.sep;

import java.math.BigInteger;

import qline.database.BaseAbortException;

class IntegerField extends FieldType {
	void checkSize(int size) {
		if (size <= 0) throw new SepError("Bład typu pola - zła długość");
	}
	void put(byte[] buf, int ofs, int size, Object value) {
		checkSize(size);
		if (size <= 8) {
			if (!(value instanceof Number))
				throw new BaseAbortException(
					"Wartość nieliczbowa!:" + value);
			long l = ((Number) value).longValue();
			for (int i = 0; i < size; i++)
				{buf[ofs + i] = (byte)l ; l >>= 8;}
			// The bits shifted out must be pure sign extension that agrees with the top stored
			// byte. For size 1, the value 200 stores 0xC8 with 0 left over and is rejected, while
			// -56 leaves -1 and passes.
			if ((l == 0 && buf[ofs + size - 1] >= 0)
				|| (l == -1 && buf[ofs + size - 1] < 0))
				return;
			throw new BaseAbortException("Zbyt długa liczba");
		}
		// Wider fields parse the value's text, so any integer string is accepted; the big-endian
		// toByteArray result is reversed and sign-extended into place.
		BigInteger bi = new BigInteger(value.toString());
		byte[] biBuf = bi.toByteArray();
		if (biBuf.length > size)
			throw new BaseAbortException("Zbyt długa liczba");
		byte signByte;
		if (bi.signum() >= 0) signByte = 0;
		else signByte = (byte)0xFF;
		for (int i = 0; i < size; i++)
			if (i < biBuf.length)
				buf[ofs + i] = biBuf[biBuf.length - 1 - i];
			else
				buf[ofs + i] = signByte;
	}
	Object get(byte[] buf, int ofs, int size) {
		checkSize(size);
		byte[] newBuf = new byte[size];
		for (int i = 0; i < size; i++)
			newBuf[size - 1 - i] = buf[ofs + i];
		BigInteger bi = new BigInteger(newBuf);
		if (size <= 8)
			return new Long(bi.longValue());
		else 
			return bi;
	}
}

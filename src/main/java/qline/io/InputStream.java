package qline.io;

/** Bazowa klasa dla odczytu bajtów. Umo¿liwia czytanie s³ów 8-mio, 16-sto, 32-gu, 64-ro
  * bitowych oraz czytanie bloków bajtów. */
public abstract class InputStream {
  public static final int EOF = -1;
  
  private static final int DEFAULT_COPY_BUF_SIZE = 64*1024;

  protected long bytesRead = 0;
  
  protected abstract int _read(byte buf[], int off, int max);

  /** Zwalnia zasoby (nie zawsze potrzeba). */
  public abstract void dispose();

  /** Odczytuje bufor. Zwraca liczbê bajtów.
    * Zwraca -1 na koñcu.
    * Czy czeka na nastepne dane - to zalezy od implementacji
    * <b>_read</b>. */
  public final int read(byte buf[], int off, int max) {
    int count = _read(buf, off, max);
    // EOF is not counted, so bytesRead stays the number of bytes delivered.
    if (count != EOF) bytesRead += count;
    return count;
    }


  /** Odczytuje jeden bajt (je¿eli dostêpny). 
    * Je¿eli nie da siê przeczytaæ bajtu (np. na koñcu strumienia)
    * zwraca -1. */
  public int read() {
    byte[] buf = new byte[1];
    int r = read(buf, 0, 1);
    if (r == EOF) return EOF;
    // A stream returning 0 for a one-byte request counts as broken rather than being retried.
    if (r == 0)
      throw new IOException("B\u0142\u0105d strumienia!");
    // Masked to 0..255 so a data byte is never mistaken for EOF.
    return buf[0] & 255;
    }

  public final int read(byte buf[]) {
   return read(buf, 0, buf.length);
    }
    
  private void bytesNeededError(long count) {
    throw new EOFException("Koniec strumienia - brakuje " + count + " bajt\u00f3w");
    }

  /** Odczytuje jeden bajt; na koncu strumienia rzuca EOFException. */
  public final int readFully() {
    int result = read();
    if (result == EOF) bytesNeededError(1);
    return result;
    }
    
    
  public final void readFully(byte buf[], int off, int len) {
    if (len == 0)
      return;
    int c = 0;
    while (c < len) {
      // read may deliver fewer bytes than asked; loop until len bytes arrive or EOF throws.
      int r = read(buf, off + c, len - c);
      if (r == EOF) bytesNeededError(len - c);
      c += r;
      }
    }


  /** Odczytuje pewn¹ liczbê bajtów. Potrzebuje dok³adnie tylu ile nale¿y przeczytaæ,
    * w przeciwnym razie rzuca EOFException. */
  public final void readFully(byte buf[]) {
    readFully(buf, 0, buf.length);
    }

  public final int readByte() {
    // Sign-extends: byte 0xFF gives -1.
    return (byte) readFully();
    }

  public final int readUnsignedByte() {
    return readFully();
    }

  public final char readChar() {
    return (char) readShort();
    }

  public final char readCharBE() {
    return (char) readShortBE();
    }

  public final int readShort() {
    return (short) readUnsignedShort();
    }

  public final int readShortBE() {
    return (short) readUnsignedShortBE();
    }

  public final int readUnsignedShort() {
    // Java evaluates operands left to right, so the first byte is the low one (little-endian):
    // bytes 0x34, 0x12 give 0x1234. The BE variants take the first byte as the high one.
    return readFully() | (readFully() << 8);
    }

  public final int readUnsignedShortBE() {
    return (readFully() << 8) | readFully();
    }

  public final int readInt() {
    return readFully() | (readFully() << 8) | (readFully() << 16) | (readFully() << 24);
    }

  public final int readIntBE() {
    return (readFully() << 24) | (readFully() << 16) | (readFully() << 8) | readFully();
    }

  public final long readLong() {
    return (long)readFully() | ((long)readFully() << 8)
      | ((long)readFully() << 16)
      | ((long)readFully() << 24) | ((long)readFully() << 32)
      | ((long)readFully() << 40)
      | ((long)readFully() << 48) | ((long)readFully() << 56);
    }

  public final long readLongBE() {
    return ((long)readIntBE() << 32) | (readIntBE() & 0xFFFFFFFFL);
    }

  /* czasami przydadz¹ siê s³owa zakoñczone zerem, wiêc te¿ s¹ */

  /** Odczytuje napis poprzedzony jego dlugoscia (int). */
  public final String readString() {
    // The length is a little-endian int counting chars, each char two little-endian bytes, so "ab"
    // takes 4 + 4 bytes.
    int len = readInt();
    char[] buf = new char[len];
    for (int i = 0; i < len; i++) {
      buf[i] = readChar();
      }
    return new String(buf);
    }

  public final String readStringUTF() {
    return UTFString.readUTF(this);
    }

  public final String readALStringUTF(int len) {
    return UTFString.readAL_UTF(this, len);
    }

  public final String readStringOrNullUTF() {
    // Tag byte 7 means null and 11 a UTF string; anything else, EOF included, is an Error.
    int b = read();
    if (b == 7) return null;
    if (b == 11) return UTFString.readUTF(this);
    throw new Error("Neither STRING nor NULL (" + this + ")");
    }

  /** Odczytuje stringa zakoñczonego okreœlonym bajtem.
    * Stosowana np. przy czytaniu linii.
    * @param maxsize Maksymalna wielkoœc s³owa.
    * @param endmark Markownik koñca s³owa. */
  public final String readStringTerminated(int maxsize, byte endmark) {
    byte[] buf = new byte[maxsize];
    int s = 0;
    // Reads at most maxsize bytes. The endmark is consumed but not returned; bytes become chars in
    // the platform default charset.
    while (s < maxsize) {
      int b = readUnsignedByte();
      if (b < 0) break;
      if ((byte) b == endmark) break;
      buf[s++] = (byte) b;
      }
    return new String(buf, 0, s);
    }

  /** Odczytuje NTS. Ogranicza do podanej wielkoœci. */
  public final String readNTString(int maxsize) {
    return readStringTerminated(maxsize, (byte)0);
    }

  public final String readLine(int maxsize) {
    // trim also drops a '\r' before the '\n' and any surrounding spaces.
    String line = readStringTerminated(maxsize, (byte)10).trim();
    return line;
    }


  /** Kopiuje do wyjœcia (przez podane buforowanie przy wyjœciu).
    * Pe³nego bufora nie dozwala wys³aæ poni¿ej jego po³owy. */
  public final long copyTo(OutputStream out, long size, int bufSize) {
    if (bufSize < 2) bufSize = 2;
    byte[] buf = new byte[bufSize];
    long curr = 0;
    int bufTop = 0;
    while (curr < size) {
      int max = (int) Math.min(bufSize - bufTop, size - curr);
      int c = read(buf, bufTop, max);
      if (c == EOF) break;
      bufTop += c;
      curr += c;
      // Writes only once the buffer is at least half full, so out gets large blocks: with the
      // default 64 KiB it writes from 32 KiB on.
      if (2*bufTop >= bufSize) {
        out.write(buf, 0, bufTop);
        bufTop = 0;
        }
      }
    if (bufTop != 0) {
      out.write(buf, 0, bufTop);
      }
    // May be less than size when the input ended early.
    return curr;
    }
  
  
  
  public final long copyTo(OutputStream out, long size) {
    return copyTo(out, size, DEFAULT_COPY_BUF_SIZE);
    }
  
  
  
  public final void copyFullyTo(OutputStream out, long size, int bufSize) {
    long c = copyTo(out, size, bufSize);
    // Short input throws EOFException with the number of missing bytes.
    if (c != size) bytesNeededError(size - c);
    }
  
  
  
  public final void copyFullyTo(OutputStream out, long size) {
    copyFullyTo(out, size, DEFAULT_COPY_BUF_SIZE);
    }

  
  
  
  
  /** Zwraca liczbê bajtów przeczytanych do tej pory. Przydaje siê
    * w implementacjach warstwowych, aby podaæ np. pozycjê
    * niepoprawnej sekwencji. */
  public long getBytesRead() {
    return bytesRead;
    }
  }

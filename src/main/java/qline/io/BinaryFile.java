/*
 * Wraps a RandomAccessFile for positioned reads and writes of byte arrays. Each seek and its
 * transfer run while holding the Monitor from getLock, so other holders of that lock cannot
 * interleave with them. Constructors open the file with r or rw access depending on mode, and open
 * and its helpers turn a failed open into null. Streams from openInputStream and openOutputStream
 * are built over this object with a starting offset. dispose closes the file once.
 */
package qline.io;

import java.io.RandomAccessFile;

import qline.basics.Basic;
import qline.basics.Monitor;

public class  BinaryFile {
	
	public static final int READ_ONLY = 1;
	public static final int READ_WRITE = 2;
	/**
	 * READ_LOCK opens with rw access, yet write, setLength and flush reject it, because
	 * checkWriteAccess accepts only READ_WRITE.
	 */
	public static final int READ_LOCK = 3;
	
	private RandomAccessFile javaFile;
	private boolean closed=false;
	private String info;

	private Monitor lock = new Monitor();
	
	private int mode;

	public BinaryFile(String fileName,int mode) {
		this(new File(fileName),mode);
	}
	
	public BinaryFile(File f,int mode) {
		super();
		if (mode != READ_ONLY && mode != READ_WRITE && mode != READ_LOCK) return;
		this.mode=mode;
		info = f.toString();
		java.io.File jf = f.getJavaFile();
		try {
			String ac = "r";
			if (mode == READ_WRITE || mode == READ_LOCK) ac="rw";
			javaFile = new java.io.RandomAccessFile(jf,ac);
		} catch (java.io.IOException e) {
			// The checked java.io exception is wrapped in this package's IOException, which open
			// catches to return null.
			throw new IOException(e);
		}
	}
	
	public static BinaryFile open(File f, int mode) {
		try {
			return new BinaryFile(f,mode);
		} catch (IOException e) {
			return null;
		}
	}
	
	public static BinaryFile openRW(String fileName) {
		return open(new File(fileName),READ_WRITE);
	}

	public static BinaryFile openRO(String fileName) {
		return open(new File(fileName),READ_ONLY);
	}

	public Monitor getLock(){
		return this.lock;
	}

	public long getLength() {
		synchronized(getLock()) {
			try {
				return javaFile.length();
			} catch (java.io.IOException e) {
				e.printStackTrace();
				throw new Error(e.toString());
			}
		}
	}
	
	private void checkWriteAccess() {
		if (mode != READ_WRITE) throw new IOException("Plik otwarty do odczytu.");
	}
	
	public void setLength(long newSize) {
		synchronized(getLock()) {
			checkWriteAccess();
			Basic.error("Nie znalazłem sposobu na zrobienie tego efektywnie w Javie 1.1 - XYZ");
		}
	}
	
	public void read(long pos, byte[] buf, int ofs, int len) {
		synchronized(getLock()) {
			try {
				// Seek and transfer sit under one lock, so another caller holding it cannot move
				// the file pointer between them.
				javaFile.seek(pos);
				// readFully fails if fewer than len bytes remain from pos, and that failure
				// becomes an Error.
				javaFile.readFully(buf, ofs, len);
			} catch (java.io.IOException e) {
				e.printStackTrace();
				throw new Error(e.toString());
			}
		}
	}
	
	public void read(long pos, byte[] buf) {
		read(pos,buf,0,buf.length);
	}

	
	public void write(long pos, byte[] buf, int ofs, int len) {
		synchronized(getLock()) {
			checkWriteAccess();
			try {
				javaFile.seek(pos);
				javaFile.write(buf,ofs,len);
			} catch (java.io.IOException e) {
				e.printStackTrace();
				throw new Error(e.toString());
			}
		}
	}
	
	public void write(long pos, byte[] buf) {
		write(pos,buf,0,buf.length);
	}

	public void flush() {
		checkWriteAccess();
	}

	public void dispose() {
		synchronized (getLock()) {
			// The closed flag makes a second dispose return without closing again.
			if(closed) return;
			closed = true;
			try {
				javaFile.close();
			} catch (java.io.IOException e) {
				Basic.error(e);
			}
		}
	}
	
	public InputStream openInputStream() {
		return openInputStream(0);
	}
	
	public InputStream openInputStream(long off){
		return new FileInputStream(this,off, false);
	}
	
	public OutputStream openOutputStream() {
		// Without an offset the stream starts at the current length, so its writes append to the
		// file.
		return openOutputStream(getLength());
	}
	
	public OutputStream openOutputStream(long off) {
		return new FileOutputStream(this, off, false);
	}
	
	
	
	public String toString() {
		return new StringBuilder("BinaryFile ").append(info).toString();
	}
}

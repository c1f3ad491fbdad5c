/*
 * Compresses bytes with java.util.zip.Deflater before passing them to out, using buf as the chunk
 * for compressed output.
 */
package qline.io;

import java.util.zip.Deflater;

public class DeflaterOutputStream extends OutputStream { 
	public static final int DEFAULT_BUF_SIZE = 4096;
	
	private OutputStream out;
	private Deflater def = new Deflater();
	private byte[] buf;

	public DeflaterOutputStream(OutputStream out, int bufSize){
		super();
		this.out = out;
		buf = new byte[bufSize];
	}

	public DeflaterOutputStream(OutputStream out){
		this(out, DEFAULT_BUF_SIZE);
	}

	public void write(byte[] data, int ofs, int len){
		// After flush the stream is finished; further data starts a new one.
		if(def.finished()) def.reset();
		def.setInput(data,ofs,len);
		// Drains compressed output until the deflater has taken all the input given to setInput.
		while(!def.needsInput()) {
			int c = def.deflate(buf);
			if(c!=0) out.write(buf,0,c);
		}
	}

	/**
	 * finish closes the current deflate stream, so each flush ends one complete stream.
	 */
	public void flush(){
		def.finish();
		while(!def.finished()) {
			int c = def.deflate(buf);
			if(c!=0) out.write(buf,0,c);
		}
		out.flush();
	}
	
	public void dispose(){
		def.end();
		out.dispose();
	}

}

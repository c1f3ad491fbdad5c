/*
 * Encodes each char to one byte through a CharToByteConverter, swappable with setConverter and
 * restored by returnDefaultConverter, and counts newlines for toString.
 */
package qline.io;

import qline.application.Application;

public class DynamicConverterOutputStreamWriter extends Writer {
	private OutputStream out;
	private CharToByteConverter defctb;
	private CharToByteConverter curctb;
	private int lineNumber=1;

	public DynamicConverterOutputStreamWriter(OutputStream out) {
		this(out, CharToByteConverter.getInstance(Application.app.getDefaultConverterName()));
	}

	public DynamicConverterOutputStreamWriter(OutputStream out, CharToByteConverter ctb) {
		super();
		this.out = out;
		this.defctb = ctb;
		this.curctb = ctb;
	}

	public void setConverter(CharToByteConverter curctb){
		this.curctb=curctb;
	}

	public void returnDefaultConverter(){
		this.curctb=defctb;
	}

	public void write(char c){
		// Chars the current converter cannot map are written as UNKNOWN_CHAR; nothing is buffered
		// here, so each char is one write on out.
		out.write(curctb.getByte(c));
		if(c=='\n') lineNumber++;
	}

	public void flush(){
		out.flush();
	}
	
	public void dispose(){
		out.dispose();
	}

	public String toString() {
		return new StringBuilder()
				.append("OutputStreamWriter line ")
				.append(lineNumber)
				.append(" ")
				.append(out)
				.toString();
	}
}

/*
 * Decodes one byte at a time from an InputStream through a ByteToCharConverter, which setConverter
 * can swap mid-stream and returnDefaultConverter restores, and counts newlines for toString.
 */
package qline.io;

import qline.application.Application;

public final class DynamicConverterInputStreamReader extends Reader {
	
	private InputStream in;
	private ByteToCharConverter defTable;
	private ByteToCharConverter curTable;
	private int lineNumber=1;

	public DynamicConverterInputStreamReader(InputStream in) {
		// The default table comes from the application's converter name, so Application.app must
		// be set before this constructor runs.
		this(in,ByteToCharConverter.getInstance(Application.app.getDefaultConverterName()));
	}

	public DynamicConverterInputStreamReader(InputStream in,ByteToCharConverter defTable) {
		super();
		this.in = in;
		this.defTable = defTable;
		this.curTable = defTable;
	}

	public void setConverter(ByteToCharConverter curTable){
		this.curTable=curTable;
	}

	public void returnDefaultConverter(){
		this.curTable=defTable;
	}

	
	protected int _read() {
		int r= in.read();
		// -1 is returned before the table lookup, which keeps end of input apart from any char.
		if (r==-1) return -1;
		r=curTable.getChar(r);
		if(r=='\n') {
			lineNumber++;
		}
		return r;
	}

	public long getBytesRead() {
		return in.getBytesRead();
	}

	public void dispose() {
		in.dispose();
	}
	
	public String toString() {
		return new StringBuilder().append("InputStreamReader line ").append(lineNumber).append(" ").append(in).toString();
	}
}

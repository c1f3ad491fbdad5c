/*
 * Writes a line terminator, CRLF by default, and passes indentation to Config.writeIndent.
 */
package qline.config;

import qline.io.Writer;

public class LineBreaker {
	
	/**
	 * Shared instance using the default terminator.
	 */
	public static final LineBreaker INSTANCE = new LineBreaker();

	private String termstr;
	
	public LineBreaker() {
		this("\r\n");
	}

	public LineBreaker(String termstr) {
		super();
		this.termstr = termstr;
	}
	
	public void writeln(Writer out) {
		out.writeString(termstr);
	}

	public void writeIndent(Writer out, int indent) {
		Config.writeIndent(out, indent);
	}

}

package qline.qvl;

import qline.basics.Array;

/**
 * Fehler beim Uebersetzen eines QVL-Programms. Unchecked, so it passes through the builder,
 * binding, checking and code generation without throws clauses. Each enclosing tree node adds
 * its source line, so the QVL stack lists the innermost line first.
 */
public class QVLCompilerException extends RuntimeException {

	/**
	 * Source line descriptions in the order they were added.
	 */
	private Array stackLines=new Array();

	public QVLCompilerException(String msg) {
		super(msg);
	}

	/**
	 * Wraps a throwable that is not a compiler error. Its message is taken over, or its name when
	 * it has none.
	 */
	public QVLCompilerException(Throwable e) {
		super(e.getMessage()!=null?e.getMessage():e.toString(),e);
	}

	/**
	 * Nodes without a line description pass null, which adds nothing.
	 */
	public void addStackLine(String lineDesc) {
		if(lineDesc!=null)
			stackLines.add(lineDesc);
	}

	/**
	 * The message followed by one line per recorded source line, innermost first.
	 */
	public String getQVLStackTrace() {
		StringBuilder sb=new StringBuilder();
		sb.append(getMessage());
		for(int i=0;i<stackLines.getSize();i++){
			sb.append("\n  at line ").append(stackLines.getString(i));
		}
		return sb.toString();
	}
}

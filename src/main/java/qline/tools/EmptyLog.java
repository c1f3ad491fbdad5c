package qline.tools;

/**
 * A Log that discards all output, for places that need a Log but no file.
 */
public class EmptyLog implements Log {
	@Override
	public void println(String s) {
	    // do nothing
	}

	@Override
	public void clear() {
	    // do nothing
	}
}

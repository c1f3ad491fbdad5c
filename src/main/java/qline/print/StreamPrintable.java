/*
 * Contract for streamed printing: next advances to the following part, and doPrint draws it.
 */
package qline.print;

import qline.scm.Graphics;

public interface StreamPrintable {

	void doPrint(Graphics g);
	boolean next();
	
}

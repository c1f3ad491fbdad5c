/*
 * Contract for paged printing: draw the numbered page, or only count it when virtual.
 */
package qline.print;

import qline.scm.Graphics;

public interface Printable {

	int doPrint(Graphics g, int pageNo, boolean virtual);
	
}

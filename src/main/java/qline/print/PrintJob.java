/*
 * Contract shared by print jobs: page geometry queries, newPage to start each page, getGraphics
 * for the current page, and end to finish.
 */
package qline.print;

import qline.scm.Dimension;
import qline.scm.Graphics;

public interface PrintJob {
	public boolean isLandscape();
	public int getPageResolution();
	public Dimension getPageSize();
	public Dimension getRealPageSize();
	public int getLeftMargin();
	public int getUpperMargin();

	public Graphics getGraphics();
	public Graphics newPage();
	public void end();
}

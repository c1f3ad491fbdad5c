package qline.qtenberg;

import qline.scm.Graphics;

public interface QtPlugPaintClient
{
	/**
	 * Runs before the element's kids are painted; paintAfterKids runs after them.
	 */
	void paint(QtElement sender,Graphics g);
	
	///like paint but run after the kids of element are painted
	void paintAfterKids(QtElement sender,Graphics g);
}

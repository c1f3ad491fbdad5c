/*
 * One callback that draws on a Graphics for the sending QtElement.
 */
package qline.qtenberg;

import qline.scm.Graphics;

public interface QtPlugOverpaintClient
{
	void overpaint(QtElement sender,Graphics g);
}

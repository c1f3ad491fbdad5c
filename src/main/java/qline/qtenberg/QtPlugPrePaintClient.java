/*
 * A single callback taking only the sending element, with no Graphics.
 */
package qline.qtenberg;

public interface QtPlugPrePaintClient
{
	void prePaint(QtElement sender);
}

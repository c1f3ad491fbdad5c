/*
 * Mouse position and button state queries, stored by QtPlugin as mouseS.
 */
package qline.qtenberg;

public interface QtPlugMouseServer
{
	double getMousePosX();
	double getMousePosY();
	boolean isButtonPressed(int b);
}

/*
 * Callbacks for mouse actions, each told which QtElement sent the event.
 */
package qline.qtenberg;

//MOUSE ACTIONS
public interface QtPlugMouseClient
{
	void mouseDrag(QtElement sender,double x1,double y1,double x2,double y2);
	
	void mouseButtonChange(QtElement sender);
	
	void mouseClick(QtElement sender,int x,int y);
}

/*
 * Anything that paints itself through a Graphics and accepts new sizes.
 */
package qline.scm;

public interface GraphClient {

	public void paint(Graphics g);
	public void setSize(Dimension size);
	
}

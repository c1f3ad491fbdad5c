/*
 * Holds a single 28 by 26 image button as its child. Pressing the button calls the named method on
 * the given FileWindowActionManager.
 */
package qline.win.bricks.file;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.win.bricks.ImageButton;

/**Elementy w okienku OpenFile i SaveFile*/
public class ImageButtonComponent extends BasicConductor {
	
	public ImageButtonComponent(FileWindowActionManager aM, String method, String url) {		
		MethodProc proc = new MethodProc(aM, method);
		Action a = new Action(proc, true);
		
		ImageButton ib = new ImageButton(a, url, new Dimension(28, 26));

		setChild(ib);	
	}	
}

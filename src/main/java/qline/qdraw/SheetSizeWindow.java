/*
 * Validated window that edits the sheet width x and height y through an embedded SizeWindow. It
 * fills either param with a default when it holds null, and takes the SizeWindow's frame as its
 * own.
 */
package qline.qdraw;

import qline.basics.Param;
import qline.qwindows.engine.ValidatedWindow;

public class SheetSizeWindow extends ValidatedWindow{
	private Param x;
	private Param y;
	
	public SheetSizeWindow(Param x, Param y)
	{super("SheetSize");
	 this.x = x;
	 this.y =y;
	 
	 if (x.get() == null) x.set(new Integer("210")); //rozmiary domyślne DIN A4 w mm
	 if (y.get() == null) y.set(new Integer("297"));
	 
	 SizeWindow sizeWindow = new SizeWindow(x,y);
	 addChild(sizeWindow);
	 this.frame = sizeWindow.getFrame();


	}

}

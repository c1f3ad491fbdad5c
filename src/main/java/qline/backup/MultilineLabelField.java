/*
 * Lets a MultilineLabel sit in a record editor as a field control. Styling and read-only setters
 * do nothing, while rectangle and focus requests go to the wrapped label, the conductor's child.
 */
package qline.backup;

import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.bricks.MultilineLabel;

public class MultilineLabelField extends BasicConductor implements FieldControl
{
	MultilineLabel label;
	
	public MultilineLabelField(MultilineLabel label)
	{
		this.label = label;
		setChild(label);
	}
	
	/**
	 * The label holds no editable state, so these interface setters are ignored.
	 */
	public void setReadOnly(boolean state) {}
	public void setPanelColor(Color c) {}
	public void setBackgroundColor(Color c) {}
	public void setCapital(boolean state) {}
	public void setFCapital(boolean state) {}
	public void setTextColor(Color c) {}
	public void setFont(Font font) {}
	
	public Rectangle getAbsoluteRectangle()
	{
		return label.getAbsoluteRectangle();
	}
	
	public void needKeyFocus()
	{
		label.needKeyFocus();
	}
}

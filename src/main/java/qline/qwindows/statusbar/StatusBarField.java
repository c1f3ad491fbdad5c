/*
 * Pairs a StatusBarBuffer with its width share in percent. The constructor copies the given name
 * into the buffer as its prefix and shows the buffer either directly or, when the help text is
 * non-empty, inside a BubbleHelp.
 */
package qline.qwindows.statusbar;

import qline.scm.BasicConductor;
import qline.win.bricks.BubbleHelp;

/***************************************************************************
* Description             : Pole paska stanu
****************************************************************************/

public class StatusBarField extends BasicConductor {

	private StatusBarBuffer buf;
	private int len;
	private String name;
	private String helpText;

	public StatusBarField(StatusBarBuffer buf, int len, String name,
			String helpText) {
		this.buf = buf;
		this.len=len;
		this.name=name;
		this.helpText=helpText;
		
		buf.setPrefix(name);
		if(helpText != null && !helpText.equals(""))
			setChild(new BubbleHelp(buf, helpText));
		else
			setChild(buf);
	}
	
	public StatusBarBuffer getBuf() {
		return buf;
	}
	
	public int getLength() {
		return len;
	}
}

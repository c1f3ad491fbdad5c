package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.qtenberg.QtBuffer;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugFillClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Font;
import qline.scm.FontMetrics;

/**
Plugin for container-based expressions - input fields
*/
public class QtPlugTextFiller extends QtPlugin implements QtPlugFillClient {

	/**
    Whithin container buffers, "fixed" elements are not refilled
    */
	private boolean isFixed(QtElement e) {
		// Only the value 1 counts as fixed.
		if (e.getParamInt("fixed")==1) {
			return true;
		}
		return false;
	}
	private void setFixed(QtElement e, boolean fixed) {
		int val = 0;
		if (fixed) {
			val = 1;
		}
		e.setParam("fixed", val);
	}
	
    
	/**
    Sets the text contents and grows the mirror line by line while it needs more space
    */
	public boolean fill(QtElement e, QtElement mirror, QtBuffer buffer, Object val, Array buffersList, boolean recursive) {
		// A fixed mirror keeps its contents; false reports that nothing was filled.
		if (isFixed(mirror)) {
			return false;
		}
		mirror.setParam(QtConst.PARAM_TEXT_CONTENTS, val);
		// The mirror grows only when layout flagged it as needing space and the element's text
		// behavior is 1.
		if ((mirror.getTemp().getInt("needSpace", 0)==1)&&(e.getParamInt(QtConst.PARAM_TEXT_BEHAVIOR)==1)) {
			Font f = paintS.getScaledFont(Font.create(e.getParamString(QtConst.PARAM_TEXT_FONT)));
			FontMetrics fm = paintS.getFontMetrics(f, e.getParamInt(QtConst.PARAM_CHARSET));
			// Grows by one font line per step, in mm to match PARAM_HEIGHT.
			double lineheight = paintS.pixelsToMM( fm.getHeight() );
			boolean lineaddOK=true;
			while ((lineaddOK)&&(mirror.getTemp().getInt("needSpace", 0)==1)) {
				// The loop also ends when setExactHeight refuses the new height, so a mirror that
				// cannot grow does not loop forever.
				lineaddOK = layoutS.setExactHeight(mirror, mirror.getParamDouble(QtConst.PARAM_HEIGHT)+lineheight );
			}
		}		
		return true;
	}
	
	public void fix(QtElement e, QtElement mirror, QtBuffer buffer) {
		// Once fixed, later fill calls leave this mirror unchanged.
		setFixed(mirror, true);
	}

	/**
    The buffer id is taken from the element's buffer id parameter
    */
	public String getNodeBufferId(QtElement e) {
		return e.getParamString(QtConst.PARAM_BUFFER_ID);
	}
	public Array getAdditionalChildrenIds(QtElement e) {
		// Adds no children beyond the element's own.
		return null;
	}
	public QtBuffer buildBuffer(QtElement e) {
		return engine.getBuffersManager().buildContainerBuffer(e); // for fillable containers
	}
	public QtElement findMirror(QtElement e, QtElement mirror, QtElement querykid, QtBuffer b) { return mirror; }
	public QtElement buildMirror(QtElement e, QtElement father) { return fillS.makeStandardMirror(e, father); }		
}

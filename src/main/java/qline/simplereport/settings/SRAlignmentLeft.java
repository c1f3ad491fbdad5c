/*
 * Left alignment: text followed by padding, truncated at the width.
 */
package qline.simplereport.settings;

import qline.application.Application;

public class SRAlignmentLeft extends SRColumnAlignment {

	
	public SRAlignmentLeft() {
	}
	
	@Override
	public String allign(Object o, int width) {
		return doAllign((o == null ? "" : o.toString()), width);
	}
	
	@Override
	protected String doAllign(String s, int width) {
		if (s.length() > width) {
			return s.substring(0, width);
		}
		// "abc" in width 5 becomes "abc" plus two spaces.
		return s + getSpaces(width - s.length());	
	}
	
	@Override
	public String getName() {
		return Application.app.translate("QLINE", "do lewej");
	}
}

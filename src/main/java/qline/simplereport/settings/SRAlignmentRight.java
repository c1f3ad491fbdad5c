/*
 * Right alignment: padding followed by text, truncated at the width.
 */
package qline.simplereport.settings;

import qline.application.Application;

public class SRAlignmentRight extends SRColumnAlignment {

	
	public SRAlignmentRight() {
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
		// "7" in width 3 becomes two spaces then "7".
		return getSpaces(width - s.length()) + s;	
	}
	
	@Override
	public String getName() {
		return Application.app.translate("QLINE", "do prawej");
	}
}

/*
 * Center alignment: pads text equally on both sides, truncating text that is too wide.
 */
package qline.simplereport.settings;

import qline.application.Application;

public class SRAlignmentCenter extends SRColumnAlignment {

	
	public SRAlignmentCenter() {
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
		// An odd leftover goes to the trailing side: "ab" in width 5 gives one leading and two
		// trailing spaces.
		int leadingSpaces = (width - s.length()) / 2;
		int trailingSpaces = width - s.length() - leadingSpaces;
		return getSpaces(leadingSpaces) + s + getSpaces(trailingSpaces);
	}
	
	@Override
	public String getName() {
		return Application.app.translate("QLINE", "do środka");
	}
}

/*
 * Base class for column alignments: subclasses pad or cut a string to a width, and the shared
 * LEFT, RIGHT and CENTER instances are the ones the registry compares by identity.
 */
package qline.simplereport.settings;

import qline.config.ConfigTableLine;

public abstract class SRColumnAlignment {

	protected abstract String doAllign(String s, int width);
	
	public String allign(Object o, int width) {
		// Null values are aligned as an empty string.
		return doAllign((o == null ? "" : o.toString()), width);
	}
	
	public SRColumnAlignment getAlligment(ConfigTableLine ctl) {
		return this;
	}
	
	public static SRAlignmentLeft LEFT = new SRAlignmentLeft();
	
	public static SRAlignmentRight RIGHT = new SRAlignmentRight();
	
	public static SRAlignmentCenter CENTER = new SRAlignmentCenter();
	
	public abstract String getName();
	
	/**
	 * Builds i spaces recursively, one per call: 3 gives three spaces.
	 */
	protected String getSpaces(int i) {
		if (i == 0) {
			return "";
		}
		return " " + getSpaces(i - 1);
	}
	
}

/*
 * Stores one profile's action builders by name, its named sets of action names and the order in
 * which actions are listed, and returns the three structures given to the constructor.
 */
package qline.browser.action;

/**
 * BrowserActionProfile a class representing action stores. BrowserActionProfile is
 * established from a configuration by the BrowserActionProfileHolder.
 */

public class BrowserActionProfile {

	/**
	 * Keys into the sets record; the manager enables or disables the modify set according to the
	 * read-only state.
	 */
	public final static String SET_READ = "READ_SET";

	public final static String SET_MODIFY = "MODIFY_SET";

	public final static String SET_SELECTION = "SELECTION_SET";

	public final static String SET_FULL = "FULL_SET";

	public BrowserActionProfile(qline.basics.ReadOnlyRecord actionBuilders,
			qline.basics.ReadOnlyRecord actionSets,
			qline.basics.ReadOnlyArray actionSequence) {
		this.actionBuilders = actionBuilders;
		this.actionSets = actionSets;
		this.actionSequence = actionSequence;
	}

	public BrowserActionBuilder getActionBuilder(String name) {
		return ((BrowserActionBuilder) actionBuilders.get(name));
	}

	/**
	 * Returns the array of action names stored under the given set name.
	 */
	public qline.basics.ReadOnlyArray getActionSet(String name) {
		return (actionSets.getArray(name));
	}

	public qline.basics.ReadOnlyArray getActionNamesSequence() {
		return (actionSequence);
	}

	private qline.basics.ReadOnlyRecord actionBuilders;

	private qline.basics.ReadOnlyRecord actionSets;

	private qline.basics.ReadOnlyArray actionSequence;
}

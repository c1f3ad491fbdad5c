package qline.qtr;

/**
 * Qtr Command Bindings<br>
 * 
 * Contains information about command: id, dependency and flags.<br>
 */
class QtrCommandBindings {
	final int commandId;
	final int dependency;
	final boolean nodump;
	final boolean recurrent;
	final boolean once;

	/**
	 * Create command bindings<br>
	 * 
	 * @param commandId
	 *           command id
	 * @param dependency
	 *           command this one depends on
	 * @param nodump
	 *            nodump
	 * @param recurrent
	 *            recurrent
	 * @param once 
	 * 			  called only once
	 */
	public QtrCommandBindings(int commandId, int dependency, boolean nodump,
			boolean recurrent, boolean once) {
		// The parameter order is nodump, recurrent, once. Callers pass the flags by position, so
		// changing the order would silently swap them.
		this.commandId = commandId;
		this.dependency = dependency;
		this.nodump = nodump;
		this.once = once;
		this.recurrent = recurrent;
	}
}

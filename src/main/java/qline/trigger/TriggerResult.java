/*
 * Outcome of a plugin check; when continues() is false, runPlugin asks no further plugins.
 */
package qline.trigger;

public abstract class TriggerResult {
	protected boolean cont;

	public TriggerResult(boolean cont) {
		this.cont = cont;
	}
	public boolean continues() {
		return cont;
	}
}

/*
 * Trigger result carrying a doadd flag, with shared TRUE and FALSE instances for the two possible
 * values.
 */
package qline.database;

import qline.trigger.TriggerResult;

public class CreateBaseTabDefBlockTriggerResult extends TriggerResult {
	public static final CreateBaseTabDefBlockTriggerResult TRUE = new CreateBaseTabDefBlockTriggerResult(true);
	public static final CreateBaseTabDefBlockTriggerResult FALSE = new CreateBaseTabDefBlockTriggerResult(false);

	final public boolean doadd;

	public CreateBaseTabDefBlockTriggerResult(boolean doadd) {
		super(false);
		this.doadd = doadd;
	}
}

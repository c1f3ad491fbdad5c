/*
 * Carries the action identifier and tokenizer to plugins; the fields are package-visible for the
 * trigger and selector.
 */
package qline.config;

import qline.trigger.TriggerParam;

public class ColumnActionTriggerParam implements TriggerParam
{
	final String actionident;
	final Tokenizer tokenizer;

	public ColumnActionTriggerParam(String actionident, Tokenizer tokenizer)
	{
		this.actionident = actionident;
		this.tokenizer = tokenizer;
	}
}

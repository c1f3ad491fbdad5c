/*
 * Carries the mask identifier and tokenizer to plugins, read directly by the trigger and selector.
 */
package qline.config;

import qline.trigger.TriggerParam;

public class ColumnMaskTriggerParam implements TriggerParam
{
	final String maskident;
	final Tokenizer tokenizer;

	public ColumnMaskTriggerParam(String maskident, Tokenizer tokenizer)
	{
		this.maskident = maskident;
		this.tokenizer = tokenizer;
	}
}

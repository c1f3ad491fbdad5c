/*
 * Contract for plugins that parse the parameters of a matched action identifier.
 */
package qline.config;

import qline.trigger.TriggerPlugin;

public interface ColumnActionTriggerPlugin extends TriggerPlugin
{
	ColumnActionTriggerResult readActionParams(String actionident, Tokenizer goodTokenizer);
}

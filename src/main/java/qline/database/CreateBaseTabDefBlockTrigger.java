/*
 * Runs the CreateBaseTabDefBlock trigger. createBaseTabDefBlock packs the tables and the table
 * definition into a param and runs the plugins through TriggerManager. verifyTriggerPlugin applies
 * one plugin, skipping it when its selector rejects the param. A single shared instance and id are
 * exposed statically.
 */
package qline.database;

import qline.basics.HashTable;
import qline.config.TabDefinitionBlock;
import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class CreateBaseTabDefBlockTrigger implements Trigger {
	public static final TriggerId triggerId = new TriggerId();

	public static final CreateBaseTabDefBlockTrigger trigger = new CreateBaseTabDefBlockTrigger();

	public CreateBaseTabDefBlockTriggerResult createBaseTabDefBlock(HashTable tables, TabDefinitionBlock tabdef) {
		CreateBaseTabDefBlockTriggerParam param = new CreateBaseTabDefBlockTriggerParam(tables, tabdef);

		return (CreateBaseTabDefBlockTriggerResult) TriggerManager.runPlugin(this, param);
	}

	public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param) {
		CreateBaseTabDefBlockTriggerSelector cselector = (CreateBaseTabDefBlockTriggerSelector) selector;
		CreateBaseTabDefBlockTriggerPlugin cplugin = (CreateBaseTabDefBlockTriggerPlugin) plugin;
		CreateBaseTabDefBlockTriggerParam cparam = (CreateBaseTabDefBlockTriggerParam) param;

		// A null selector lets the plugin run for every param; a rejecting selector yields null.
		if (cselector != null && !cselector.match(cparam))
			return null;

		return cplugin.createBaseTabDefBlock(cparam.tables, cparam.tabdef);
	}

	public TriggerId getTriggerId() {
		return triggerId;
	}
}

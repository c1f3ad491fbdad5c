/*
 * Contract for plugins of the CreateBaseTabDefBlock trigger, which receive the tables and the
 * table definition.
 */
package qline.database;

import qline.basics.HashTable;
import qline.config.TabDefinitionBlock;
import qline.trigger.TriggerPlugin;

public interface CreateBaseTabDefBlockTriggerPlugin extends TriggerPlugin {
	public CreateBaseTabDefBlockTriggerResult createBaseTabDefBlock(HashTable tables, TabDefinitionBlock tabdef);
}

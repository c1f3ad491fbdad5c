/*
 * Carries the tables and the table definition to plugins; its package-private fields are read
 * directly by the trigger.
 */
package qline.database;

import qline.basics.HashTable;
import qline.config.TabDefinitionBlock;
import qline.trigger.TriggerParam;

public class CreateBaseTabDefBlockTriggerParam implements TriggerParam {
	final HashTable tables;
	final TabDefinitionBlock tabdef;

	public CreateBaseTabDefBlockTriggerParam(HashTable tables, TabDefinitionBlock tabdef) {
		this.tables = tables;
		this.tabdef = tabdef;
	}
}

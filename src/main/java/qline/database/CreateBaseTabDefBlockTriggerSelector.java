/*
 * Decides which table definitions a CreateBaseTabDefBlock plugin applies to, filtering by optional
 * base node type and base table name. The no-argument form matches everything.
 */
package qline.database;

import qline.config.TabDefinitionBlock;
import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class CreateBaseTabDefBlockTriggerSelector implements TriggerSelector {
	private int basenodetype;
	private String basename; // null matches any base

	public CreateBaseTabDefBlockTriggerSelector() {
		this(-1);
	}

	public CreateBaseTabDefBlockTriggerSelector(int basenodetype) {
		this(basenodetype, null);
	}

	public CreateBaseTabDefBlockTriggerSelector(int basenodetype, String basename) {
		this.basenodetype = basenodetype;
		this.basename = basename;
	}

	public boolean match(CreateBaseTabDefBlockTriggerParam param) {
		// A type of -1 turns the type filter off; otherwise TabDefinitionBlock.isCorrectType must
		// accept the configured type.
		if (basenodetype != -1) {
			TabDefinitionBlock tabdef = param.tabdef;
			if (!TabDefinitionBlock.isCorrectType(basenodetype))
				return false;
		}
		if (basename != null && !basename.equals(param.tabdef.getBaseTableName()))
			return false;

		return true;
	}

	public TriggerId getTriggerId() {
		return CreateBaseTabDefBlockTrigger.triggerId;
	}
}

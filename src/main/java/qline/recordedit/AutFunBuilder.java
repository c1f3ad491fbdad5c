package qline.recordedit;

import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;

/**
 * Building parsing tree builder for AutFun scripts.
 * 
 */
public class AutFunBuilder implements TreeBuilder {

	/**
	 * Parses an identifier
	 * @param id identifier
	 * @param ps tokenizer
	 * @return parsed expression tree
	 */
	public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
		// Identifier parsing is delegated to ConfigTableFieldAUTFUN, together with this builder.
		return ConfigTableFieldAUTFUN.buildIdentifier(id, ps, this);
	}
	
}

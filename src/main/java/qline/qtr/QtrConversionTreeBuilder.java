/*
 * Builds identifier leaves for conversion expressions: after calling ps.test(), each identifier
 * becomes an AutFunTree identifier node holding its name.
 */
package qline.qtr;

import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;
import qline.recordedit.AutFunTree;

public class QtrConversionTreeBuilder implements TreeBuilder {
	public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
		ps.test();
		AutFunTree tree=new AutFunTree(new
				ConfigExpressionTree(AutFunTree.TREE_OPERATOR_IDENT));
		tree.setValue(id);
		return tree;
	}
}

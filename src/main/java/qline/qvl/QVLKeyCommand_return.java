/*
 * Compiles a return statement whose value expression is optional. The expression is kept as the
 * node value, or null when a type 9 token follows the keyword immediately.
 */
package qline.qvl;

import qline.config.ConfigExpressionTree;
import qline.config.ForwardTokenizer;

public class QVLKeyCommand_return extends QVLKeyCommand {

	protected QVLTree buildQVLTree(ForwardTokenizer fwdtok, QVLBuilderParams params) {

		fwdtok.test();
		QVLExpressionTree ctree = null;
		if (fwdtok.getType() != 9)
			ctree = new QVLExpressionTree(ConfigExpressionTree.buildExpressionTree(fwdtok, params
					.getExpressionBuilder()));
		fwdtok.test(9);

		QVLTree tree = new QVLTree(4, ctree, null, null);
		tree.setQVLKeyCommand(this);

		return tree;
	}

	void runBindings(QVLTree tree, BindParams bp) {
		QVLExpressionTree ctree = (QVLExpressionTree) tree.getValue();
		if (ctree != null) {
			QVLExpressionBuilder.runBindings(ctree, bp);
		}

	}

	int runCheck(QVLTree tree, QVLCheckerObject checker) {
		QVLExpressionTree ctree = (QVLExpressionTree) tree.getValue();
		if (ctree != null) {
			// The expression's type code is passed back to the caller; a bare return gives -1.
			return ctree.checkType(checker);
		}
		return -1;
	}

	void generateCode(QVLTree tree, QVLCodeWriter codewriter) {

		QVLExpressionTree ctree = (QVLExpressionTree) tree.getValue();

		// A bare return pushes a null constant, so generateReturnCode finds a pushed value in both
		// cases.
		if(ctree==null)
			codewriter.writePushConst(QVLExpressionBuilder.QVLEXP_NODE_CONST, null);
		else
			ctree.generateCode(codewriter);
		
		codewriter.generateReturnCode();
	}
}

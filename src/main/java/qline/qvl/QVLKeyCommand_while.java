/*
 * Compiles a pre-tested loop. The condition is the node value and the body the left child, with no
 * right child and no scope segment around the loop.
 */
package qline.qvl;

import qline.config.ConfigExpressionTree;
import qline.config.ForwardTokenizer;

public class QVLKeyCommand_while extends QVLKeyCommand {


	void generateCode(QVLTree tree, QVLCodeWriter codeWriter) {
		// The loop start is taken before the condition so that the closing JMP re-evaluates the
		// condition on each pass.
		int loopadr = codeWriter.getCurrentOffset();
		QVLExpressionTree ctree = (QVLExpressionTree) tree.getValue();
		ctree.generateCode(codeWriter);
		// IFJMP is patched to the body start. The following JMP, taken when IFJMP does not jump,
		// is patched to the point after the backward jump, which ends the loop.
		int jmpCond = codeWriter.writeAdressCommand(QVLCodeWriter.VM_IFJMP, -1);
		int jmpAftF = codeWriter.writeAdressCommand(QVLCodeWriter.VM_JMP, -1);
		codeWriter.fillCommandOffset(jmpCond, codeWriter.getCurrentOffset());
		tree.getLeft().generateCode(codeWriter);
		codeWriter.writeAdressCommand(QVLCodeWriter.VM_JMP, loopadr);
		codeWriter.fillCommandOffset(jmpAftF, codeWriter.getCurrentOffset());
	}
	
	protected QVLTree buildQVLTree(ForwardTokenizer fwdtok, QVLBuilderParams params) {

		fwdtok.test();
		QVLExpressionTree ctree = new QVLExpressionTree(ConfigExpressionTree.buildExpressionTree(fwdtok, params
				.getExpressionBuilder()));
		QVLTree ltree = QVLTree.buildQVLTreeSemicolonStatement(fwdtok, params);
		QVLTree rtree = null;

		QVLTree tree = new QVLTree(4, ctree, ltree, rtree);
		tree.setQVLKeyCommand(this);

		return tree;
	}

	int runCheck(QVLTree tree, QVLCheckerObject checker) {

		QVLExpressionTree ctree = (QVLExpressionTree) tree.getValue();

		// The condition must convert to the boolean type code.
		checker.checkTypeConversion(ctree.checkType(checker), checker.getQVLBuilderParams().getTypeCode(
				QVLCheckerObject.TYPE_BOOLEAN));
		tree.getLeft().runCheck(checker);

		return -1;
	}
	
	void runBindings(QVLTree tree, BindParams bp) {

		QVLExpressionTree ctree = (QVLExpressionTree) tree.getValue();

		QVLExpressionBuilder.runBindings(ctree, bp);
		tree.getLeft().runBindings(bp);
	}
}

/*
 * Compiles a conditional statement. The condition is the node value, the then branch is the left
 * child, and an optional else branch is the right child.
 */
package qline.qvl;

import qline.config.ConfigExpressionTree;
import qline.config.ForwardTokenizer;

public class QVLKeyCommand_if extends QVLKeyCommand {

	protected QVLTree buildQVLTree(ForwardTokenizer fwdtok, QVLBuilderParams params) {

		fwdtok.test();
		QVLExpressionTree ctree = new QVLExpressionTree(ConfigExpressionTree.buildExpressionTree(fwdtok, params
				.getExpressionBuilder()));
		QVLTree ltree = QVLTree.buildQVLTreeSemicolonStatement(fwdtok, params);
		QVLTree rtree = null;
		// The else branch is read only when the next token has type 8 and the text else. Otherwise
		// the right child stays null, which runBindings, runCheck and generateCode each test
		// before using it.
		if (fwdtok.getType() == 8
				&& ((String) fwdtok.getValue()).equals("else")) {
			fwdtok.test();
			rtree = QVLTree.buildQVLTreeSemicolonStatement(fwdtok, params);
		}

		QVLTree tree = new QVLTree(4, ctree, ltree, rtree);
		tree.setQVLKeyCommand(this);

		return tree;
	}

	void runBindings(QVLTree tree, BindParams bp) {
		QVLExpressionTree ctree = (QVLExpressionTree) tree.getValue();
		QVLExpressionBuilder.runBindings(ctree, bp);
		tree.getLeft().runBindings(bp);

		if (tree.getRight() != null)
			tree.getRight().runBindings(bp);
	}

	int runCheck(QVLTree tree, QVLCheckerObject checker) {

		QVLExpressionTree ctree = (QVLExpressionTree) tree.getValue();

		checker.checkTypeConversion(ctree.checkType(checker), checker.getQVLBuilderParams().getTypeCode(
				QVLCheckerObject.TYPE_BOOLEAN));
		tree.getLeft().runCheck(checker);
		if (tree.getRight() != null)
			tree.getRight().runCheck(checker);

		return -1;
	}

	void generateCode(QVLTree tree, QVLCodeWriter codeWriter) {

		QVLExpressionTree ctree = (QVLExpressionTree) tree.getValue();

		ctree.generateCode(codeWriter);
		// The else code is emitted directly after IFJMP, followed by an unconditional JMP over the
		// then code. IFJMP is patched to the then code, so with no else branch the layout is
		// condition, IFJMP, JMP, then code.
		int jmpCond = codeWriter.writeAdressCommand(QVLCodeWriter.VM_IFJMP, -1);
		if (tree.getRight() != null)
			tree.getRight().generateCode(codeWriter);
		int jmpAftF = codeWriter.writeAdressCommand(QVLCodeWriter.VM_JMP, -1);
		codeWriter.fillCommandOffset(jmpCond, codeWriter.getCurrentOffset());
		tree.getLeft().generateCode(codeWriter);
		codeWriter.fillCommandOffset(jmpAftF, codeWriter.getCurrentOffset());
	}
}

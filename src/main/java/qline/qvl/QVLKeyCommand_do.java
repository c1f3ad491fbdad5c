/*
 * Builds the same node layout as the afterbreak command, but the statement after the command
 * becomes the right child and the one after "beforebreak" becomes the left. generateCode therefore
 * emits the beforebreak part first under S0ENTRY, then S0EXIT and a jump. After that comes the
 * main statement, which the S0ENTRY address points to and which ends in EXIT.
 */
package qline.qvl;

import qline.config.ForwardTokenizer;

public class QVLKeyCommand_do extends QVLKeyCommand {

	protected QVLTree buildQVLTree(ForwardTokenizer fwdtok, QVLBuilderParams params) {
		fwdtok.test();
		QVLTree rtree = QVLTree.buildQVLTreeSemicolonStatement(fwdtok,params);
		fwdtok.testIdent("beforebreak");
		QVLTree ltree = QVLTree.buildQVLTreeSemicolonStatement(fwdtok,params);
		// The child order decides the code order, because generateCode always emits the left child
		// before the right one.
		QVLTree tree = new QVLTree(4,ltree,rtree);
		tree.setQVLKeyCommand(this);
		return tree;
	}

	void runBindings(QVLTree tree, BindParams bp) {
		tree.getLeft().runBindings(bp);
		tree.getRight().runBindings(bp);
	}

	int runCheck(QVLTree tree, QVLCheckerObject checker) {
		tree.getLeft().runCheck(checker);
		tree.getRight().runCheck(checker);

		return -1; // unknown
	}

	void generateCode(QVLTree tree, QVLCodeWriter codeWriter) {

        // address filled in after the "beforebreak" part
        int fillS0=codeWriter.writeAdressCommand(QVLCodeWriter.VM_S0ENTRY,-1);

		// build "beforebreak" part
        tree.getLeft().generateCode(codeWriter);

		codeWriter.writeOperCommand(QVLCodeWriter.VM_S0EXIT);

		// write jump after the loop
		int jmpAftF = codeWriter.writeAdressCommand(QVLCodeWriter.VM_JMP,-1);

        codeWriter.fillCommandOffset(fillS0,codeWriter.getCurrentOffset());

		// build program
        tree.getRight().generateCode(codeWriter);

		codeWriter.writeOperCommand(QVLCodeWriter.VM_EXIT);

		// write jump after the loop
        codeWriter.fillCommandOffset(jmpAftF,codeWriter.getCurrentOffset());

	}
}

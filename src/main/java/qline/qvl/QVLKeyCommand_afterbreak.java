/*
 * Parses the command token, a first statement, the identifier "do" and a second statement, and
 * stores the two statements as left and right of a node with operator 4. generateCode writes an
 * S0ENTRY whose address is patched to the second part, then the first part, S0EXIT and a jump past
 * the end, then the second part ending in EXIT.
 */
package qline.qvl;

import qline.config.ForwardTokenizer;

public class QVLKeyCommand_afterbreak extends QVLKeyCommand {

	protected QVLTree buildQVLTree(ForwardTokenizer fwdtok, QVLBuilderParams params) {
		// Consumes the command token itself.
		fwdtok.test();
		QVLTree ltree = QVLTree.buildQVLTreeSemicolonStatement(fwdtok,params);
		fwdtok.testIdent("do");
		QVLTree rtree = QVLTree.buildQVLTreeSemicolonStatement(fwdtok,params);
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

        // address filled in after the first part
        int fillS0=codeWriter.writeAdressCommand(QVLCodeWriter.VM_S0ENTRY,-1);

        tree.getLeft().generateCode(codeWriter);

		codeWriter.writeOperCommand(QVLCodeWriter.VM_S0EXIT);

		// write jump after the loop
		int jmpAftF = codeWriter.writeAdressCommand(QVLCodeWriter.VM_JMP,-1);

        codeWriter.fillCommandOffset(fillS0,codeWriter.getCurrentOffset());

        tree.getRight().generateCode(codeWriter);

		codeWriter.writeOperCommand(QVLCodeWriter.VM_EXIT);

        codeWriter.fillCommandOffset(jmpAftF,codeWriter.getCurrentOffset());
	}
}

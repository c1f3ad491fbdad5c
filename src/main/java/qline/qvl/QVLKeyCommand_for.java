/*
 * Compiles a counting loop statement of the QVL language through the four stages called on each
 * tree node: building the tree from tokens, binding names, type checking and emitting VM code. The
 * three header parts travel together in a Triplet stored as the node value, and the loop body is
 * the left child. Each later stage unpacks the parts in the same A, B, C order.
 */
package qline.qvl;

import qline.basics.Triplet;
import qline.config.ConfigExpressionTree;
import qline.config.ForwardTokenizer;

public class QVLKeyCommand_for extends QVLKeyCommand {

	protected QVLTree buildQVLTree(ForwardTokenizer fwdtok, QVLBuilderParams params) {

		// After the first test(), tokens of type 18, 9, 9 and 19 are required in turn around the
		// start statement, the condition and the step.
		fwdtok.test();
		fwdtok.test(18);
		QVLTree starttree = QVLTree.buildQVLTreeStatement(fwdtok, params);
		fwdtok.test(9);
		QVLExpressionTree ctree = new QVLExpressionTree(ConfigExpressionTree.buildExpressionTree(fwdtok, params
				.getExpressionBuilder()));
		fwdtok.test(9);
		QVLTree steptree = QVLTree.buildQVLTreeStatement(fwdtok, params);
		fwdtok.test(19);

		QVLTree commands = QVLTree.buildQVLTreeSemicolonStatement(fwdtok, params);

		Triplet trip = new Triplet(starttree, ctree, steptree);
		QVLTree tree = new QVLTree(4, trip, commands, null);
		tree.setQVLKeyCommand(this);

		return tree;
	}

	void runBindings(QVLTree tree, BindParams bp) {
		Triplet trp = (Triplet) tree.getValue();

		QVLTree starttree = (QVLTree) trp.getA();
		QVLExpressionTree ctree = (QVLExpressionTree) trp.getB();
		QVLTree steptree = (QVLTree) trp.getC();

		// The segment opened here scopes whatever the start statement binds to this loop. The
		// start statement is bound before the step, the condition and the body so that they can
		// see those bindings.
		bp.openSegment();
		starttree.runBindings(bp);
		steptree.runBindings(bp);
		QVLExpressionBuilder.runBindings(ctree, bp);
		tree.getLeft().runBindings(bp);
		bp.removeSegment();
	}

	int runCheck(QVLTree tree, QVLCheckerObject checker) {

		Triplet trp = (Triplet) tree.getValue();

		QVLTree starttree = (QVLTree) trp.getA();
		QVLExpressionTree ctree = (QVLExpressionTree) trp.getB();
		QVLTree steptree = (QVLTree) trp.getC();

		starttree.runCheck(checker);
		checker
				.checkTypeConversion(ctree.checkType(checker), checker.getQVLBuilderParams().getTypeCode(
						QVLCheckerObject.TYPE_BOOLEAN));
		steptree.runCheck(checker);
		tree.getLeft().runCheck(checker);

		return -1;
	}

	void generateCode(QVLTree tree, QVLCodeWriter codeWriter) {

		Triplet trp = (Triplet) tree.getValue();

		QVLTree starttree = (QVLTree) trp.getA();
		QVLExpressionTree ctree = (QVLExpressionTree) trp.getB();
		QVLTree steptree = (QVLTree) trp.getC();

		// The stack segment is saved before the start statement so that the size change written at
		// the end, together with setStackseg, releases whatever the header declared.
		int decloffset = codeWriter.getStackseg();
		starttree.generateCode(codeWriter);
		int loopadr = codeWriter.getCurrentOffset();
		ctree.generateCode(codeWriter);
		// Both jumps are written with target -1 and patched later. IFJMP is patched to the body,
		// while the JMP after it, reached when IFJMP does not jump, is patched to land after the
		// loop.
		int jmpCond = codeWriter.writeAdressCommand(QVLCodeWriter.VM_IFJMP, -1);
		int jmpAftF = codeWriter.writeAdressCommand(QVLCodeWriter.VM_JMP, -1);
		codeWriter.fillCommandOffset(jmpCond, codeWriter.getCurrentOffset());
		tree.getLeft().generateCode(codeWriter);
		steptree.generateCode(codeWriter);

		codeWriter.writeAdressCommand(QVLCodeWriter.VM_JMP, loopadr);
		codeWriter.fillCommandOffset(jmpAftF, codeWriter.getCurrentOffset());

		codeWriter.writeStackSizeChange(decloffset - codeWriter.getStackseg());
		codeWriter.setStackseg(decloffset);

	}
}

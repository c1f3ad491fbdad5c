package qline.qvl;

import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.Triplet;
import qline.config.ConfigExpressionTree;

/** Checked Expression tree.
 */

public class QVLExpressionTree{

    private QVLDeclarationPoint  bindval; //!< binding to the declaration of a variable
    protected int oper; 				//!< operator id
    protected QVLExpressionTree left = null; //!< left subtree
    protected QVLExpressionTree right = null; //!< right subtree
    protected QVLExpressionTree iftree = null; //!< subtree for ifs
   	protected Object value; 		//!< value of the node
	/**
	 * -1 means the type has not been computed yet, so a node whose type stays -1 is checked again
	 * on every call.
	 */
	private int type = -1;  	   //!< type of expression, or -1 for unknown type

    /**
     * Builds the whole subtree recursively and takes over the operator and value from the source
     * node.
     */
    public QVLExpressionTree(ConfigExpressionTree tree) {
        left = right = null;
        if (tree.getLeft() != null)
            left = new QVLExpressionTree(tree.getLeft());
        if (tree.getRight() != null)
            right = new QVLExpressionTree(tree.getRight());
        if (tree.getIfTree() != null)
            iftree = new QVLExpressionTree(tree.getIfTree());
		value = tree.getValue();
		oper = tree.getOperator();
    }

    /** Sets the binding node for this expression.
     *  @pre Precondition: node != null
     */
    public void setBinding(QVLDeclarationPoint node) {
        bindval = node;
    }

    /** Returns the value of the node as an integer.
     *  @pre Precondition: value is a Number object.
     */
    public int getIntValue() {
        return ((Number)value).intValue();
    }

    /** Returns left subnode.
     */
    public QVLExpressionTree getLeft() {
        return left;
    }

    /** Returns right subnode.
     */
    public QVLExpressionTree getRight() {
        return right;
    }

    /** Returns if selector subnode.
     */
    public QVLExpressionTree getIfTree() {
        return iftree;
    }

    /** Returns operator id.
     */
    public int getOperator() {
        return oper;
    }

    /** Returns the value of the node.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Package access only; runBindings uses it to replace a call's name by its key.
     */
    void setValue(Object obj) {
    	value = obj;
    }

    int getType() {
    	return type;
    }

    private static int countType(QVLExpressionTree  tr, QVLCheckerObject checker) {
    	// A missing subtree counts as type -1.
    	if (tr == null) return -1;
		return tr.checkType(checker);
	}

    /** Checks the type of the expression and its subexpressions. QVL specific nodes are checked first; otherwise
     *  the types of the subexpressions are counted and the own type is derived from them. The result is cached.
     */
	public int checkType(QVLCheckerObject checker) {
		if (type != -1)
			return type;
		// runCheck handles QVL nodes and checks their children itself. Only when it returns -1 are
		// the three subtrees checked and combined by getDefaultType.
		type = QVLExpressionBuilder.runCheck(this,checker);
		if (type != -1)
			return type;

		int ltype = countType(left,checker);
		int rtype = countType(right,checker);
		int itype = countType(iftree,checker);

		type = checker.getDefaultType(oper,ltype,rtype,itype);
		return type;
	}

    /** Returns binding node or null, if node does not use binded value.
     */
    public QVLDeclarationPoint getBinding() {
        return bindval;
    }

    /** Generates QVL code for the expression. Recursively calls all subnodes, then generates its command, given by type.
     */
    public void generateCode(QVLCodeWriter codeWriter) {
        // The if-subtree is emitted first, ahead of both branches.
        if (iftree != null)
            iftree.generateCode(codeWriter);
        // The conditional jump targets left, so right follows directly and must end with the jump
        // over left. TREE_OPERATOR_QUESTION has no case in the switch below, so nothing more is written for it.
        if (oper == ConfigExpressionTree.TREE_OPERATOR_QUESTION) {
            // conditional expression: jump to the second branch if the condition fails
             int jmpCond = codeWriter.writeAdressCommand(QVLCodeWriter.VM_IFJMP, -1);
			 right.generateCode(codeWriter);
			 // write jmp after the conditional
            int jmpAftF = codeWriter.writeAdressCommand(QVLCodeWriter.VM_JMP, -1);
             // write second branch offset
            codeWriter.fillCommandOffset(jmpCond,codeWriter.getCurrentOffset());
			 left.generateCode(codeWriter);
             codeWriter.fillCommandOffset(jmpAftF,codeWriter.getCurrentOffset());
        } else if (oper != ConfigExpressionTree.TREE_OPERATOR_METHOD) {
            if (left != null)
                left.generateCode(codeWriter);
            if (right != null)
                right.generateCode(codeWriter);
        }
        switch (oper) {
            case ConfigExpressionTree.TREE_OPERATOR_NEG :
            case ConfigExpressionTree.TREE_OPERATOR_MUL :
            case ConfigExpressionTree.TREE_OPERATOR_DIV :
            case ConfigExpressionTree.TREE_OPERATOR_ADD :
            case ConfigExpressionTree.TREE_OPERATOR_SUB :
            case ConfigExpressionTree.TREE_OPERATOR_NOT :
            case ConfigExpressionTree.TREE_OPERATOR_AND :
            case ConfigExpressionTree.TREE_OPERATOR_OR :
            case ConfigExpressionTree.TREE_OPERATOR_EQU :
            case ConfigExpressionTree.TREE_OPERATOR_NEQU :
            case ConfigExpressionTree.TREE_OPERATOR_LT :
            case ConfigExpressionTree.TREE_OPERATOR_GT :
            case ConfigExpressionTree.TREE_OPERATOR_LEQU :
            case ConfigExpressionTree.TREE_OPERATOR_GEQU :

                codeWriter.writeOperCommand(oper);
                break;

            case ConfigExpressionTree.TREE_OPERATOR_INT :
            case ConfigExpressionTree.TREE_OPERATOR_DOUBLE :
            case ConfigExpressionTree.TREE_OPERATOR_STRING :
                codeWriter.writePushConst(oper,value);
                break;

            case ConfigExpressionTree.TREE_OPERATOR_METHOD :{
            	Pair pair = (Pair) value;
				ReadOnlyArray args = pair.getRightArray();
        		String method_key = (String) pair.getLeft();
        		// Uses the cached type, so checkType must have run on this tree before code
        		// generation.
        		int class_type = left.getType();
				// Arguments are emitted first and the receiver last, right before the call.
				for (int i=0;i<args.getSize();i++) {
					QVLExpressionTree tree = (QVLExpressionTree) args.get(i);
					tree.generateCode(codeWriter);
				}
            	// write this
            	left.generateCode(codeWriter);
            	codeWriter.writeMethodCall(class_type,method_key);
            	break;
            }

            case QVLExpressionBuilder.QVLEXP_NODE_FUNCCALL:{
            	Pair p = (Pair) value;
                int retaddr = codeWriter.writePushIntConst(-1); // reserve place for return addres on stack
                codeWriter.writeOperCommand(QVLCodeWriter.VM_PUSH_R0);
				ReadOnlyArray args = (ReadOnlyArray) p.getRight();
				for (int i=0;i<args.getSize();i++) {
					QVLExpressionTree tree = (QVLExpressionTree) args.get(i);
					tree.generateCode(codeWriter);
				}
				// The argument count is passed negated, so three arguments give -3.
				codeWriter.writeLoadR0(args.getSize()*-1);
				int funcjmp = codeWriter.writeAdressCommand(QVLCodeWriter.VM_JMP,-1);
				// The jump target is left open here and is registered under the function code to
				// be filled in later.
				codeWriter.addFuncJump(p.getLeftInt(),funcjmp);
				// The reserved return address is patched to the offset just after the jump, where
				// execution resumes.
				codeWriter.fillConstOffset( retaddr,new Integer(codeWriter.getCurrentOffset()));
				break;
			}

            case QVLExpressionBuilder.QVLEXP_NODE_CONSTRUCTOR:
				Triplet triplet = (Triplet) value;
				ReadOnlyArray args = (ReadOnlyArray) triplet.getC();
				for (int i=0;i<args.getSize();i++) {
					QVLExpressionTree tree = (QVLExpressionTree) args.get(i);
					tree.generateCode(codeWriter);
				}
				codeWriter.writeConstructor(((Number) triplet.getA()).intValue(),(String)triplet.getB());
				break;

            case QVLExpressionBuilder.QVLEXP_NODE_TYPECAST:
                codeWriter.writeTypeCastCheck(((Number)value).intValue());
                break;

            case QVLExpressionBuilder.QVLEXP_NODE_VARIABLE:
                // bindval must have been set by runBindings, or this dereference throws.
                codeWriter.writePushVariable(bindval.getDeclarationOffset());
                break;

            case ConfigExpressionTree.TREE_OPERATOR_TRUE:
                codeWriter.writePushConst(oper,Boolean.TRUE);
                break;

            case ConfigExpressionTree.TREE_OPERATOR_FALSE:
                codeWriter.writePushConst(oper,Boolean.FALSE);
                break;
        }

    }
}

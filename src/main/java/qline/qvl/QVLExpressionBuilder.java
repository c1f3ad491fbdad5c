/*
 * Turns identifiers met while parsing an expression into QVL nodes, and later resolves and
 * type-checks those nodes. buildIdentifier is the parse-time entry. It looks one token past the
 * identifier to choose a constructor, function call, type cast or variable node, and each reader
 * stores codes taken from the shared QVLBuilderParams. Arguments are parsed through
 * ConfigExpressionTree.buildExpressionTree with this builder and wrapped as QVLExpressionTree.
 * After conversion, runBindings has to run before runCheck, because the variable case of runCheck
 * reads the binding that runBindings sets.
 */
package qline.qvl;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.Triplet;
import qline.config.ConfigExpressionTree;
import qline.config.ForwardTokenizer;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;

/** Builder for QVL expressions. It is passed to ConfigExpressionTree and builds expression trees which contain
 * QVL nodes (variables, type casts, function calls and constructors). Function arguments are converted into
 * {@see QVLExpressionTree} objects.*/
 public class QVLExpressionBuilder implements TreeBuilder {

    /**
     * Operator ids for the QVL node kinds. QVLExpressionTree.generateCode switches on them in the
     * same switch as the ConfigExpressionTree operators, so their values cannot equal any of
     * those.
     */
    public static final int QVLEXP_NODE_VARIABLE=10000;
    public static final int QVLEXP_NODE_TYPECAST=10001;
    public static final int QVLEXP_NODE_FUNCCALL=10002;
    public static final int QVLEXP_NODE_CONSTRUCTOR=10003;
    public static final int QVLEXP_NODE_CONST=10004;

	/**
	 * Source of the variable, type and function codes, and of the function keys, for every reader
	 * in this builder.
	 */
	private QVLBuilderParams params;

	/**
	 *  @pre Precondition: params !=null
	 */
	public QVLExpressionBuilder(QVLBuilderParams params) {
		this.params=params;
	}


	/**
	 * The literal "new" always starts a constructor. Otherwise a token of type 18 after the name
	 * makes a function call, a token of type 23 makes a cast, and any other token leaves a plain
	 * variable. The tokenizer must be a ForwardTokenizer, or the cast throws ClassCastException.
	 */
	public ConfigExpressionTree buildIdentifier(String id, Tokenizer tokenizer) {
		ForwardTokenizer fwdtok = (ForwardTokenizer)tokenizer;
		if (id.equals("new"))
			return readConstructor(fwdtok);
		else if (fwdtok.getForwardTokenType(1) == 18)
			return readFunction(fwdtok);
		else if (fwdtok.getForwardTokenType(1) == 23)
			return readTypeCast(fwdtok);
		else
			return readVariableValue(fwdtok);
	}

	private ConfigExpressionTree readVariableValue(ForwardTokenizer fwdtok) {
		ConfigExpressionTree tree = new ConfigExpressionTree(QVLEXP_NODE_VARIABLE);
        // testIdent consumes the name. The stored value is its variable code, which runBindings
        // later replaces with a declaration binding.
        tree.setValue(params.getVariableCode(fwdtok.testIdent()));
		return tree;
    }

	private ConfigExpressionTree readConstructor(ForwardTokenizer fwdtok) {
        // skip "new"
        fwdtok.testIdent();
        // The first testIdent consumed "new", so this one reads the class name.
        String classname = fwdtok.testIdent();
        Array args=readFunctionArguments(fwdtok);
		ConfigExpressionTree tree = new ConfigExpressionTree(QVLEXP_NODE_CONSTRUCTOR);
        // The value is a Triplet of type code, constructor key and argument array, which runCheck
        // and generateCode read back as A, B and C. For example, new Foo(a, b) builds its key from
        // "Foo" and the count 2.
        Triplet trp = new Triplet(new Integer(params.getTypeCode(classname)),params.createFuncKey(classname,args.getSize()),args);
        tree.setValue(trp);
		return tree;
    }

	private ConfigExpressionTree readTypeCast(ForwardTokenizer fwdtok) {
        int typeid = params.getTypeCode(fwdtok.testIdent());
		fwdtok.test(23);
		// The operand is parsed after the type-23 token has been consumed. runCheck checks it as
		// the left child against the stored type code.
		ConfigExpressionTree subexpr = ConfigExpressionTree.buildExpressionTree(fwdtok,3,this);
		ConfigExpressionTree tree = new ConfigExpressionTree(QVLEXP_NODE_TYPECAST,subexpr);
		tree.setValue(typeid);
		return tree;
	}

	private ConfigExpressionTree readFunction(ForwardTokenizer fwdtok) {

        String funcname = fwdtok.testIdent();
        Array args=readFunctionArguments(fwdtok);
		// The function is looked up by both name and argument count.
		int func = params.getFuncCode(funcname,args.getSize());
		// runCheck reads the boxed code back with getLeftInt and the arguments from the right
		// side.
		Pair p=new Pair(new Integer(func),args);
		ConfigExpressionTree tree = new ConfigExpressionTree(QVLEXP_NODE_FUNCCALL);
		tree.setValue(p);
		return tree;
	}


	/**
	 * Consumes the type-18 token, then parses argument expressions until a type-19 token, allowing
	 * a type-11 token between them. A type-11 token directly followed by type 19 throws
	 * QVLCompilerException, while an empty list yields an empty array.
	 */
	private Array readFunctionArguments(ForwardTokenizer fwdtok) {
        // handle arguments
        fwdtok.test(18);

        Array args=new Array();

        while (fwdtok.getType() != 19){
            // handle argument;
            ConfigExpressionTree subexpr = ConfigExpressionTree.buildExpressionTree(fwdtok,this);
            args.add(new QVLExpressionTree(subexpr));

            // handle ","
            if (fwdtok.getType() == 11) {
                fwdtok.test();
                if (fwdtok.getType() == 19) {
                    throw new QVLCompilerException("Expression expected");
                }
            }
        }
        // Consumes the closing token so the caller resumes after the list.
        fwdtok.test(19);
        return args;
	}

	/**
	 * Binds the children first (left, right and the if subtree), then handles the node itself. A
	 * node with an if subtree skips every node-specific case. Variable nodes take their
	 * declaration point from bp using the code stored by readVariableValue.
	 */
	static void runBindings(QVLExpressionTree tree, BindParams bp) {
		if (tree.getLeft() != null)
			runBindings(tree.getLeft(),bp);

		if (tree.getRight() != null)
			runBindings(tree.getRight(),bp);

		if (tree.getIfTree() != null)
			runBindings(tree.getIfTree(),bp);
		else if (tree.getOperator() == ConfigExpressionTree.TREE_OPERATOR_METHOD) {
			// method call: replace name by key and convert the arguments
			Pair pair = (Pair) tree.getValue();
			// A method node still holds its name as a String and raw ConfigExpressionTree
			// arguments. It is rewritten to a key from the name and argument count, the same form
			// QVLExternalObject uses for its method table, and its arguments are converted before
			// they are bound.
			pair = new Pair(
						bp.getBuilderParams().createFuncKey((String)pair.getLeft(),pair.getRightArray().getSize())
					, convertArguments(pair.getRightArray())
				);
			tree.setValue(pair);
			ReadOnlyArray args = pair.getRightArray();
			for (int i=0;i<args.getSize();i++) {
				QVLExpressionTree atree = (QVLExpressionTree) args.get(i);
				runBindings(atree,bp);
			}

		}   else if (tree.getOperator() == QVLEXP_NODE_VARIABLE) {
			tree.setBinding(bp.getVariableNode(tree.getIntValue()));
		}
		else if (tree.getOperator() == QVLEXP_NODE_FUNCCALL) {
			ReadOnlyArray args = (ReadOnlyArray) ((Pair)tree.getValue()).getRight();
			for (int i=0;i<args.getSize();i++) {
				QVLExpressionTree atree = (QVLExpressionTree) args.get(i);
				runBindings(atree,bp);
			}

		}   else if (tree.getOperator() == QVLEXP_NODE_CONSTRUCTOR) {
			Triplet tr = (Triplet) tree.getValue();
			ReadOnlyArray args = (ReadOnlyArray) tr.getC();
			for (int i=0;i<args.getSize();i++) {
				QVLExpressionTree atree = (QVLExpressionTree) args.get(i);
				runBindings(atree,bp);
			}
		}
	}

	/**
	 * Returns a type code for method nodes and QVL node kinds, and -1 for any other operator, so
	 * QVLExpressionTree.checkType falls back to getDefaultType. Each argument's type is checked by
	 * position against the declared parameter type with checkTypeCast.
	 */
	static int runCheck(QVLExpressionTree tree, QVLCheckerObject checker) {
		int type = -1;

		switch (tree.getOperator()) {
			case ConfigExpressionTree.TREE_OPERATOR_METHOD: {
				// method call on the left subexpression
				Pair pair = (Pair) tree.getValue();
				ReadOnlyArray rargs = (ReadOnlyArray) pair.getRight();
				// The receiver's type selects the class whose method table is searched.
				int class_code = tree.getLeft().checkType(checker);
				String method_key = (String) pair.getLeft();
				checker.hasMethod(class_code,method_key);
				for (int i=0;i<rargs.getSize();i++) {
					QVLExpressionTree atree = (QVLExpressionTree) rargs.get(i);
					int atype = atree.checkType(checker);
					checker.checkTypeCast(atype,checker.getMethodArgType(class_code,method_key,i));
				}
				type = checker.getMethodReturnType(class_code,method_key);

				// A method with return type -1 is rejected here, whereas a function's return type
				// is taken as it comes.
				if (type == -1)
					throw new QVLCompilerException("Unknown return type for nethod:"+method_key+" in object "+checker.getQVLBuilderParams().getTypeName(class_code));
				break;
			}

			case QVLEXP_NODE_VARIABLE:
				checker.checkVarNameOk(tree.getIntValue());
				// getBinding is null unless runBindings has already run on this node.
				type = tree.getBinding().getDeclarationType();
				break;

			case QVLEXP_NODE_TYPECAST:
				checker.checkTypeCast(tree.getLeft().checkType(checker),tree.getIntValue());
				// The cast's type is its target type, whatever the operand's type was.
				type = tree.getIntValue();
				break;

			case QVLEXP_NODE_FUNCCALL:
				Pair p = (Pair) tree.getValue();
				ReadOnlyArray args = (ReadOnlyArray) p.getRight();
				int func_key=p.getLeftInt();
				for (int i=0;i<args.getSize();i++) {
					QVLExpressionTree atree = (QVLExpressionTree) args.get(i);
					int atype = atree.checkType(checker);
					checker.checkTypeCast(atype,checker.getFuncArgType(func_key,i));
				}
				type = checker.getFuncReturnType(func_key);
				break;

			case QVLEXP_NODE_CONSTRUCTOR:
				Triplet trp = (Triplet) tree.getValue();
				args = (ReadOnlyArray) trp.getC();

				// The class code is both the lookup for the constructor check and the type of the
				// whole expression.
				int class_code = ((Number) trp.getA()).intValue();
				String constr_key = (String) trp.getB();
				checker.hasConstructor(class_code,constr_key);

				for (int i=0;i<args.getSize();i++) {
					QVLExpressionTree atree = (QVLExpressionTree) args.get(i);
					int atype = atree.checkType(checker);
					checker.checkTypeCast(atype,checker.getContructorArgType(constr_key,i));
				}
				type = class_code;
				break;

		}

		return type;
	}

    /**
     * Wraps each raw argument as a QVLExpressionTree and returns the list as a FinalArray.
     */
    private static FinalArray convertArguments(ReadOnlyArray args) {
		Array qvargs = new Array();
		for (int i=0;i<args.getSize();i++) {
			qvargs.add(new QVLExpressionTree((ConfigExpressionTree)args.get(i)));
		}
		return qvargs.makeFinal();
	}

}
